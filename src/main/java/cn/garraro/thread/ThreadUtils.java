package cn.garraro.thread;

import cn.garraro.exception.EllaException;
import cn.garraro.thread.emuns.RejectedEnum;
import cn.garraro.thread.emuns.WorkQueueEnum;
import cn.garraro.thread.executor.EllaThreadPoolExecutor;
import cn.garraro.thread.queue.ResizeableLinkedBlockingQueue;
import cn.garraro.util.ReadableUtil;
import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.bean.copier.CopyOptions;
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
 * <p>
 * 多线程包装方法
 * </P>
 *
 */
public class ThreadUtils {
    private static final Logger log = LoggerFactory.getLogger(ThreadUtils.class);
    private static final String GLOBALNAME = "ella-global";

    /**
     * @param millis 睡眠时长
     * @return 睡眠是否正常结束
     */
    public static boolean sleep(Number millis) {
        return ThreadUtil.safeSleep(millis);
    }

    /**
     * 在给定范围内 取随机的睡眠时长 并sleep
     *
     * @param min 睡眠下线
     * @param max 睡眠上限
     * @return 睡眠是否正常结束
     */
    public static boolean sleepRandom(Number min, Number max) {
        long randomLong = RandomUtil.randomLong(min.longValue(), max.longValue());
        return ThreadUtil.safeSleep(randomLong);
    }


    /**
     * 在给定范围内 取随机的睡眠时长 并sleep
     *
     * @param min     睡眠下线
     * @param max     睡眠上限
     * @param printLog 是否打印日志
     * @return 睡眠是否正常结束
     */
    public static boolean sleepRandom(Number min, Number max, boolean printLog) {
        long randomLong = RandomUtil.randomLong(min.longValue(), max.longValue());
        if (printLog) {
            log.debug("ready to sleep with " + ReadableUtil.milliSecond(randomLong));
        }
        return ThreadUtil.safeSleep(randomLong);
    }


    /**
     * 随机在参数范围内 获取随机的线程睡眠时长
     *
     * @param max 睡眠上限
     * @return 睡眠是否正常结束
     */
    public static boolean sleepRandom(Number max) {
        long randomLong = RandomUtil.randomLong(max.longValue());
        return ThreadUtil.safeSleep(randomLong);
    }


    /**
     * 当前线程的名称
     *
     * @return 当前线程的名称
     */
    public static String currentName() {
        return Thread.currentThread().getName();
    }

    /**
     * 获取全局线程池
     *
     * @return 获取全局线程池
     */
    public static EllaThreadPoolExecutor getGlobalThreadPool() {
        return build(ThreadUtils.GLOBALNAME);
    }

    /**
     * 构建一个通用的单线程线程池
     *
     * @return 单线程线程池
     */
    public static EllaThreadPoolExecutor getSingleThreadPool() {
        return buildSingle(null);
    }

    /**
     * 在全局线程池中执行
     *
     * @param runnable 需要执行的任务
     */
    public static void execute(Runnable runnable) {
        getGlobalThreadPool().execute(runnable);
    }

    /**
     * 在单线程线程池中运行
     *
     * @param runnable 需要执行的任务
     */
    public static void executeSingle(Runnable runnable) {
        getSingleThreadPool().execute(runnable);
    }

    /**
     * <p>
     * 在单线程线程池中运行
     * </P>
     *
     * @param runnable 需要执行的任务
     * @param poolName 线程池名称
     */
    public static void executeSingle(Runnable runnable, String poolName) {
        if (StringUtils.isBlank(poolName)) {
            getSingleThreadPool().execute(runnable);
        } else {
            buildSingle(poolName).execute(runnable);
        }
    }

    /**
     * 在指定线程池中执行 名称为空时使用全局线程池
     *
     * @param runnable 需要执行的任务
     * @param poolName 线程池名称
     */
    public static void execute(Runnable runnable, String poolName) {
        if (StringUtils.isBlank(poolName)) {
            getGlobalThreadPool().execute(runnable);
        } else {
            build(poolName).execute(runnable);
        }
    }

