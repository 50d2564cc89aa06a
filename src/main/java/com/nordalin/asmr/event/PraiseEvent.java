/*
 * Event carrying one boolean, fixed at construction and read back through isPraise.
 */
package com.nordalin.asmr.event;

/**
 * 描述：点赞按钮切换<br/>
 */

public class PraiseEvent extends BaseEvent {
    private boolean isPraise;

    public PraiseEvent(boolean isPraise) {
        this.isPraise = isPraise;
    }

    public boolean isPraise() {
        return isPraise;
    }
}
