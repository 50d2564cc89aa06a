package com.nordalin.asmr.event;

/**
 * 控制音乐播放：0 暂停，1 继续，2 下一首，3 上一首
 */
public class MusicControlEvent extends BaseEvent {
    private int tag;

    public MusicControlEvent(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }
}
