package cn.garraro.mp.util;

import java.util.HashMap;
import java.util.Map;

public class RuleUtil {
    /**
     * Builds a fresh mutable map from slicing keys to fully qualified strategy class names, one
     * entry each for YEAR, MOUTH, DAY and HOUR, so each caller gets its own copy.
     */
    public static Map<String, String> getRule() {
        Map<String, String> strategies = new HashMap<>();
        strategies.put("YEAR", "cn.garraro.mp.slicingStrategy.ByYearStrategy");
        strategies.put("MOUTH", "cn.garraro.mp.slicingStrategy.ByMouthStrategy");
        strategies.put("DAY", "cn.garraro.mp.slicingStrategy.ByDayStrategy");
        strategies.put("HOUR", "cn.garraro.mp.slicingStrategy.ByHourStrategy");
        return strategies;
    }
}
