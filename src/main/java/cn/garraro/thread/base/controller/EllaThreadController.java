/*
 * Exposes HTTP GET endpoints under /ella/thread that read and resize the executors ThreadPoolAdmin
 * keeps under pool names. Read endpoints take the name-to-executor map from ThreadPoolAdmin and
 * turn each executor into a state view through PoolState. Write endpoints pass a pool name and
 * sizes to ThreadUtils, then return the string map PoolState.getStr builds from the executor that
 * call hands back. The controller keeps no state of its own, so each request sees the pools as
 * they are at that moment.
 */
package cn.garraro.thread.base.controller;

import cn.garraro.thread.PoolState;
import cn.garraro.thread.ThreadParameter;
import cn.garraro.thread.ThreadPoolAdmin;
import cn.garraro.thread.ThreadUtils;
import cn.garraro.thread.executor.EllaThreadPoolExecutor;
import cn.garraro.vo.Result;
import cn.hutool.core.map.MapUtil;

import com.google.common.collect.Lists;

import io.swagger.annotations.Api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 多线程控制器
 * </P>
 *
 */
@RestController
@RequestMapping("/ella/thread")
@Api(tags = "线程信息")
public class EllaThreadController {


    @GetMapping("/count")
    public Result<Integer> count() {
        return Result.success(ThreadPoolAdmin.poolCount());
    }

    @GetMapping("/state")
    public Result<Map<String, HashMap<String, String>>> state() {
        Map<String, EllaThreadPoolExecutor> list = ThreadPoolAdmin.list();
        // A fresh concurrent map with initial capacity 16 is filled with one entry per pool name,
        // each holding the string view of that executor.
        Map<String, HashMap<String, String>> res = MapUtil.newConcurrentHashMap(16);
        for (Map.Entry<String, EllaThreadPoolExecutor> entry : list.entrySet()) {
            res.put(entry.getKey(), PoolState.getStr(entry.getValue()));
        }
        return Result.success(res);
    }

    @GetMapping("/list")
    public Result<List<PoolState>> list() {
        Map<String, EllaThreadPoolExecutor> list = ThreadPoolAdmin.list();
        List<PoolState> l = Lists.newArrayList();
        for (Map.Entry<String, EllaThreadPoolExecutor> entry : list.entrySet()) {
            String poolName = entry.getKey();
            // The pool name comes from the map key and is set on each state object, so entries in
            // the returned list can be told apart.
            PoolState poolState = PoolState.get(entry.getValue());
            poolState.setPoolName(poolName);
            l.add(poolState);
        }
        return Result.success(l);
    }

    @GetMapping("/getOne")
    public Result<HashMap<String, String>> getOne(String poolName) {
        // The pool name arrives as a query parameter, and the executor found for it goes straight
        // to PoolState.getStr.
        EllaThreadPoolExecutor data = ThreadPoolAdmin.get(poolName);
        return Result.success(PoolState.getStr(data));
    }

    @GetMapping("/change")
    public Result<HashMap<String, String>> change(@RequestBody ThreadParameter threadParameter) {
        EllaThreadPoolExecutor data = ThreadUtils.change(threadParameter);
        return Result.success(PoolState.getStr(data));
    }

    @GetMapping("/changes")
    public Result<HashMap<String, String>> change(String poolName, Integer corePoolSize, Integer maxPoolSize, Integer workQueueSize) {
        ThreadParameter threadParameter = new ThreadParameter();
        threadParameter.setPoolName(poolName);
        threadParameter.setMaxPoolSize(maxPoolSize);
        threadParameter.setWorkQueueSize(workQueueSize);
        threadParameter.setCorePoolSize(corePoolSize);
        EllaThreadPoolExecutor data = ThreadUtils.change(threadParameter);
        return Result.success(PoolState.getStr(data));
    }

    @GetMapping("/changeCorePoolSize")
    public Result<HashMap<String, String>> changeCorePoolSize(String poolName, int corePoolSize) {
        EllaThreadPoolExecutor data = ThreadUtils.changeCorePoolSize(poolName, corePoolSize);
        return Result.success(PoolState.getStr(data));
    }

    @GetMapping("/changeMaxPoolSize")
    public Result<HashMap<String, String>> changeMaxPoolSize(String poolName, int maxPoolSize) {
        EllaThreadPoolExecutor data = ThreadUtils.changeMaxPoolSize(poolName, maxPoolSize);
        return Result.success(PoolState.getStr(data));
    }

    @GetMapping("/changeWorkQueueSize")
    public Result<HashMap<String, String>> changeWorkQueueSize(String poolName, int workQueueSize) {
        EllaThreadPoolExecutor data = ThreadUtils.changeWorkQueueSize(poolName, workQueueSize);
        return Result.success(PoolState.getStr(data));
    }

    @GetMapping("/shutdown")
    public Result<?> shutdown(String poolName) {
        // The call only starts the shutdown, and the response is a bare success that carries no
        // pool state.
        ThreadUtils.shutdown(poolName);
        return Result.success();
    }

    @GetMapping("/shutdownNow")
    public Result<?> shutdownNow(String poolName) {
        ThreadUtils.shutdownNow(poolName);
        return Result.success();
    }
}
