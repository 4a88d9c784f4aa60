package cn.garraro.thread;

import cn.garraro.exception.EllaException;
import cn.garraro.thread.emuns.RejectedEnum;
import cn.garraro.thread.emuns.WorkQueueEnum;
import cn.garraro.thread.executor.EllaThreadPoolExecutor;
import cn.garraro.thread.queue.ResizeableLinkedBlockingQueue;
import cn.garraro.util.ReadableUtil;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.RandomUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @描述 thread Utils
 */
public class ThreadUtils {
    private static final Logger log = LoggerFactory.getLogger(ThreadUtils.class);

    /**
     * Registry name of the shared pool used whenever no pool name is given.
     */
    private static final String GLOBALNAME = "ella-global";

    public static boolean sleep(Number millis) {
        return ThreadUtil.safeSleep(millis);
    }

    public static boolean sleepRandom(Number min, Number max) {
        // The range is min inclusive to max exclusive, so min must be smaller than max; a null
        // argument throws.
        long randomLong = RandomUtil.randomLong(min.longValue(), max.longValue());
        return ThreadUtil.safeSleep(randomLong);
    }

    public static boolean sleepRandom(Number min, Number max, boolean printLog) {
        long randomLong = RandomUtil.randomLong( min.longValue(),  max.longValue());
        if (printLog) {
            // Debug level, so nothing is logged unless debug is enabled for this class.
            log.debug("ready to sleep with " + ReadableUtil.milliSecond(randomLong));
        }
        return ThreadUtil.safeSleep(randomLong);
    }

    public static boolean sleepRandom(Number max) {
        // Picks from 0 inclusive to max exclusive, so max must be positive.
        long randomLong = RandomUtil.randomLong(max.longValue());
        return ThreadUtil.safeSleep(randomLong);
    }

    public static String currentName() {
        return Thread.currentThread().getName();
    }

    public static EllaThreadPoolExecutor getGlobalThreadPool() {
        return build(GLOBALNAME);
    }

    public static EllaThreadPoolExecutor getSingleThreadPool() {
        return buildSingle(null);
    }

    /**
     * 全局线程池执行异步任务
     *
     * @param runnable
     */
    public static void execute(Runnable runnable) {
        getGlobalThreadPool().execute(runnable);
    }

    public static void executeSingle(Runnable runnable) {
        getSingleThreadPool().execute(runnable);
    }

    public static void executeSingle(Runnable runnable, String poolName) {
        if (StringUtils.isBlank(poolName)) {
            getSingleThreadPool().execute(runnable);
        } else {
            buildSingle(poolName).execute(runnable);
        }
    }

    /**
     * A blank name uses the global pool; any other name creates a pool with the 64-thread defaults
     * on first use.
     */
    public static void execute(Runnable runnable, String poolName) {
        if (StringUtils.isBlank(poolName)) {
            getGlobalThreadPool().execute(runnable);
        } else {
            build(poolName).execute(runnable);
        }
    }

    /**
     * 执行异步任务
     *
     * @param runnable 可运行对象
     * @param isDaemon 是否守护线程
     * @return 异步任务
     */
    public static Runnable execAsync(Runnable runnable, boolean isDaemon) {
        // Runs on a new thread outside any pool; a daemon thread does not keep the JVM alive. The
        // return value is the same runnable, not a handle to the thread.
        final Thread thread = new Thread(runnable);
        thread.setDaemon(isDaemon);
        thread.start();
        return runnable;
    }

    /**
     * 全局线程池执行异步任务
     *
     * @param task 任务
     * @return {@link Future}
     */
    public static <T> Future<T> execAsync(Callable<T> task) {
        return getGlobalThreadPool().submit(task);
    }

    /**
     * 使用某线程池执行具有返回结果的异步任务
     *
     * @param task     任务
     * @param poolName 线程池名称
     * @return {@link Future}
     */
    public static <T> Future<T> execAsync(Callable<T> task, String poolName) {
        if (StringUtils.isBlank(poolName)) {
            return getGlobalThreadPool().submit(task);
        }
        return build(poolName).submit(task);
    }

    /**
     * 全局线程池执行异步任务
     *
     * @param runnable 任务
     * @return {@link Future}
     */
    public static Future<?> execAsync(Runnable runnable) {
        return getGlobalThreadPool().submit(runnable);
    }

