/*
 * Keeps a static registry, keyed by pool name, of each executor and the parameters it was
 * registered with, in two concurrent maps. register fills both maps together, and the lookup
 * methods read from them.
 */
package cn.garraro.thread;

import cn.garraro.thread.executor.EllaThreadPoolExecutor;
import cn.hutool.core.map.MapUtil;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThreadPoolAdmin {

    private static final Logger log = LoggerFactory.getLogger(ThreadPoolAdmin.class);

    private static Map<String, EllaThreadPoolExecutor> pool = MapUtil.newConcurrentHashMap();

    private static Map<String,ThreadParameter> poolParameter = MapUtil.newConcurrentHashMap();

    public static void register(String poolName, EllaThreadPoolExecutor threadPoolExecutor,ThreadParameter parameter) {
        // Registering an existing name replaces the earlier executor and parameters, so the logged
        // count is the number of distinct names.
        pool.put(poolName, threadPoolExecutor);
        poolParameter.put(poolName,parameter);
        log.info(
                "成功创建一个新的线程池：【{}】，现有池数：{}个",
                poolName,
                pool.size()
        );
    }

    public static Map<String, EllaThreadPoolExecutor> list() {
        // Returns the live map itself, so a caller's changes show up in the registry.
        return pool;
    }

    public static int poolCount() {
        return pool.size();
    }

    public static EllaThreadPoolExecutor get(String poolName) {
        // Returns null for an unknown name.
        return pool.get(poolName);
    }

    /**
     * 获取线程池登记时的参数
     */
    public static ThreadParameter getParameter(String poolName) {
        return poolParameter.get(poolName);
    }

}
