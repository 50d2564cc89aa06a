// Stand-in for GSYVideoPlayer's VideoAllCallBack (video playback service) written for this app: what a player reports; objects[0] is the title.
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {

    void onPrepared(String url, Object... objects);

    // Never reported by the stand-in player: no video is played to its end.
    void onAutoComplete(String url, Object... objects);

    void onClickStartError(String url, Object... objects);

    void onQuitFullscreen(String url, Object... objects);

    // Never reported by the stand-in player: it has no small window.
    void onQuitSmallWidget(String url, Object... objects);
}
