/*
 * Carries a per-thread flag that switches SQL printing off; noPrint sets it for the calling thread
 * through the shared instance.
 */
package cn.garraro.util;

import cn.hutool.core.util.BooleanUtil;

/**
 * sql打印工具
 */
public class SqlPrinterUtil {

    private static final SqlPrinterUtil sInstance = new SqlPrinterUtil();

    private ThreadLocal<Boolean> threadLocal = new ThreadLocal<>();

    private SqlPrinterUtil() {

    }

    public static SqlPrinterUtil getInstance() {
        return sInstance;
    }

    public static void noPrint(){
        getInstance().set(true);
    }

    public void set(Boolean noPrint) {
        threadLocal.set(noPrint);
    }

    /**
     * return default is false
     */
    public Boolean get() {
        // Unlike HitCache, reading leaves the flag in place, so it stays set on that thread until
        // clear() is called, including for later work run on a pooled thread.
        return BooleanUtil.isTrue(threadLocal.get());
    }

    public void clear() {
        threadLocal.remove();
    }
}
