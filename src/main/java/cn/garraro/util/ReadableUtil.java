/*
 * Splits a millisecond count into days, hours, minutes and whole seconds, either as text or as an
 * array. Leftover milliseconds are dropped, and a null argument throws when it is unboxed.
 */
package cn.garraro.util;

import cn.hutool.core.util.StrUtil;

public class ReadableUtil {

    /**
     * 获得易读的时间
     */
    public static String milliSecond(Long mss) {
        // 毫秒数
        long days = mss / (1000 * 60 * 60 * 24);
        // Each unit is the remainder left by the larger unit, divided by this unit: 90,061,001 ms
        // gives 1 day, and the remaining 3,661,001 ms gives 1 hour, 1 minute and 1 second.
        long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (mss % (1000 * 60)) / 1000;
        StringBuilder builder = StrUtil.builder();
        // Zero units are skipped, so anything under 1000 ms yields an empty string, and non-empty
        // text ends with a space.
        if (days != 0) {
            builder.append(days).append(" 天 ");
        }
        if (hours != 0) {
            builder.append(hours).append(" 小时 ");
        }
        if (minutes != 0) {
            builder.append(minutes).append(" 分钟 ");
        }
        if (seconds != 0) {
            builder.append(seconds).append(" 秒 ");
        }
        return builder.toString();
    }

    /**
     * 获得易读的时间
     */
    public static Long[] time(Long mss) {
        // 毫秒数
        long days = mss / (1000 * 60 * 60 * 24);
        long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (mss % (1000 * 60)) / 1000;
        // Unlike milliSecond, zero units are kept, always in the order days, hours, minutes,
        // seconds.
        return new Long[]{days, hours, minutes, seconds};
    }

}
