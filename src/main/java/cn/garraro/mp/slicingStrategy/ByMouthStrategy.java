/*
 * Appends getDate's month as six yyyyMM digits, so every day of a month shares one table.
 */
package cn.garraro.mp.slicingStrategy;

import java.text.SimpleDateFormat;

/**
 * 按月分表：基础表名_yyyyMM
 */
public class ByMouthStrategy extends AbstratStrategy {

    @Override
    public String returnTableName(String baseTable) {
        return baseTable + "_" + new SimpleDateFormat("yyyyMM").format(getDate());
    }
}
