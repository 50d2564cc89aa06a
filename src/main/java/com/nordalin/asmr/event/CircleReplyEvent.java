/*
 * Event pairing a LeanUser with a message string. The constructor sets both once and does not
 * check them, so either may be null.
 */
package com.nordalin.asmr.event;

import com.nordalin.asmr.bean.LeanUser;

public class CircleReplyEvent extends BaseEvent {
    private LeanUser replyUser;
    private String replyMessage;

    public CircleReplyEvent(LeanUser replyUser, String replyMessage) {
        this.replyUser = replyUser;
        this.replyMessage = replyMessage;
    }

    public LeanUser getReplyUser() {
        return replyUser;
    }

    public String getReplyMessage() {
        return replyMessage;
    }
}
