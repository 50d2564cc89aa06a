/*
 * Event carrying one boolean, fixed at construction, which isEnableScroll returns unchanged.
 */
package com.nordalin.asmr.event;

public class GameScrollEvent extends BaseEvent {
    private boolean enableScroll;

    public GameScrollEvent(boolean enableScroll) {
        this.enableScroll = enableScroll;
    }

    public boolean isEnableScroll() {
        return enableScroll;
    }
}
