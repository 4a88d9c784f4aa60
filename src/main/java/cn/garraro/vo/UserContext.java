package cn.garraro.vo;

import com.alibaba.ttl.TransmittableThreadLocal;

/**
 * User info
 */
public class UserContext {

    /**
     * User info Context Holder
     */
    public static TransmittableThreadLocal<Operator> userContextHolder = new TransmittableThreadLocal<>();

    /**
     * set user info
     */
    public static void set(Operator user) {
        // Stored per thread and passed to child threads by TransmittableThreadLocal. Call clear()
        // when the request ends so pooled threads don't keep it.
        userContextHolder.set(user);
    }

    /**
     * get user info
     */
    public static Operator get() {
        return userContextHolder.get();
    }

    /**
     * clear user info
     */
    public static void clear() {
        userContextHolder.remove();
    }
}