    /**
     * 不使用 线程池，直接异步执行
     *
     * @param runnable 需要执行的任务
     * @param isDaemon 是否为守护线程
     * @return the runnable
     */
    public static Runnable execAsync(Runnable runnable, boolean isDaemon) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(isDaemon);
        thread.start();
        return runnable;
    }


    /**
     * 在全局线程池中异步执行
     *
     * @param task 需要异步执行的Callable
     * @param <T>  the type parameter
     * @return 异步对象
     */
    public static <T> Future<T> execAsync(Callable<T> task) {
        return getGlobalThreadPool().submit(task);
    }

    /**
     * 在指定线程池中异步执行 名称为空时使用全局线程池
     *
     * @param task     需要异步执行的Callable
     * @param poolName 线程池名称
     * @param <T>      the type parameter
     * @return 异步对象
     */
    public static <T> Future<T> execAsync(Callable<T> task, String poolName) {
        if (StringUtils.isBlank(poolName)) {
            return getGlobalThreadPool().submit(task);
        }
        return build(poolName).submit(task);
    }

    /**
     * 在全局线程池中异步执行
     *
     * @param runnable 需要执行的任务
     * @return 异步对象
     */
    public static Future<?> execAsync(Runnable runnable) {
        return getGlobalThreadPool().submit(runnable);
    }


    /**
     * 在指定线程池中异步执行 名称为空时使用全局线程池
     *
     * @param runnable 需要执行的任务
     * @param poolName 线程池名称
     * @return 异步对象
     */
    public static Future<?> execAsync(Runnable runnable, String poolName) {
        if (StringUtils.isBlank(poolName)) {
            return getGlobalThreadPool().submit(runnable);
        }
        return build(poolName).submit(runnable);
    }


    /**
     * <p>
     * 构建线程池对象 只需要传入名称  如果不是已存在的线程则会构建出1个默认的线程池
     * </P>
     *
     * @param poolName 线程池名称
     * @return 线程池对象
     */
    public static synchronized EllaThreadPoolExecutor build(String poolName) {
        EllaThreadPoolExecutor pool = ThreadPoolAdmin.get(poolName);
        if (pool != null) {
            return pool;
        }
        ThreadParameter threadParameter = ThreadParameter.readFromFile(poolName);
        if (threadParameter == null) {
            threadParameter = new ThreadParameter();
            threadParameter.setAllowCoreThreadTimeOut(true);
            threadParameter.setCorePoolSize(64);
            threadParameter.setDaemon(false);
            threadParameter.setKeepAliveTime(30L);
            threadParameter.setMaxPoolSize(Integer.MAX_VALUE);
            threadParameter.setPoolName(poolName);
            threadParameter.setRejectedEnum(RejectedEnum.AbortPolicy);
            threadParameter.setTimeUnit(TimeUnit.SECONDS);
            threadParameter.setWorkQueueEnum(WorkQueueEnum.ResizeableLinkedBlockingQueue);
            threadParameter.setWorkQueueSize(Integer.MAX_VALUE);
        }
        EllaThreadPoolExecutor executor = build(threadParameter);
        ThreadPoolAdmin.register(poolName, executor, threadParameter);
        threadParameter.save2File();
        return executor;
    }

    /**
     * Same as build(String) except the default core and maximum sizes are poolSize; poolSize is
     * ignored when the pool or its saved file already exists.
     */
    public static synchronized EllaThreadPoolExecutor build(String poolName, int poolSize) {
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
        EllaThreadPoolExecutor executor = build(threadParameter);
        ThreadPoolAdmin.register(poolName, executor, threadParameter);
        threadParameter.save2File();
        return executor;
    }

    /**
     * <p>
     * 获取单线程线程池
     * </P>
     *
     * @param poolName the single pool name
     * @return 单线程线程池
     */
    public static synchronized EllaThreadPoolExecutor buildSingle(String poolName) {
        if (StringUtils.isBlank(poolName)) {
            poolName = "single-thread";
        }
        EllaThreadPoolExecutor pool = ThreadPoolAdmin.get(poolName);
        if (pool != null) {
            return pool;
        }
        ThreadParameter threadParameter = ThreadParameter.readFromFile(poolName);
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
        EllaThreadPoolExecutor executor = build(threadParameter);
        ThreadPoolAdmin.register(poolName, executor, threadParameter);
        threadParameter.save2File();
        return executor;
    }


    /**
     * 根据动态对象构建  重复构建会返回原来的线程池对象  不存在则新建线程池
     *
     * @param threadParameter the thread parameter
     * @return 线程池执行器
     */
    public static synchronized EllaThreadPoolExecutor build(ThreadParameter threadParameter) {
        EllaThreadPoolExecutor pool = ThreadPoolAdmin.get(threadParameter.getPoolName());
        if (pool != null) {
            return pool;
        }
        EllaThreadPoolExecutor buildThreadPoolExecutor = threadParameter.buildThreadPoolExecutor();
        ThreadPoolAdmin.register(threadParameter.getPoolName(), buildThreadPoolExecutor, threadParameter);
        threadParameter.save2File();
        return buildThreadPoolExecutor;
    }

    /**
     * Shutdown.
     * 安全的关闭线程池
     *
     * @param poolName the pool name
     */
    public static void shutdown(String poolName) {
        check(poolName).shutdown();
    }

    /**
     * Shutdown now.
     * 暴力的关闭线程池
     *
     * @param poolName the pool name
     */
    public static void shutdownNow(String poolName) {
        check(poolName).shutdownNow();
    }

    /**
     * Check.
     * 检查线程池是否存在于监控范围内
     *
     * @param poolName the pool name
     * @return the ella thread pool executor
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

    /**
     * <p>
     * 调节线程池参数
     * </P>
     *
     * @param threadParameter the thread parameter
     * @return the ella thread pool executor
     */
    public static EllaThreadPoolExecutor change(ThreadParameter threadParameter) {
        String poolName = threadParameter.getPoolName();
        EllaThreadPoolExecutor ellaThreadPoolExecutor = ThreadUtils.check(poolName);
        threadParameter.changeThreadPoolExecutor(ellaThreadPoolExecutor);
        // 修改生效后 将改动合入该池登记的参数 保存完整参数供下次启动重建
        ThreadParameter saved = ThreadPoolAdmin.getParameter(poolName);
        BeanUtil.copyProperties(threadParameter, saved, CopyOptions.create().ignoreNullValue());
        saved.save2File();
        return ellaThreadPoolExecutor;
    }

    /**
     * <p>
     * 动态调节核心线程池大小
     * </P>
     *
     * @param poolName     the pool name
     * @param corePoolSize the core pool size
     * @return the ella thread pool executor
     */
    public static EllaThreadPoolExecutor changeCorePoolSize(String poolName, int corePoolSize) {
        check(poolName);
        ThreadParameter threadParameter = new ThreadParameter();
        threadParameter.setCorePoolSize(corePoolSize);
        threadParameter.setPoolName(poolName);
        return change(threadParameter);
    }

    /**
     * <p>
     * 调节工作队列大小
     * </P>
     *
     * @param poolName     the pool name
     * @param workQueueSize the work queue size
     * @return the ella thread pool executor
     */
    public static EllaThreadPoolExecutor changeWorkQueueSize(String poolName, int workQueueSize) {
        EllaThreadPoolExecutor ellaThreadPoolExecutor = ThreadUtils.check(poolName);
        ThreadParameter threadParameter = new ThreadParameter();
        threadParameter.setPoolName(poolName);
        BlockingQueue<Runnable> queue = ellaThreadPoolExecutor.getQueue();
        boolean isResizeable = queue instanceof ResizeableLinkedBlockingQueue;
        if (isResizeable) {
            threadParameter.setWorkQueueSize(workQueueSize);
            return change(threadParameter);
        }
        throw new EllaException("该池队列不支持切换大小");
    }

    /**
     * <p>
     * 调节线程池最大线程数
     * </P>
     *
     * @param poolName     the pool name
     * @param maxPoolSize the max pool size
     * @return the ella thread pool executor
     */
    public static EllaThreadPoolExecutor changeMaxPoolSize(String poolName, int maxPoolSize) {
        check(poolName);
        ThreadParameter threadParameter = new ThreadParameter();
        threadParameter.setMaxPoolSize(maxPoolSize);
        threadParameter.setPoolName(poolName);
        return change(threadParameter);
    }

}