    public static Future<?> execAsync(Runnable runnable, String poolName) {
        if (StringUtils.isBlank(poolName)) {
            return getGlobalThreadPool().submit(runnable);
        }
        return build(poolName).submit(runnable);
    }

    /*---------------------------------- thread pool ----------------------------------------------------*/

    public static EllaThreadPoolExecutor build(String poolName) {
        // A registered pool is returned as is; the saved file and the defaults below are only
        // consulted the first time a name is seen.
        EllaThreadPoolExecutor pool = ThreadPoolAdmin.get(poolName);
        if (pool != null) return pool;
        // 创建时 浏览本地保存对象 如果没有则创建默认配置
        ThreadParameter threadParameter = ThreadParameter.readFromFile(poolName);
        // Defaults: core and maximum both 64, all threads may exit after 30 idle seconds, and the
        // queue is capped at Integer.MAX_VALUE, so AbortPolicy rejects only once that many tasks
        // wait or the pool is shut down.
        if (threadParameter == null) {
            threadParameter = new ThreadParameter();
            threadParameter.setAllowCoreThreadTimeOut(true);
            threadParameter.setCorePoolSize(64);
            threadParameter.setDaemon(false);
            threadParameter.setKeepAliveTime(30L);
            threadParameter.setMaxPoolSize(64);
            threadParameter.setPoolName(poolName);
            threadParameter.setRejectedEnum(RejectedEnum.AbortPolicy);
            threadParameter.setTimeUnit(TimeUnit.SECONDS);
            threadParameter.setWorkQueueEnum(WorkQueueEnum.ResizeableLinkedBlockingQueue);
            threadParameter.setWorkQueueSize(Integer.MAX_VALUE);

        }
        EllaThreadPoolExecutor build = build(threadParameter);
        ThreadPoolAdmin.register(poolName, build, threadParameter);
        // Persisting the parameters makes a later start read them back instead of the defaults.
        threadParameter.save2File();
        return build;
    }

    /**
     * Same as build(String) except the default core and maximum sizes are poolSize; poolSize is
     * ignored when the pool or its saved file already exists.
     */
    public static EllaThreadPoolExecutor build(String poolName, int poolSize) {
        EllaThreadPoolExecutor pool = ThreadPoolAdmin.get(poolName);
        if (pool != null) return pool;
        // 创建时 浏览本地保存对象 如果没有则创建默认配置
        ThreadParameter threadParameter = ThreadParameter.readFromFile(poolName);
        if (threadParameter == null) {
            threadParameter = new ThreadParameter();
            threadParameter.setAllowCoreThreadTimeOut(true);
            threadParameter.setCorePoolSize(poolSize);
            threadParameter.setDaemon(false);
            threadParameter.setKeepAliveTime(30L);
            threadParameter.setMaxPoolSize(poolSize);
            threadParameter.setPoolName(poolName);
            threadParameter.setRejectedEnum(RejectedEnum.AbortPolicy);
            threadParameter.setTimeUnit(TimeUnit.SECONDS);
            threadParameter.setWorkQueueEnum(WorkQueueEnum.ResizeableLinkedBlockingQueue);
            threadParameter.setWorkQueueSize(Integer.MAX_VALUE);

        }
        EllaThreadPoolExecutor build = build(threadParameter);
        ThreadPoolAdmin.register(poolName, build, threadParameter);
        threadParameter.save2File();
        return build;
    }

    public static EllaThreadPoolExecutor buildSingle(String poolName) {
        // All callers without a name share one "single-thread" pool, so their tasks wait behind
        // each other.
        if (StringUtils.isBlank(poolName)) {
            poolName = "single-thread";
        }
        EllaThreadPoolExecutor pool = ThreadPoolAdmin.get(poolName);
        if (pool != null) return pool;
        // 创建时 浏览本地保存对象 如果没有则创建默认配置
        ThreadParameter threadParameter = ThreadParameter.readFromFile(poolName);
        // One worker thread, so tasks of this pool run one at a time.
        if (threadParameter == null) {
            threadParameter = new ThreadParameter();
            threadParameter.setAllowCoreThreadTimeOut(true);
            threadParameter.setCorePoolSize(1);
            threadParameter.setDaemon(false);
            threadParameter.setKeepAliveTime(30L);
            threadParameter.setMaxPoolSize(1);
            threadParameter.setPoolName(poolName);
            threadParameter.setRejectedEnum(RejectedEnum.AbortPolicy);
            threadParameter.setTimeUnit(TimeUnit.SECONDS);
            threadParameter.setWorkQueueEnum(WorkQueueEnum.ResizeableLinkedBlockingQueue);
            threadParameter.setWorkQueueSize(Integer.MAX_VALUE);

        }
        EllaThreadPoolExecutor build = build(threadParameter);
        ThreadPoolAdmin.register(poolName, build, threadParameter);
        threadParameter.save2File();
        return build;
    }

