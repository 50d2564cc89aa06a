/*
 * Event holding one boolean set by the constructor. Because setDynamicIsUpdate can overwrite it
 * later, the value read may differ from the one first passed in.
 */
package com.nordalin.asmr.event;

public class SendDynamicMessageEvent extends BaseEvent {
    private boolean dynamicIsUpdate;

    public SendDynamicMessageEvent(boolean dynamicIsUpdate) {
        this.dynamicIsUpdate = dynamicIsUpdate;
    }

    public boolean isDynamicIsUpdate() {
        return dynamicIsUpdate;
    }

    public void setDynamicIsUpdate(boolean dynamicIsUpdate) {
        this.dynamicIsUpdate = dynamicIsUpdate;
    }
}
