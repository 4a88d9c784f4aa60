package cn.garraro.config;

import cn.garraro.util.SqlPrinterUtil;
import cn.garraro.vo.TraceId;

import com.alibaba.fastjson.JSONObject;
import com.p6spy.engine.spy.appender.MessageFormattingStrategy;

import lombok.extern.slf4j.Slf4j;

/**
 * p6spy formatter that writes each statement through this class's SLF4J logger as one JSON line.
 */
@Slf4j
public class MyMessageFormattingStrategy implements MessageFormattingStrategy {
    /*
     * * @param connectionId connection id number
     * 
     * @param now current time expressed in milliseconds
     * 
     * @param elapsed time elapsed for statement execution in milliseconds
     * 
     * @param category preparation of statements produces, executes, commits, rollbacks, etc.
     * 
     * @param prepared - SQL statement with placehoders in-lined
     * 
     * @param sql - SQL statement with actual values in-lined
     * 
     * @param url - the connection string for the statement being executed
     */
    @Override
    public String formatMessage(int connectionId, String now, long elapsed, String category, String prepared,
            String sql, String url) {
        // 排除心跳SQL不打印，以及当前线程调用过 SqlPrinterUtil.noPrint() 的SQL
        if (!"select 1".equals(sql) && !SqlPrinterUtil.getInstance().get()) {
            // Only the exact lowercase text select 1 is skipped; other spellings are still logged.
            JSONObject o = new JSONObject();
            o.put("excuteTime", now);
            o.put("takeTime", elapsed);
            o.put("sql", sql);
            // The trace id links each statement to the request that ran it.
            o.put("requestId", TraceId.get());
            log.info("\n" + JSONObject.toJSONString(o));
        }
        // An empty string gives p6spy's own appender nothing to print, so output appears only in
        // the log.
        return "";
    }
}
