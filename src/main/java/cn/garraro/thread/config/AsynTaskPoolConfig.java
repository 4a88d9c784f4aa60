/*
 * Builds the executor bean for Spring async tasks from the shared EllaThreadPoolProperties, and
 * after construction schedules up to two recurring jobs on GlobalTimer. Both jobs walk the pools
 * registered in ThreadPoolAdmin and take a PoolState for each executor. One job prints a console
 * table of every pool, and the other logs a warning map for any pool whose activity or queue usage
 * reaches a configured threshold. Each job runs only when its configured rate is above zero.
 */
package cn.garraro.thread.config;

import cn.garraro.config.EllaThreadPoolProperties;
import cn.garraro.thread.PoolState;
import cn.garraro.thread.ThreadParameter;
import cn.garraro.thread.ThreadPoolAdmin;
import cn.garraro.thread.ThreadUtils;
import cn.garraro.thread.emuns.RejectedEnum;
import cn.garraro.thread.emuns.WorkQueueEnum;
import cn.garraro.thread.executor.EllaThreadPoolExecutor;
import cn.garraro.timer.GlobalTimer;
import cn.hutool.core.lang.Console;
import cn.hutool.core.lang.ConsoleTable;
import cn.hutool.core.map.MapUtil;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableAsync;

@Configuration
@EnableAsync
public class AsynTaskPoolConfig {
    private static final Logger log = LoggerFactory.getLogger(AsynTaskPoolConfig.class);

    /**
     * Core size, max size, pool name and queue size come from the properties. Keep-alive,
     * rejection policy and queue type are fixed here.
     */
    @Bean
    public Executor ellaTaskExecutor() {
        // Properties are read through a static accessor rather than injected, so their values must
        // be in place before Spring creates this bean.
        EllaThreadPoolProperties p = EllaThreadPoolProperties.getP();
        // Idle core threads also exit after 30 seconds, so an idle pool can shrink to zero
        // threads. With AbortPolicy, a task submitted while all threads and the queue are full
        // throws RejectedExecutionException to the caller.
        ThreadParameter.ThreadParameterBuilder builder = ThreadParameter.builder().allowCoreThreadTimeOut(true).corePoolSize(p.getAsynTaskCorePoolSize()).daemon(false).keepAliveTime(30L).maxPoolSize(p.getAsynTaskMaxPoolSize()).poolName(p.getAsynTaskName()).rejectedEnum(RejectedEnum.AbortPolicy).timeUnit(TimeUnit.SECONDS).workQueueEnum(WorkQueueEnum.ResizeableLinkedBlockingQueue).workQueueSize(p.getAsynTaskWorkQueueSize());
        // ThreadUtils turns the immutable ThreadParameter into the executor that Spring exposes
        // under this bean's method name.
        return ThreadUtils.build(builder.build());
    }

    /**
     * Prints one row per pool registered in ThreadPoolAdmin. With no pools registered, the table
     * has only the header.
     */
    private void print() {
        // Reads the registry at each call, so a pool registered after startup shows up on the next
        // scheduled run.
        Map<String, EllaThreadPoolExecutor> list = ThreadPoolAdmin.list();
        // Column order must match the order of the body.add calls below, one cell per header.
        List<String> header = Lists.newArrayList("名称", "队列剩余大小", "活动线程数", "核心线程数", "任务完成数", "池内当前线程数", "已执行的任务数", "线程活跃度", "队列使用率", "被拒绝任务数量");
        ConsoleTable c = new ConsoleTable();
        c.addHeader(header.toArray(new String[0]));
        for (Map.Entry<String, EllaThreadPoolExecutor> entry : list.entrySet()) {
            List<String> body = Lists.newArrayList();
            String poolName = entry.getKey();
            body.add(poolName);
            EllaThreadPoolExecutor executor = entry.getValue();
            // A fresh PoolState is taken per executor on every run, so each row reflects the
            // counters at that moment.
            PoolState poolState = PoolState.get(executor);
            body.add(poolState.getRemainingCapacity() + "");
            body.add(poolState.getActiveCount() + "");
            body.add(poolState.getCorePoolSize() + "");
            body.add(poolState.getCompletedTaskCount() + "");
            body.add(poolState.getPoolSize() + "");
            body.add(poolState.getTaskCount() + "");
            // Activity and queue usage use the string getters here, while monitor compares the
            // matching double getters.
            body.add(poolState.getPoolActivity() + "");
            body.add(poolState.getQueueUsed() + "");
            body.add(poolState.getRejectCount() + "");
            c.addBody(body.toArray(new String[0]));
        }
        // Writes straight to the console through Hutool rather than through the logger.
        Console.table(c);
    }

