/*
 * Keeps a per-day counter in SharedPreferences under two caller-chosen keys: one holds the day as
 * a yyyy-MM-dd string, the other the count for that day. addTimes increments and stores, getTimes
 * only reads, and both treat a stored day other than today as a count of zero.
 */
package com.nordalin.asmr.utils;

import com.nordalin.asmr.common.MyApplication;

public class AnalyticUtils {

    /**
     * 根据时间日志sharepreference
     *
     * @param date sp中存放日期的key值
     * @param tag  sp中存放点击次数的key值
     * @return 点击次数
     */
    public static int addTimes(String date, String tag) {
        int times;
        String today = DateUtils.getNowTime("yyyy-MM-dd");
        // 获取保存的日期
        String saveDay = (String) SharePreferenceUtils.get(MyApplication.CONTEXT, date, "");
        // A stored day other than today, or none, restarts the count at 1 and stores today as the
        // new day. Example: count 3 stored for today gives 4; count 3 stored for an older day
        // gives 1.
        if (saveDay != "") {
            // 如果日期和今天的日期一样，则记录次数+1
            if (saveDay.equals(today)) {
                LogUtils.i("同一天次数加一");
                int time = (int) SharePreferenceUtils.get(MyApplication.CONTEXT, tag, 0);
                SharePreferenceUtils.put(MyApplication.CONTEXT, tag, time + 1);
                times = time + 1;
                LogUtils.i("get the same day times" + time);
            } else {
                // 如果保存的天数不一样则次数设为1
                LogUtils.i("没有保存过的值则加一天");
                SharePreferenceUtils.put(MyApplication.CONTEXT, date, today);
                SharePreferenceUtils.put(MyApplication.CONTEXT, tag, 1);
                times = 1;
            }
        } else {
            // 如果没有取到值则今天不一样
            LogUtils.i("没有保存过的值则加一天");
            SharePreferenceUtils.put(MyApplication.CONTEXT, date, today);
            SharePreferenceUtils.put(MyApplication.CONTEXT, tag, 1);
            times = 1;
        }
        return times;
    }


    /**
     * 根据时间解析sharepreference
     *
     * @param date sp中存放日期的key值
     * @param tag  sp中存放点击次数的key值
     * @return 点击次数
     */
    public static int getTimes(String date, String tag) {
        int times;
        String today = DateUtils.getNowTime("yyyy-MM-dd");
        // 获取保存的日期
        String saveDay = (String) SharePreferenceUtils.get(MyApplication.CONTEXT, date, "");
        // Reading never writes, so an old count stays stored until the next addTimes replaces it.
        if (saveDay != "") {
            // 如果日期和今天的日期一样，则读取保存的次数
            if (saveDay.equals(today)) {
                times = (int) SharePreferenceUtils.get(MyApplication.CONTEXT, tag, 0);
            } else {
                // 如果保存的天数不一样则次数为0
                times = 0;
            }
        } else {
            // 如果没有取到值则今天不一样
            times = 0;
        }
        return times;
    }


}
