/*
 * Keeps a per-thread Boolean flag behind one shared instance: set stores it for the calling
 * thread, get returns it or false when unset, and clear removes it.
 */
package cn.garraro.mp;

public class NoRollUtil {

    private ThreadLocal<Boolean> threadLocal = new ThreadLocal<>();

    private final static NoRollUtil sInstance = new NoRollUtil();

    private NoRollUtil() {
    }

    public static NoRollUtil getInstance() {
        return sInstance;
    }

    public void set(Boolean noRoll) {
        threadLocal.set(noRoll);
    }

    public Boolean get() {
        Boolean noRoll = threadLocal.get();
        if (noRoll == null) {
            return false;
        }
        return noRoll;
    }

    public void clear() {
        threadLocal.remove();
    }


}