    /**
     * Lookup uses the name inside the parameters; if that pool exists it is returned and these
     * parameters are neither applied nor saved.
     */
    public static EllaThreadPoolExecutor build(ThreadParameter threadParameter) {
        EllaThreadPoolExecutor pool = ThreadPoolAdmin.get(threadParameter.getPoolName());
        if (pool != null) return pool;
        // register
        EllaThreadPoolExecutor buildThreadPoolExecutor = threadParameter.buildThreadPoolExecutor();
        ThreadPoolAdmin.register(threadParameter.getPoolName(), buildThreadPoolExecutor, threadParameter);
        threadParameter.save2File();
        return buildThreadPoolExecutor;
    }

    public static void shutdown(String poolName) {
        EllaThreadPoolExecutor ellaThreadPoolExecutor = check(poolName);
        ellaThreadPoolExecutor.shutdown();
    }

    public static void shutdownNow(String poolName) {
        EllaThreadPoolExecutor ellaThreadPoolExecutor = check(poolName);
        ellaThreadPoolExecutor.shutdownNow();
    }

    /**
     * Throws for a blank or unregistered name, so the shutdown and change methods never create a
     * pool.
     */
    private static EllaThreadPoolExecutor check(String poolName) {
        if (StringUtils.isBlank(poolName)) {
            throw new EllaException("请设置已存在线程池的名称");
        }
        EllaThreadPoolExecutor ellaThreadPoolExecutor = ThreadPoolAdmin.get(poolName);
        if (ellaThreadPoolExecutor == null) {
            throw new EllaException("该线程不在监控范围内");
        }
        return ellaThreadPoolExecutor;
    }

    public static EllaThreadPoolExecutor change(ThreadParameter threadParameter) {
        String poolName = threadParameter.getPoolName();
        // check runs before saving, so an unknown name leaves the saved file untouched.
        EllaThreadPoolExecutor ellaThreadPoolExecutor = check(poolName);
        threadParameter.save2File();
        return threadParameter.changeThreadPoolExecutor(ellaThreadPoolExecutor);
    }

    public static EllaThreadPoolExecutor changeCorePoolSize(String poolName, int corePoolSize) {
        EllaThreadPoolExecutor ellaThreadPoolExecutor = check(poolName);
        // Only the core size and name are set on this parameter object before it is saved and
        // applied.
        ThreadParameter threadParameter = new ThreadParameter();
        threadParameter.setCorePoolSize(corePoolSize);
        threadParameter.setPoolName(poolName);
        threadParameter.save2File();
        return threadParameter.changeThreadPoolExecutor(ellaThreadPoolExecutor);
    }

    public static EllaThreadPoolExecutor changeWorkQueueSize(String poolName, int workQueueSize) {
        EllaThreadPoolExecutor ellaThreadPoolExecutor = check(poolName);
        ThreadParameter threadParameter = new ThreadParameter();
        threadParameter.setPoolName(poolName);
        BlockingQueue<Runnable> queue = ellaThreadPoolExecutor.getQueue();
        // Only a ResizeableLinkedBlockingQueue can change capacity; any other queue throws and
        // nothing is saved.
        boolean isResizeable = queue instanceof ResizeableLinkedBlockingQueue;
        if (isResizeable) {
            threadParameter.setWorkQueueSize(workQueueSize);
            threadParameter.save2File();
            return threadParameter.changeThreadPoolExecutor(ellaThreadPoolExecutor);
        } else {
            throw new EllaException("该池队列不支持切换大小");
        }
    }

    public static EllaThreadPoolExecutor changeMaxPoolSize(String poolName, int maxPoolSize) {
        EllaThreadPoolExecutor ellaThreadPoolExecutor = check(poolName);
        ThreadParameter threadParameter = new ThreadParameter();
        threadParameter.setMaxPoolSize(maxPoolSize);
        threadParameter.setPoolName(poolName);
        threadParameter.save2File();
        return threadParameter.changeThreadPoolExecutor(ellaThreadPoolExecutor);
    }
}
