package cn.garraro.thread.rejected;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RetryPolicy implements RejectedExecutionHandler {

    private static final Logger log = LoggerFactory.getLogger(RetryPolicy.class);

    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        log.info("触发拒绝策略: " + r.getClass().getName());
        // Waits 100 ms and resubmits; if the pool is still full, this handler runs again. Tasks
        // rejected after shutdown are dropped.
        if (!executor.isShutdown()) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                // ignore exception
            }
            executor.execute(r);
        }
    }
}
