/*
 * Event holding a message count. Unlike most events in this package it is mutable: setMessageCount
 * can overwrite the count after construction.
 */
package com.nordalin.asmr.event;

public class MessageCountEvent extends BaseEvent {
    private int messageCount;

    public MessageCountEvent(int messageCount) {
        this.messageCount = messageCount;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }
}
