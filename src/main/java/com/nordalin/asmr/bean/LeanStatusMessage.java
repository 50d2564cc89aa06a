/*
 * An AVObject subclass kept under the "StatusMessage" class name. Each accessor reads or writes
 * one key, and the message and reply keys are LeanVideoMessage's constants, so both classes store
 * their text under the same keys.
 */
package com.nordalin.asmr.bean;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * 动态的评论，与 LeanVideoMessage 同形
 */
@AVClassName("StatusMessage")
public class LeanStatusMessage extends AVObject {
    public static final String LIKE_COUNT = "likeCount";

    public int getLikeCount() {
        return getInt(LIKE_COUNT);
    }

    public void setLikeCount(int likeCount) {
        put(LIKE_COUNT, likeCount);
    }

    public String getMessage() {
        return getString(LeanVideoMessage.MESSAGE);
    }

    public void setMessage(String message) {
        put(LeanVideoMessage.MESSAGE, message);
    }

    public String getReplyMessage() {
        return getString(LeanVideoMessage.REPLY_MESSAGE);
    }

    public void setReplyMessage(String replyMessage) {
        put(LeanVideoMessage.REPLY_MESSAGE, replyMessage);
    }

    public void setUserList(LeanUser user) {
        // Puts the single given user, not a list, under the "userList" key.
        put("userList", user);
    }
}
