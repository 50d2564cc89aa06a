/*
 * Static helpers that turn times into display text: a relative age for recent posts, mm:ss for
 * track lengths, a timestamp for file names, and a comparison with the current clock. All but
 * calculateMusicLength read the device clock.
 */
package com.nordalin.asmr.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * 评论、动态的显示时间：刚刚 / n分钟前 / n小时前 / 超过一天显示日期
     */
    public static String getShowTime(Date date) {
        // A date in the future gives a negative diff, which falls into the 刚刚 branch.
        long diff = System.currentTimeMillis() - date.getTime();
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            // Integer division truncates, so 119999 ms shows as 1分钟前, not 2.
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        }
        // A formatter is made per call, so no SimpleDateFormat, which is not thread-safe, is
        // shared; the default time zone applies.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
    }

    /**
     * 毫秒转成 mm:ss，例如 83000 → "01:23"
     */
    public static String calculateMusicLength(long ms) {
        // Leftover milliseconds are dropped, and minutes are not capped at 59: 3600000 ms gives
        // 3600 s and "60:00".
        long seconds = ms / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String getNowTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /**
     * 当前时间，用作文件名
     */
    public static String getNowTime() {
        return getNowTime("yyyyMMddHHmmss");
    }

    /**
     * @return 1 给定时间在现在之后，0 相同，-1 已过去
     */
    public static int compareDateWithNow(long millis) {
        return Long.compare(millis, System.currentTimeMillis());
    }
}
