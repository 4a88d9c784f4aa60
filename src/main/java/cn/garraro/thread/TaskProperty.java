package cn.garraro.thread;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 线程池中正在执行的任务信息
 */
@Data
@AllArgsConstructor
public class TaskProperty {

    /**
     * 任务名称
     */
    private String taskName;

    /**
     * 开始时间 毫秒
     */
    private Long startTime;
}
