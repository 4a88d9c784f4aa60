/*
 * Holds one pool notice with counts and state; Lombok generates accessors, equals, hashCode and
 * toString.
 */
package cn.garraro.thread.notice;

import cn.garraro.thread.PoolState;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.time.LocalDateTime;

import lombok.Data;

@Data
public class ThreadNoticeMsg {
    private String poolName;
    private String keyword = "线程";
    private String msgType;
    private PoolState poolState;
    private long excuteTime;
    private long rejectCount;
    private long rejectTotleCount;
    /**
     * Defaults to creation time; Jackson writes it with milliseconds.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss.SSS")
    private LocalDateTime recordTime = LocalDateTime.now();
    private String appName;
}
