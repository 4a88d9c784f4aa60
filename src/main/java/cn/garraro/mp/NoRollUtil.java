package cn.garraro.mp;

public class NoRollUtil {

    private ThreadLocal<Boolean> threadLocal = new ThreadLocal<>();

    private final static NoRollUtil sInstance = new NoRollUtil();

    private NoRollUtil() {
        threadLocal = new ThreadLocal<>();
    }

    public static NoRollUtil getInstance() {
        return sInstance;
    }

    /**
     * Value stays bound to the calling thread until cleared.
     */
    public void set(Boolean qyeryDate) {
        threadLocal.set(qyeryDate);
    }

    public Boolean get() {
        Boolean date = threadLocal.get();
        // Unset or removed reads as false, so callers never get null.
        if (date == null) {
            return false;
        }
        return date;
    }

    public void clear() {
        threadLocal.remove();
    }


}
