/*
 * Event holding one boolean, fixed at construction and returned by isSend.
 */
package com.nordalin.asmr.event;

public class SendPostEvent extends BaseEvent {
    private boolean isSend;

    public SendPostEvent(boolean isSend) {
        this.isSend = isSend;
    }

    public boolean isSend() {
        return isSend;
    }
}
