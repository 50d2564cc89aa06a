// Stand-in for GSYVideoPlayer's OrientationUtils (video playback service) written for this app: turns the screen between portrait and landscape on request.
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.shuyu.gsyvideoplayer.GSYVideoPlayer;

public class OrientationUtils {

    private final Activity activity;
    private boolean landscape;

    public OrientationUtils(Activity activity, GSYVideoPlayer player) {
        this.activity = activity;
    }

    public void resolveByClick() {
        landscape = !landscape;
        activity.setRequestedOrientation(landscape
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void backToProtVideo() {
        if (landscape) {
            resolveByClick();
        }
    }

    /**
     * Turning with the device sensor is not followed here, so there is nothing to switch.
     */
    public void setEnable(boolean enable) {
    }

    /**
     * Stops following the device sensor; as nothing follows it here, there is nothing to stop.
     */
    public void releaseListener() {
    }
}
