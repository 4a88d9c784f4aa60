/*
 * Appends getDate's year as four yyyy digits, so one table holds a whole calendar year.
 */
package cn.garraro.mp.slicingStrategy;

import java.text.SimpleDateFormat;

/**
 * 按年分表：基础表名_yyyy
 */
public class ByYearStrategy extends AbstratStrategy {

    @Override
    public String returnTableName(String baseTable) {
        return baseTable + "_" + new SimpleDateFormat("yyyy").format(getDate());
    }
}
