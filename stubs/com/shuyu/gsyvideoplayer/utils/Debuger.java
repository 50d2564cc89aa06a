// Stand-in for GSYVideoPlayer's Debuger (video playback service) written for this app: a debug log line.
package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

public class Debuger {

    public static void printfLog(String log) {
        Log.d("GSYVideoPlayer", log);
    }
}
