/*
 * Event carrying one boolean, set at construction and read back through isChanged.
 */
package com.nordalin.asmr.event;

public class ChangeInfoEvent extends BaseEvent {
    private boolean isChanged;

    public ChangeInfoEvent(boolean change) {
        isChanged = change;
    }

    public boolean isChanged() {
        return isChanged;
    }
}
