/*
 * Posted by MusicService: 1 after playback starts, and 0 on pause, on a player error, or when no
 * track can be played.
 */
package com.nordalin.asmr.event;

/**
 * 播放按钮的旋转动画：1 开始旋转，0 停止
 */
public class MusicPlayAnimationEvent extends BaseEvent {
    private int tag;

    public MusicPlayAnimationEvent(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }
}
