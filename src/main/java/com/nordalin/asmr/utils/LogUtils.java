/*
 * Writes info-level logs under the one tag asmr.
 */
package com.nordalin.asmr.utils;

import android.util.Log;

/**
 * 日志工具：所有日志统一用一个 tag 输出
 */
public class LogUtils {
    private static final String TAG = "asmr";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
