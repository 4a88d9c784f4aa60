/*
 * Implements the MyBatis Cache contract by passing reads, writes and removals to CacheUtils under
 * string keys. The constructor reads lifetime and logging settings once from the static
 * EasyMybatisPlusProperties instance, so that instance must exist before any cache is built.
 * Writes get a random lifetime inside the configured range. Reads count requests and hits and flag
 * hits through HitCache.
 */
package cn.garraro.cache;

import cn.garraro.config.EasyMybatisPlusProperties;
import cn.garraro.util.HitCache;
import cn.hutool.core.util.RandomUtil;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.cache.Cache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MybatisCache implements Cache {

    private static final Logger log = LoggerFactory.getLogger(MybatisCache.class);

    /**
     * Both bounds stay null when no lifetime is configured, and putObject then stores nothing.
     */
    private Long minTime;// 最小超时时间
    private Long maxTime;// 最大超时时间
    private boolean cachePrint;
    private final ReadWriteLock readWriteLock = new ReentrantReadWriteLock(true);

    // mybatis内部缓存id
    private String id;

    /**
     * Plain int counters with no synchronization; getHitRatio divides hits by requests.
     */
    protected int requests = 0;
    protected int hits = 0;

    public MybatisCache(final String id) {
        if (id == null) {
            throw new IllegalArgumentException("Cache instances require an ID");
        }
        // 存活时间与是否打印取自 EasyMybatisPlusProperties：cacheLiveTime 为 "200000" 或 "1000-30000"(ms)，为空则关闭缓存
        EasyMybatisPlusProperties p = EasyMybatisPlusProperties.getP();
        // A null setting counts as false.
        this.cachePrint = Boolean.TRUE.equals(p.getCachePrint());
        if (StringUtils.isNotBlank(p.getCacheLiveTime())) {
            String[] liveTime = p.getCacheLiveTime().split("-");
            this.minTime = Long.valueOf(liveTime[0].trim());
            this.maxTime = Long.valueOf(liveTime[liveTime.length - 1].trim());
        }

        if (cachePrint) {
            log.debug(id + "缓存初始化成功");
        }
        this.id = id;
    }

    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public void putObject(Object key, Object value) {
        // 缓存已关闭
        if (maxTime == null) {
            return;
        }
        // ObjectUtils.isEmpty treats null, empty strings, arrays, collections and maps as empty.
        if (!ObjectUtils.isEmpty(value)) {
            // A random lifetime between minTime and maxTime ms (both included) keeps entries
            // written together from expiring at the same moment.
            CacheUtils.set(key.toString(), value, RandomUtil.randomLong(minTime, maxTime, true, true));
            if (this.cachePrint) {
                log.debug("put cache success, cache size:" + getSize());
            }
        } else {
            // Empty results still get cached, but always for a fixed 30000 ms, whatever the
            // configured range.
            CacheUtils.set(key.toString(), value, 30000L);
        }
    }

    @Override
    public Object getObject(Object key) {
        try {
            // A null key returns before the counter, so it does not count as a request.
            if (key == null) {
                return null;
            }
            requests++;
            Object object = null;
            try {
                object = CacheUtils.get(key.toString());
            } catch (Exception e) {
                if (this.cachePrint) {
                    log.debug("[" + getId() + "]: 缓存读取异常", e);
                }
            }
            if (object != null) {
                this.hits++;
                // 标记本次查询命中缓存
                HitCache.getInstance().set(true);
                if (this.cachePrint) {
                    log.debug("Cache Hit Ratio [" + getId() + "]: " + getHitRatio());
                }
                return object;
            } else {
                if (this.cachePrint) {
                    log.debug("[" + getId() + "]: 缓存未命中");
                }
                return null;
            }
        } catch (Exception e) {
            // 读取缓存出错时返回null，不影响业务主流程
            log.error("[" + getId() + "]: 读取缓存出错 ", e);
            return null;
        }
    }

    @Override
    public Object removeObject(Object key) {
        // Always returns null rather than the removed value.
        if (key != null) {
            CacheUtils.remove(key.toString());
        }
        return null;
    }

    public void clear() {
        if (this.cachePrint) {
            log.debug("清理缓存:" + this.id);
        }
        // 只清理本缓存的数据：key 中的语句 id 以本缓存 id（mapper 命名空间）开头
        CacheUtils.removeAllByKeyLike(this.id + ".", this.getClass().getName());
    }

    @Override
    public int getSize() {
        // CacheUtils.getCacheSize receives no cache id, so the size is not limited to this
        // namespace.
        int cacheSize = CacheUtils.getCacheSize();
        if (this.cachePrint) {
            log.debug("缓存大小：" + cacheSize);
        }
        return cacheSize;
    }

    @Override
    public ReadWriteLock getReadWriteLock() {
        // A fair lock, so waiting threads get it roughly in arrival order; nothing in this class
        // locks it itself.
        return readWriteLock;
    }

    /**
     * Only called after a hit, so requests is at least 1; for example 3 hits over 4 requests gives
     * 0.75.
     */
    private double getHitRatio() {
        return (double) this.hits / this.requests;
    }

}
