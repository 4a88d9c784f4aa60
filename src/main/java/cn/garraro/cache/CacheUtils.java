/*
 * Keeps a process-wide, in-memory key/value cache in which each entry stores its value, an
 * absolute expiry time in milliseconds and a hit counter. The set overloads put entries in the
 * shared map, and the readers return them. Expired entries are removed in two ways: lazily, when
 * get, getSynchronization, getHits or getTtl reads them, and by a timer task that sweeps the whole
 * map once a minute. An expiry of zero or less means the entry never expires.
 */
package cn.garraro.cache;

import cn.hutool.core.thread.ThreadUtil;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheUtils {
    private static final Logger log = LoggerFactory.getLogger(CacheUtils.class);
    //缓存实体
    public static Map<String, CacheData> cache = new ConcurrentHashMap<>();
    /**
     * 清理缓存Task
     */
    static {
        //清理缓存
        Timer timer = new Timer("cache-clear-timer");
        // The first sweep runs at once, and later sweeps run every 60000 ms on the timer's own
        // thread, alongside callers.
        timer.schedule(new ClearTimerTask(cache), 0, 1000 * 60);
    }



    /**
     * 获取缓存数量
     *
     * @return
     */
    public static int getCacheSize() {
        return cache.size();
    }

    /**
     * 插入缓存 默认有效期为12个小时
     *
     * @param key
     * @param t
     */
    public static <T> void set(String key, T t) {
        // 12 * 60 * 60 * 1000 = 43,200,000 ms, which fits in an int before it is widened to long.
        cache.put(key, new CacheData<T>(t, 12 * 60 * 60 * 1000));// 默认缓存12小时有效期
    }

    /**
     * 插入缓存
     *
     * @param key
     * @param t
     * @param expire - 有效期
     */
    public static <T> void set(String key, T t, long expire) {
        cache.put(key, new CacheData<T>(t, expire));
    }

    /**
     * 插入缓存
     *
     * @param key
     * @param t        数据对象
     * @param expire   - 有效期
     * @param timeUnit 有效期的时间单位
     */
    public static <T> void set(String key, T t, long expire, TimeUnit timeUnit) {
        // The expiry is turned into milliseconds here. For example, 5 with MINUTES stores 300000
        // ms.
        cache.put(key, new CacheData<T>(t, timeUnit.toMillis(expire)));
    }


    /**
     * 获取缓存数据
     *
     * @param key
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(String key) {
        CacheData<T> data = cache.get(key);
        if (null == data) {
            return null;
        }

        // Removing the entry on read means an expired value can never be returned, even if the
        // timer has not swept yet.
        if (data.isExpire()) {
            remove(key);
            return null;
        }

        data.addHits();
        return (T) data.getData();

    }

    /**
     * get 不存在或过期自动执行回调方法续期数据
     *
     * @param key
     * @param task
     * @param expire
     * @param timeUnit
     * @param <T>
     * @return
     */
    public static <T> T get(String key, Callable<T> task, long expire, TimeUnit timeUnit) {
        try {
            CacheData<T> data = cache.get(key);
            if (null != data && !data.isExpire()) {
                data.addHits();
                return (T) data.getData();
            }
            // The task runs on a pool thread, but get() blocks the caller until it finishes. Two
            // callers that miss the same key can each run the task. If the task fails or is
            // interrupted, the exception is caught, null is returned and nothing is cached.
            Future<T> execAsync = ThreadUtil.execAsync(task);
            T x = execAsync.get();
            set(key, x, expire, timeUnit);
            return x;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取缓存数据(同步)
     *
     * @param key
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T getSynchronization(String key) {
        // This locks on the CacheUtils class, so it only waits on other static synchronized
        // methods. It does not wait on writers, which go straight to the concurrent map.
        CacheData<T> data = cache.get(key);
        if (null == data) {
            return null;
        }

        if (data.isExpire()) {
            remove(key);
            return null;
        }

        data.addHits();
        return (T) data.getData();

    }

    /**
     * 获取缓存命中
     *
     * @param key
     */
    public static <T> int getHits(String key) {
        CacheData<T> data = cache.get(key);
        if (null == data) {
            return 0;
        }

        // A missing or expired key returns 0, the same as a live entry that has never been read.
        if (data.isExpire()) {
            remove(key);
            return 0;
        }

        return data.getHits();

    }

    /**
     * 获取缓存剩余有效期
     *
     * @param key
     * @return 剩余毫秒数；不存在或已过期为 0，永不过期为 -1
     */
    public static <T> long getTtl(String key) {
        CacheData<T> data = cache.get(key);
        if (null == data) {
            return 0;
        }

        if (data.isExpire()) {
            remove(key);
            return 0;
        }

        // For example, an entry set with 5000 ms and read 2000 ms later reports about 3000.
        return data.getTtl();
    }

    /**
     * 获取缓存实体
     *
     * @return
     */
    @SuppressWarnings("rawtypes")
    public static <T> Map<String, CacheData> get() {
        // This returns the live map, not a copy, so changes made through it change the cache
        // itself.
        return CacheUtils.cache;
    }


    /**
     * 判断key是否存在
     *
     * @param key
     * @return
     */
    public static Boolean hasKey(String key) {
        // Unlike get, this check does not remove an expired entry. The entry stays until a read or
        // the timer sweep removes it.
        CacheData<?> data = cache.get(key);
        // 与 get 一致：已过期的数据视为不存在
        return data != null && !data.isExpire();
    }

    /**
     * 根据key删除缓存
     *
     * @param key
     */
    public static void remove(String key) {
        CacheUtils.cache.remove(key);
    }

    /**
     * 清空所有缓存
     */
    public static void removeAll() {
        log.info("cache clear");
        CacheUtils.cache.clear();
    }

    /**
     * 根据 *key * 删除缓存
     *
     * @param keyLike key 中包含的内容
     * @param exa
     */
    public static void removeAllByKeyLike(String keyLike, String exa) {
        // 获取所有的key
        Set<String> keys = cache.keySet();
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // This is a plain substring match, so keyLike "user" matches both "user:1" and
            // "olduser".
            if (key.contains(keyLike)) {
                remove(key);
                iterator.remove();
            }
        }
    }

    /**
     * 缓存实体对象
     * 用于缓存Key， Data， 设置有效期， 具体数据命中率
     */
    private static class CacheData<T> {

        //缓存数据
        private T data;
        //过期时间
        private long expireTime;
        //命中次数
        private volatile int hits;

        public CacheData(T t, long expire) {
            this.data = t;
            //有效期小于等于0时永不过期
            if (expire <= 0) {
                // 0 is the sentinel for "never expires", which isExpire, getTtl and the sweep all
                // check.
                this.expireTime = 0;
            } else {
                this.expireTime = Calendar.getInstance().getTimeInMillis() + expire;
            }
        }

        public boolean isExpire() {
            if (this.expireTime <= 0) {
                return false;
            }
            // An entry counts as expired from the millisecond its expiry time is reached.
            if (this.expireTime > Calendar.getInstance().getTimeInMillis()) {
                return false;
            }
            return true;
        }

        public long getTtl() {
            // 永不过期返回 -1
            if (this.expireTime <= 0) {
                return -1;
            }
            return this.expireTime - Calendar.getInstance().getTimeInMillis();
        }

        public T getData() {
            return this.data;
        }

        public int getHits() {
            return this.hits;
        }

        /**
         * Synchronizing stops concurrent readers from losing increments. The field is volatile, so
         * getHits sees the latest count.
         */
        public synchronized void addHits() {
            hits++;
        }

    }


    /**
     * Timer 循环定时任务
     */
    private static class ClearTimerTask extends TimerTask {
        Map<String, CacheData> cache;

        public ClearTimerTask(Map<String, CacheData> cache) {
            this.cache = cache;
        }

        @Override
        public void run() {
            Set<String> keys = cache.keySet();
            // The ConcurrentHashMap key set may be iterated while entries are being removed, so
            // the sweep does not throw when other threads change the map.
            for (String key : keys) {
                //数据有效期小于等于0的永久不会过期
                CacheData<?> data = cache.get(key);
                // 迭代与读取之间可能已被其他线程删除
                if (data == null || data.expireTime <= 0) {
                    continue;
                }
                // This applies the same test as isExpire and removes only entries whose expiry
                // time has passed.
                if (data.expireTime > Calendar.getInstance().getTimeInMillis()) {
                    continue;
                }
                CacheUtils.remove(key);
            }
        }
    }




}
