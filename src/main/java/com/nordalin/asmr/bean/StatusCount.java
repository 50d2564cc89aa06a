/*
 * Plain holder that pairs a like count and a message count with a string id. The setters store
 * values as given, with no checks, so the counts can be negative or zero.
 */
package com.nordalin.asmr.bean;

public class StatusCount {
    private int likeCount;
    private int messageCount;
    private String statusCountId;

    public String getStatusCountId() {
        return statusCountId;
    }

    public void setStatusCountId(String statusCountId) {
        this.statusCountId = statusCountId;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }
}
