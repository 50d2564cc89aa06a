/*
 * Posted by MusicService every second while its sleep timer runs, and posted with 0 when the timer
 * ends or is cancelled.
 */
package com.nordalin.asmr.event;

/**
 * 定时关闭的剩余时间（毫秒），0 表示没有定时
 */
public class MeFragmentReceiveTimerEvent extends BaseEvent {
    private long time;

    public MeFragmentReceiveTimerEvent(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
