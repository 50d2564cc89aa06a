/*
 * Wraps a CircleMessage row and reuses LeanVideoMessage's key constants, so comments on circles
 * and on videos use the same column names.
 */
package com.nordalin.asmr.bean;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * 圈子帖子的评论，与 LeanVideoMessage 同形
 */
@AVClassName("CircleMessage")
public class LeanCircleMessage extends AVObject {

    public int getLikeCount() {
        // Renaming a key in LeanVideoMessage also renames it here.
        return getInt(LeanVideoMessage.LIKE_COUNT);
    }

    public void setLikeCount(int likeCount) {
        put(LeanVideoMessage.LIKE_COUNT, likeCount);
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
}
