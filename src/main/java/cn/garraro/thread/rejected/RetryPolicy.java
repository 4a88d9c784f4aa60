package cn.garraro.thread.rejected;

import java.util.concurrent.RejectedExecutionException;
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
        // rejected after shutdown are dropped; an interrupted wait rejects the task.
        if (!executor.isShutdown()) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                // Keep the interrupt and hand the task back as rejected instead of retrying.
                Thread.currentThread().interrupt();
                throw new RejectedExecutionException("重试等待被中断", e);
            }
            executor.execute(r);
        }
    }
}
