/*
 * An enum singleton wrapping a single-threaded scheduled executor, built in the constructor and
 * rebuilt by create(). Every task scheduled here runs at a fixed rate on that one thread, so a
 * slow run delays the others. After either shutdown method, scheduling throws
 * RejectedExecutionException until create() builds a new executor.
 */
package cn.garraro.timer;

import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.StrUtil;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 全局单线程定时器
 */
public enum GlobalTimer {

    INSTANCE;

    private String timerName = "Global-Timer";

    private final AtomicInteger taskNumber = new AtomicInteger(1);

    private ScheduledExecutorService timer;

    GlobalTimer() {
        create();
    }

    /**
     * 设置定时器名称
     */
    public GlobalTimer name(String timerName) {
        this.timerName = timerName;
        return this;
    }

    /**
     * 固定频率定时
     * @param delay 执行间隔(毫秒)
     */
    public ScheduledFuture<?> schedule(Runnable task, long delay) {
        // The initial delay equals the period: a delay of 1000 gives runs at 1 s, 2 s, 3 s and so
        // on after the call.
        return timer.scheduleAtFixedRate(task, delay, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * 固定频率定时
     */
    public ScheduledFuture<?> schedule(Runnable task, long delay, TimeUnit timeUnit) {
        return timer.scheduleAtFixedRate(task, delay, delay, timeUnit);
    }

    /**
     * 固定频率定时,立即执行交互
     * @param delay 执行间隔(毫秒)
     */
    public ScheduledFuture<?> scheduleNow(Runnable task, long delay) {
        // Zero initial delay: the first run is queued at once, then one follows every delay after
        // that.
        return timer.scheduleAtFixedRate(task, 0, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * 固定频率定时,立即执行交互
     */
    public ScheduledFuture<?> scheduleNow(Runnable task, long delay, TimeUnit timeUnit) {
        return timer.scheduleAtFixedRate(task, 0, delay, timeUnit);
    }

    /**
     * 启动定时器
     */
    public void create() {
        if(null != timer) {
            // shutdownNow interrupts the running task and drops pending ones; futures from earlier
            // schedule calls stay tied to the old executor.
            this.shutdownNow();
        }
        // The factory reads timerName and the counter whenever it builds a thread, so name() only
        // affects threads built afterwards; names come out as Global-Timer-1, Global-Timer-2 and
        // so on.
        timer = new ScheduledThreadPoolExecutor(1, r -> ThreadUtil.newThread(r, StrUtil.format("{}-{}", this.timerName, taskNumber.getAndIncrement())));
    }

    /**
     * 不再为新任务提供服务，等待所有在定时器中的任务完成。
     */
    public void shutdown() {
        if(null != timer) {
            timer.shutdown();
        }
    }

    /**
     * 不再为新任务提供服务,也不等待未完成任务。
     */
    public List<Runnable> shutdownNow() {
        if(null != timer) {
            return timer.shutdownNow();
        }
        return null;
    }
}
