// Stand-in for Bugly's Beta (upgrade service) written for this app: no upgrade service can be reached, so the check always finds no newer version.
package com.tencent.bugly.beta;

import android.content.Context;
import android.widget.Toast;

public class Beta {

    public static void checkUpgrade() {
        Toast.makeText(application(), "未发现新版本", Toast.LENGTH_SHORT).show();
    }

    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
