/*
 * Event carrying one int time value, fixed at construction, with no range check.
 */
package com.nordalin.asmr.event;

/**
 * 描述：定时器Event<br/>
 */

public class TimerEvent extends BaseEvent {
    private int time;

    public TimerEvent(int time) {
        this.time = time;
    }

    public int getTime() {
        return time;
    }
}
