/*
 * Holds one thread pool's settings: buildThreadPoolExecutor turns them into a new
 * EllaThreadPoolExecutor, and changeThreadPoolExecutor applies only the non-null ones to a running
 * executor. save2File and readFromFile store and load the same object as JSON at
 * /ellaThread/<poolName>.json, so both depend on poolName being set. Lombok generates the
 * accessors, builder and constructors used by the other code.
 */
package cn.garraro.thread;

import cn.garraro.config.EllaThreadPoolProperties;
import cn.garraro.thread.emuns.RejectedEnum;
import cn.garraro.thread.emuns.WorkQueueEnum;
import cn.garraro.thread.executor.EllaThreadPoolExecutor;
import cn.garraro.thread.queue.ResizeableLinkedBlockingQueue;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.file.FileWriter;
import cn.hutool.core.thread.ThreadFactoryBuilder;
import cn.hutool.core.util.BooleanUtil;
import cn.hutool.json.JSONUtil;

import java.io.File;
import java.io.Serializable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ThreadParameter implements Serializable {

    private static final Logger log = LoggerFactory.getLogger(ThreadParameter.class);

    private static final long serialVersionUID = 8532027873678364515L;

    /**
     * 核心线程数
     */
    private Integer corePoolSize;
    /**
     * 最大线程数
     */
    private Integer maxPoolSize;
    /**
     * 非核心线程存活时长
     */
    private Long keepAliveTime;
    /**
     * 非核心线程存活时间单位
     */
    private TimeUnit timeUnit;
    /**
     * 拒绝策略
     */
    private RejectedEnum rejectedEnum;
    /**
     * 线程池名称
     */
    private String poolName;
    /**
     * 守护线程
     */
    private Boolean daemon;
    /**
     * 是否允许核心线程超时失效
     */
    private Boolean allowCoreThreadTimeOut;
    /**
     * 线程池创建完成后，是否立即拉起所有核心线程
     */
    private Boolean startAllCoreThread;
    /**
     * 工作队列类型
     */
    private WorkQueueEnum workQueueEnum;
    /**
     * 工作队列大小
     */
    private Integer workQueueSize;
    /**
     * 责任人名称
     */
    private String chargeName;
    /**
     * 责任人电话
     */
    private String chargeMobile;

    /**
     * Threads are named with poolName plus "-" as a prefix, and a null daemon counts as false.
     */
    public ThreadFactory getThreadFactory() {
        // hutool实现
        return ThreadFactoryBuilder.create().setNamePrefix(poolName + "-").setDaemon(BooleanUtil.isTrue(daemon)).build();
    }

    /**
     * Sets only the pool name, so every other field stays null until it is set.
     */
    public ThreadParameter(String poolName) {
        this.poolName = poolName;
    }

    /**
     * 动态调整线程参数
     */
    public EllaThreadPoolExecutor changeThreadPoolExecutor(EllaThreadPoolExecutor executor) {

        // setCorePoolSize rejects a value above the current maximum and setMaximumPoolSize one
        // below the current core size, so a raised maximum is set before the core size and a
        // lowered one after it.
        if(maxPoolSize != null && maxPoolSize > executor.getMaximumPoolSize()){
            executor.setMaximumPoolSize(this.maxPoolSize);
        }
        if(corePoolSize != null){
            executor.setCorePoolSize(this.corePoolSize);
        }
        // A keep-alive of zero is skipped like null, so this method cannot set a zero keep-alive,
        // and a null unit falls back to seconds.
        if(keepAliveTime != null && keepAliveTime != 0){
            if(timeUnit == null){
                executor.setKeepAliveTime(keepAliveTime, TimeUnit.SECONDS);
            }else{
                executor.setKeepAliveTime(this.keepAliveTime,this.timeUnit);
            }
        }
        if(this.workQueueSize != null){
            BlockingQueue<Runnable> queue = executor.getQueue();
            // Other queue types keep their capacity, and a workQueueSize sent to them is ignored
            // without notice.
            if(queue instanceof ResizeableLinkedBlockingQueue){
                ResizeableLinkedBlockingQueue q = (ResizeableLinkedBlockingQueue) queue;
                q.setCapacity(this.workQueueSize);
            }
        }
        // Example of lowering, from core 20 and max 30 to core 5 and max 8: the raise branch is
        // skipped, core becomes 5, and this line then sets max to 8.
        if(this.maxPoolSize != null){
            executor.setMaximumPoolSize(this.maxPoolSize);
        }
        // Replaces the handler for later rejections only, and tasks already queued are not
        // affected.
        if(this.rejectedEnum != null){
            executor.setRejectedExecutionHandler(rejectedEnum.getRejectedExecutionHandler());
        }
        if(this.allowCoreThreadTimeOut != null){
            executor.allowCoreThreadTimeOut(
                    allowCoreThreadTimeOut
            );
        }

        log.info("线程池参数已修改");
        return executor;
    }



    public EllaThreadPoolExecutor buildThreadPoolExecutor() {

        // Fields are passed as they are, apart from the queue, which WorkQueueEnum.getQueue builds
        // from the queue type and size.
        EllaThreadPoolExecutor ellaThreadPoolExecutor = new EllaThreadPoolExecutor(
                corePoolSize,
                maxPoolSize,
                keepAliveTime,
                timeUnit,
                WorkQueueEnum.getQueue(this.workQueueEnum,this.workQueueSize),
                ThreadFactoryBuilder.create().setNamePrefix(poolName + "-").setDaemon(daemon).build(),
                rejectedEnum.getRejectedExecutionHandler(),
                poolName
        );
        if(BooleanUtil.isTrue(startAllCoreThread)){
            // prestartAllCoreThreads returns how many core threads it started, and that number is
            // logged.
            int prestartAllCoreThreads = ellaThreadPoolExecutor.prestartAllCoreThreads();
            log.info("预热线程数：" + prestartAllCoreThreads);
        }
        // 核心线程超时要求存活时长大于0
        if(BooleanUtil.isTrue(allowCoreThreadTimeOut)
                && ellaThreadPoolExecutor.getKeepAliveTime(TimeUnit.NANOSECONDS) > 0){
            ellaThreadPoolExecutor.allowCoreThreadTimeOut(true);
        }
        return ellaThreadPoolExecutor;
    }

    /**
     * 写入文件
     */
    public void save2File(){

        // Any exception in creating the folder or writing the file is swallowed, so the caller
        // never learns whether the save failed.
        File file = null;
        try {
            // The absolute path sits at the filesystem root and must match the path readFromFile
            // uses.
            file = new File("/ellaThread");
            if(!file.exists()){
                file.mkdirs();
            }
            FileWriter writer = new FileWriter(
                    "/ellaThread/" + poolName + ".json"
            );
            // Serializes the whole object, including the owner name and phone fields.
            writer.write(JSONUtil.toJsonStr(this));
        }catch (Exception e){
            return;
        }
    }

    /**
     * 从文件中获取参数：开启 enableReadFromFile 且 save2File 写过该池的文件时返回其内容，否则返回null
     */
    public static ThreadParameter readFromFile(String poolName){
        EllaThreadPoolProperties p = EllaThreadPoolProperties.getP();
        File file = new File("/ellaThread/" + poolName + ".json");
        // Returns null when the properties are not yet available, when reading from files is
        // switched off, or when no saved file exists.
        if (p == null || !p.isEnableReadFromFile() || !file.exists()) {
            return null;
        }
        return JSONUtil.toBean(FileUtil.readUtf8String(file), ThreadParameter.class);
    }
}
