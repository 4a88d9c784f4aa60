/*
 * A Lombok data holder for one operation log entry, built through its builder or constructors.
 */
package cn.garraro.log;

import cn.garraro.vo.Operator;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class SystemLog {

    private String content;
    private Operator operator;
    private String bizNo; // 业务号
    private Date logTime;
    /**
     * The logging aspect fills this in as milliseconds.
     */
    private long excuteTime; // 执行时间
}
