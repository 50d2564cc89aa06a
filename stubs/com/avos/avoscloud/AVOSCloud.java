// Part of the in-process replacement of the cloud store's SDK: set-up (keeps the context; nothing remote).
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {
    static Context applicationContext;

    public static void initialize(Context context, String applicationId, String clientKey) {
        applicationContext = context.getApplicationContext();
    }
}
