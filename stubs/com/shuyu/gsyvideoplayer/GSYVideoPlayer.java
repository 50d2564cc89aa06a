// Stand-in for GSYVideoPlayer's base player (video playback service) written for this app: keeps the video set up and its playing state, one player playing at a time; no video is decoded.
package com.shuyu.gsyvideoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

public abstract class GSYVideoPlayer extends FrameLayout {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static GSYVideoPlayer current;

    protected String url;
    protected String title;
    protected VideoAllCallBack callBack;
    protected boolean playing;

    public GSYVideoPlayer(Context context) {
        super(context);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        this.url = url;
        this.title = title;
        playing = false;
        onStateChanged();
        return true;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Starts the video set up; onPrepared follows on the main thread. Without a URL nothing can be prepared.
     */
    public void startPlayLogic() {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (current != null && current != this) {
            current.release();
        }
        current = this;
        playing = true;
        onStateChanged();
        final String preparedUrl = url;
        MAIN.post(() -> {
            if (callBack != null && playing && preparedUrl.equals(url)) {
                callBack.onPrepared(url, title);
            }
        });
    }

    public void onVideoPause() {
        playing = false;
        onStateChanged();
    }

    public void release() {
        playing = false;
        onStateChanged();
        if (current == this) {
            current = null;
        }
    }

    public static void releaseAllVideos() {
        if (current != null) {
            current.release();
        }
    }

    protected void onStateChanged() {
    }
}
