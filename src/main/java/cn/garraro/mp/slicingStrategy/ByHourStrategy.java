/*
 * Appends getDate's hour as ten yyyyMMddHH digits on the 24-hour clock, so each hour gets its own
 * table.
 */
package cn.garraro.mp.slicingStrategy;

import java.text.SimpleDateFormat;

/**
 * 按小时分表：基础表名_yyyyMMddHH
 */
public class ByHourStrategy extends AbstratStrategy {

    @Override
    public String returnTableName(String baseTable) {
        return baseTable + "_" + new SimpleDateFormat("yyyyMMddHH").format(getDate());
    }
}
