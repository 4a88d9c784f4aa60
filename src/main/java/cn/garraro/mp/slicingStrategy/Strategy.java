package cn.garraro.mp.slicingStrategy;

import cn.garraro.mp.TableNameUtil;

import java.util.Date;

/**
 * Names depend on getDate, which reads the date the caller set on this thread.
 */
public interface Strategy {
    /**
     * 根据 不同的策略 获取新表名
     */
    String returnTableName(String baseTable);

    /**
     * 进行表分割的具体方法 为了通用定义的入参
     *
     * @param tableNameBase 基础表名称
     * @param tableNameNew  上面的返回值（返回的是新表名）
     */
    void run(String tableNameBase, String tableNameNew);


    /*
        * 返回 TableNameUtil 中当前线程设置的时间，未设置时返回当前时间
     */
    default Date getDate() {
        return TableNameUtil.getInstance().get();
    }
}
