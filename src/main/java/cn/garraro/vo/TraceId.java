/*
 * Holds the current trace id in a TransmittableThreadLocal, whose value also reaches threads and
 * TTL-wrapped pool tasks started while it is set; Result reads it on construction.
 */
package cn.garraro.vo;

import com.alibaba.ttl.TransmittableThreadLocal;

public class TraceId {

    public final static String traceId = "traceId";

    public static TransmittableThreadLocal<String> logTraceID = new TransmittableThreadLocal<>();

    public static void set(String id) {
        logTraceID.set(id);
    }

    public static String get() {
        return logTraceID.get();
    }

    public static void clear() {
        logTraceID.remove();
    }
}
