/*
 * Appends getDate's day as eight yyyyMMdd digits; a fresh formatter per call keeps
 * SimpleDateFormat unshared between threads.
 */
package cn.garraro.mp.slicingStrategy;

import java.text.SimpleDateFormat;

/**
 * 按天分表：基础表名_yyyyMMdd
 */
public class ByDayStrategy extends AbstratStrategy {

    @Override
    public String returnTableName(String baseTable) {
        return baseTable + "_" + new SimpleDateFormat("yyyyMMdd").format(getDate());
    }
}
