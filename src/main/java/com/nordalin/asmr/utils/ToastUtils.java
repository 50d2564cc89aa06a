/*
 * Shows a toast with the given text and duration.
 */
package com.nordalin.asmr.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    /**
     * @param duration Toast.LENGTH_SHORT (0) 或 Toast.LENGTH_LONG
     */
    public static void TextToast(Context context, String text, int duration) {
        // Toast.makeText needs a thread with a Looper, normally the main thread.
        Toast.makeText(context, text, duration).show();
    }
}
