// Part of the in-process replacement of the cloud store's SDK: plain stand-in of its analytics service (records nothing).
package com.avos.avoscloud;

import android.content.Context;

public class AVAnalytics {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void enableCrashReport(Context context, boolean enable) {
    }
}
