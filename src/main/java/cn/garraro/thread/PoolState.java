/*
 * Snapshot of a thread pool's state, read once in the constructor from the executor and its queue.
 * Each call to get or getStr builds a new snapshot. Two ratios are stored both as percentage
 * strings and as raw doubles, and getStr turns every ApiParam-labelled field into a label-to-text
 * map.
 */
package cn.garraro.thread;

import cn.garraro.thread.executor.EllaThreadPoolExecutor;
import cn.garraro.util.AnnotationUtils;
import cn.garraro.util.FieldUtil;
import cn.hutool.core.map.MapUtil;

import io.swagger.annotations.ApiParam;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import lombok.Data;

@Data
public class PoolState {

    /**
     * 总队列长度
     */
    @ApiParam("队列总长度")
    private int queueAllSize;
    /**
     * 池名
     */
    @ApiParam("池名")
    private String poolName;
    /**
     * 队列中的任务数
     */
    @ApiParam("队列中的任务数")
    private int queueSize;
    /**
     * 队列剩余大小
     */
    @ApiParam("队列剩余大小")
    private int remainingCapacity;
    /**
     * 活动线程数
     */
    @ApiParam("活动线程数")
    private int activeCount;
    /**
     * 任务完成数
     */
    @ApiParam("任务完成数")
    private long completedTaskCount;
    /**
     * 核心线程数
     */
    @ApiParam("核心线程数")
    private int corePoolSize;
    /**
     * 池内最多线程时的线程数
     */
    @ApiParam("池内最多线程时的线程数")
    private int largestPoolSize;
    /**
     * 允许创建的最大线程数
     */
    @ApiParam("允许创建的最大线程数")
    private int maximumPoolSize;
    /**
     * 池内当前线程数
     */
    @ApiParam("池内当前线程数")
    private int poolSize;
    /**
     * 当前线程池的拒绝策略
     */
    @ApiParam("当前线程池的拒绝策略")
    private String rejectedType;
    /**
     * 已执行的任务数
     */
    @ApiParam("已执行的任务数")
    private long taskCount;
    /**
     * 线程活跃度
     */
    @ApiParam("线程活跃度")
    private String poolActivity;
    /**
     * Unlabelled numeric twin of poolActivity, so it never appears in the getStr map.
     */
    private Double poolActivityDouble;
    /**
     * 队列使用率
     */
    @ApiParam("队列使用率")
    private String queueUsed;
    private Double queueUsedDouble;
    /**
     * 队列类型
     */
    @ApiParam("队列类型")
    private String queueType;
    /**
     * 被拒绝任务数量
     */
    @ApiParam("被拒绝任务数量")
    private long rejectCount;

    public PoolState(EllaThreadPoolExecutor executor) {
        BlockingQueue<Runnable> queue = executor.getQueue();
        this.queueType = queue.getClass().getSimpleName();
        // Capacity is derived as tasks waiting plus free slots, e.g. 3 queued and 7 remaining
        // gives 10.
        this.queueAllSize = queue.size() + queue.remainingCapacity();
        this.queueSize = queue.size();
        this.remainingCapacity = queue.remainingCapacity();
        this.activeCount = executor.getActiveCount();
        this.completedTaskCount = executor.getCompletedTaskCount();
        this.corePoolSize = executor.getCorePoolSize();
        this.largestPoolSize = executor.getLargestPoolSize();
        this.maximumPoolSize = executor.getMaximumPoolSize();
        this.poolSize = executor.getPoolSize();
        this.rejectedType = executor.getRejectedExecutionHandler().getClass().getSimpleName();
        this.taskCount = executor.getTaskCount();

        // Activity is measured against the core size, not the maximum, so it can exceed 100% when
        // extra threads run.
        this.poolActivity = divide(this.activeCount, this.corePoolSize);
        this.queueUsed = divide(this.queueSize, this.queueAllSize);
        this.rejectCount = executor.getRejectCount();

        this.poolActivityDouble = divideDouble(this.activeCount, this.corePoolSize);
        this.queueUsedDouble = divideDouble(this.queueSize, this.queueAllSize);
    }

    private static String divide(int num1, int num2) {
        // Formats with two decimals and a percent sign, e.g. 3 of 8 gives 37.50%.
        return String.format("%1.2f%%", divideDouble(num1, num2));
    }

    private static Double divideDouble(int num1, int num2) {
        // The cast makes this floating division; a zero divisor yields Infinity or NaN instead of
        // an exception.
        return (double) num1 / num2 * 100;
    }

    public static PoolState get(EllaThreadPoolExecutor threadPoolExecutor) {
        return new PoolState(threadPoolExecutor);
    }

    public static HashMap<String, String> getStr(EllaThreadPoolExecutor threadPoolExecutor) {
        PoolState state = new PoolState(threadPoolExecutor);
        HashMap<String, String> map = MapUtil.newHashMap();
        // Fields are picked by the ApiParam annotation, and each annotation's text becomes the map
        // key.
        List<Field> res = AnnotationUtils.getFieldByAnnotation(state, ApiParam.class);
        for (Field field : res) {
            try {
                ApiParam annotation = field.getAnnotation(ApiParam.class);
                String value = annotation.value();
                Object propertyValue = FieldUtil.getPropertyValue(state, field.getName());
                // Null fields are left out; a field whose read throws is skipped silently, so the
                // map may hold fewer entries than labelled fields.
                if (propertyValue != null) {
                    map.put(value, propertyValue.toString());
                }
            } catch (Exception e) {
            }
        }
        return map;
    }
}
