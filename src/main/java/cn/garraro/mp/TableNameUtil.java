/*
 * Keeps a per-thread Date behind one shared instance, set and cleared by the calling thread and
 * read by Strategy.getDate through get.
 */
package cn.garraro.mp;

import java.util.Date;

public class TableNameUtil {

    private ThreadLocal<Date> threadLocal = new ThreadLocal<>();

    private final static TableNameUtil sInstance = new TableNameUtil();

    private TableNameUtil() {
    }

    public static TableNameUtil getInstance() {
        return sInstance;
    }

    public void set(Date qyeryDate) {
        threadLocal.set(qyeryDate);
    }

    public Date get() {
        Date date = threadLocal.get();
        if (date == null) {
            // Unset means now: a new current Date is built on each call, so callers never receive
            // null.
            return new Date();
        }
        return date;
    }

    public void clear() {
        threadLocal.remove();
    }


}
