// Stand-in for GSYVideoPlayer's StandardVideoAllCallBack (video playback service) written for this app: the callback of StandardGSYVideoPlayer.
package com.shuyu.gsyvideoplayer.listener;

public interface StandardVideoAllCallBack extends VideoAllCallBack {
}