    /**
     * Each check fires at or above its configured threshold. It compares the numeric form, while
     * the string form is what goes into the map.
     */
    private void monitor() {
        EllaThreadPoolProperties p = EllaThreadPoolProperties.getP();
        Map<String, EllaThreadPoolExecutor> list = ThreadPoolAdmin.list();
        for (Map.Entry<String, EllaThreadPoolExecutor> entry : list.entrySet()) {
            String poolName = entry.getKey();
            EllaThreadPoolExecutor executor = entry.getValue();
            PoolState poolState = PoolState.get(executor);
            // Equal values fire, because the test is greater-or-equal. If both values were 0.8,
            // the warning would still be logged.
            if (poolState.getPoolActivityDouble() >= p.getPoolActivity()) {
                HashMap<String, String> map = MapUtil.newHashMap();
                map.put("title", "线程活跃度");
                map.put("池名", poolName);
                map.put("活跃度", poolState.getPoolActivity());
                map.put("队列剩余大小", poolState.getRemainingCapacity() + "");
                map.put("核心线程数", poolState.getCorePoolSize() + "");
                map.put("允许线程数", poolState.getMaximumPoolSize() + "");
                map.put("活动线程数", poolState.getActiveCount() + "");
                map.put("任务完成数", poolState.getCompletedTaskCount() + "");
                // The whole map goes into one warn line. HashMap gives no key order, so the field
                // order in the log can vary between runs.
                log.warn("{}", map);
            }
            // This check is separate from the activity check, so one pool can produce two warnings
            // in the same run.
            if (poolState.getQueueUsedDouble() >= p.getQueueUsed()) {
                HashMap<String, String> map = MapUtil.newHashMap();
                map.put("title", "队列使用率");
                map.put("池名", poolName);
                map.put("使用率", poolState.getQueueUsed());
                map.put("队列剩余大小", poolState.getRemainingCapacity() + "");
                map.put("核心线程数", poolState.getCorePoolSize() + "");
                map.put("允许线程数", poolState.getMaximumPoolSize() + "");
                map.put("活动线程数", poolState.getActiveCount() + "");
                map.put("任务完成数", poolState.getCompletedTaskCount() + "");
                log.warn("{}", map);
            }
        }
    }

    /**
     * Runs once after the bean is constructed. A rate of zero or less disables that task. The
     * print period is in minutes but the monitor period is in seconds.
     */
    @PostConstruct
    public void init() {
        EllaThreadPoolProperties p = EllaThreadPoolProperties.getP();
        int printThreadStateRate = p.getPrintThreadStateRate();
        if (printThreadStateRate > 0) {
            log.info("thread stat period at {} MINUTES", printThreadStateRate);
            // The timer is named "thread-state" here and "thread-monitor" below, so each job is
            // registered under its own name on the shared GlobalTimer instance.
            GlobalTimer.INSTANCE.name("thread-state").scheduleNow(new Runnable() {
                @Override
                public void run() {
                    print();
                }
            }, printThreadStateRate, TimeUnit.MINUTES);
        }
        // The monitor rate is read and checked on its own, so either job can be enabled without
        // the other.
        int threadMonitor = p.getThreadMonitor();
        if (threadMonitor > 0) {
            log.info("thread monitor period at {} SECONDS", threadMonitor);
            // The monitor runs on a seconds scale and the print job on minutes, so equal config
            // values give very different frequencies. For example, a value of 5 means every 5
            // seconds here and every 5 minutes above.
            GlobalTimer.INSTANCE.name("thread-monitor").scheduleNow(new Runnable() {
                @Override
                public void run() {
                    monitor();
                }
            }, threadMonitor, TimeUnit.SECONDS);
        }
    }
}
