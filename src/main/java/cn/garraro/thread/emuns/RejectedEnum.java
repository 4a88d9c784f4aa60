/*
 * Pairs each rejection-policy constant with a numeric type and one RejectedExecutionHandler: four
 * wrap the standard ThreadPoolExecutor policies, one wraps the project's RetryPolicy.
 */
package cn.garraro.thread.emuns;

import cn.garraro.thread.rejected.RetryPolicy;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public enum RejectedEnum {
    AbortPolicy(1, new ThreadPoolExecutor.AbortPolicy()),
    DiscardPolicy(2, new ThreadPoolExecutor.DiscardPolicy()),
    DiscardOldestPolicy(3, new ThreadPoolExecutor.DiscardOldestPolicy()),
    CallerRunsPolicy(4, new ThreadPoolExecutor.CallerRunsPolicy()),
    RetryPolicy(4, new RetryPolicy());

    int type;
    /**
     * Each handler is created once when the enum loads, so every pool using a constant shares that
     * instance, and setRejectedExecutionHandler swaps it for all of them.
     */
    RejectedExecutionHandler rejectedExecutionHandler;

    RejectedEnum(int type, RejectedExecutionHandler rejectedExecutionHandler) {
        this.type = type;
        this.rejectedExecutionHandler = rejectedExecutionHandler;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public RejectedExecutionHandler getRejectedExecutionHandler() {
        return this.rejectedExecutionHandler;
    }

    public void setRejectedExecutionHandler(RejectedExecutionHandler rejectedExecutionHandler) {
        this.rejectedExecutionHandler = rejectedExecutionHandler;
    }
}
