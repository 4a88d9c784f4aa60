/*
 * Thread pool that logs its counters on shutdown, warns when a task runs longer than a configured
 * timeout, and warns when rejections pass a configured count. beforeExecute stores a start time in
 * a per-thread slot, which afterExecute on the same worker reads and clears. execute counts each
 * rejection through rejectCount before rethrowing it. Both thresholds come from the
 * EllaThreadPoolProperties bean that each constructor fetches from the Spring context, so a pool
 * can only be built once that context is up.
 */
package cn.garraro.thread.executor;

import cn.garraro.config.EllaThreadPoolProperties;
import cn.garraro.spring.SpringContextUtil;
import cn.garraro.thread.PoolState;
import cn.garraro.thread.TaskProperty;
import cn.hutool.core.map.MapUtil;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EllaThreadPoolExecutor extends ThreadPoolExecutor {

    private static final Logger log = LoggerFactory.getLogger(EllaThreadPoolExecutor.class);

    private String poolName;

    private AtomicLong rejectCount = new AtomicLong();
    /**
     * Running total that is never reset, unlike rejectCount, which restarts at zero after each
     * warning; getRejectCount reports this one.
     */
    private AtomicLong rejectTotleCount = new AtomicLong();

    /**
     * beforeExecute and afterExecute run on the same worker thread, so each running task sees only
     * its own entry here.
     */
    private ThreadLocal<TaskProperty> taskProperty = new ThreadLocal<>();

    private EllaThreadPoolProperties threadPoolProperties;

    public static final String DEFAULT_TASK_NAME = "ella-DEFAULT-task";

    /**
     * Fluent form of setCorePoolSize that returns the pool so calls can be chained.
     */
    public EllaThreadPoolExecutor corePoolSize(int corePoolSize) {
        this.setCorePoolSize(corePoolSize);
        return this;
    }


    public EllaThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, String poolName) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
        this.poolName = poolName;
        this.threadPoolProperties = SpringContextUtil.getBean(EllaThreadPoolProperties.class);
    }

    public EllaThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, String poolName) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
        this.poolName = poolName;
        this.threadPoolProperties = SpringContextUtil.getBean(EllaThreadPoolProperties.class);
    }

    public EllaThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler, String poolName) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
        this.poolName = poolName;
        this.threadPoolProperties = SpringContextUtil.getBean(EllaThreadPoolProperties.class);
    }

    public EllaThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler, String poolName) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
        this.poolName = poolName;
        this.threadPoolProperties = SpringContextUtil.getBean(EllaThreadPoolProperties.class);
    }

    @Override
    public void shutdown() {
        // Logged before super.shutdown so the counts show the pool just before it stops taking new
        // tasks.
        log.info("{} will be shutdown. Executed tasks: {}, Running tasks: {}, Pending tasks: {}",
                poolName, this.getCompletedTaskCount(), this.getActiveCount(), this.getQueue().size());
        super.shutdown();
    }

    @Override
    public List<Runnable> shutdownNow() {
        log.info("{} Going to immediately shutdown. Executed tasks: {}, Running tasks: {}, Pending tasks: {}",
                poolName, this.getCompletedTaskCount(), this.getActiveCount(), this.getQueue().size());
        // shutdownNow returns the tasks that never started.
        return super.shutdownNow();
    }

    /**
     * The task name swaps DEFAULT for the pool name, so pool "order" gives "ella-order-task"; the
     * start time is what afterExecute later subtracts.
     */
    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        // 记录开始时间，afterExecute 中据此计算任务耗时
        TaskProperty defaultTaskProperty = new TaskProperty(DEFAULT_TASK_NAME.replace("DEFAULT", poolName), null);
        defaultTaskProperty.setStartTime(System.currentTimeMillis());
        taskProperty.set(defaultTaskProperty);
        super.beforeExecute(t, r);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        try {
            TaskProperty currentTaskProperty = taskProperty.get();
            long diff = System.currentTimeMillis() - currentTaskProperty.getStartTime();
            long timeout = threadPoolProperties.getTimeout();
            // A timeout of 0 turns the check off; otherwise it is compared with elapsed
            // milliseconds, so timeout 1000 warns only for a task that took 1001 ms or more.
            if (timeout != 0 && diff > timeout) {
                HashMap<String, String> map = MapUtil.newHashMap();
                map.put("title", "任务执行时间过长");
                map.put("池名", poolName);
                map.put("持续时间", diff + "");
                log.warn("{}", map);
            }
            // Clearing the slot keeps a reused worker thread from carrying the last task's entry
            // into idle time.
            taskProperty.remove();
        } catch (Exception e) {
        }
    }

    @Override
    public void execute(Runnable command) {
        // The rejection is counted and rethrown, so callers still see the
        // RejectedExecutionException. Every submit goes through here, so it is counted once.
        try {
            super.execute(command);
        } catch (RejectedExecutionException e) {
            rejectCount();
            throw e;
        }
    }

    private void rejectCount() {
        try {
            rejectCount.getAndIncrement();
            rejectTotleCount.getAndIncrement();
            long reject = threadPoolProperties.getReject();
            // A reject value of 0 disables the warning. With reject 5, the sixth rejection logs
            // the map and resets rejectCount, so the next warning needs six more rejections, while
            // rejectTotleCount keeps growing.
            if (reject != 0 && rejectCount.get() > reject) {
                // Snapshot of core size, activity and queue use at the moment of the rejection,
                // added to the warning.
                PoolState poolState = PoolState.get(this);
                HashMap<String, String> map = MapUtil.newHashMap();
                map.put("title", "被拒绝任务数触发阈值");
                map.put("池名", poolName);
                map.put("被拒绝次数", rejectCount.get() + "");
                map.put("被拒绝总次数", rejectTotleCount.get() + "");
                map.put("核心线程数", poolState.getCorePoolSize() + "");
                map.put("线程活跃度", poolState.getPoolActivity());
                map.put("队列使用率", poolState.getQueueUsed());
                map.put("队列剩余", poolState.getRemainingCapacity() + "");
                log.warn("{}", map);
                rejectCount.set(0L);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 获取总拒绝次数
     */
    public long getRejectCount() {
        return rejectTotleCount.get();
    }

}
