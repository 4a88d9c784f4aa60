/*
 * Holds a per-thread hit flag behind one shared instance. get reads the flag and then clears it,
 * so each set is seen only once, and an unset or null flag reads as false.
 */
package cn.garraro.util;

import cn.hutool.core.util.BooleanUtil;

public class HitCache {

    private static final HitCache sInstance = new HitCache();

    private ThreadLocal<Boolean> threadLocal = new ThreadLocal<>();

    private HitCache() {

    }

    public static HitCache getInstance() {
        return sInstance;
    }

    public void set(Boolean hit) {
        threadLocal.set(hit);
    }

    public void clear() {
        threadLocal.remove();
    }

    /**
     * return default is false
     */
    public Boolean get() {
        boolean result = BooleanUtil.isTrue(threadLocal.get());
        clear();
        return result;
    }
}
