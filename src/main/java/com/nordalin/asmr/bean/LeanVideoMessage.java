/*
 * Typed wrapper for the cloud class "VideoMessage" that reads and writes the message text, a reply
 * message and a like count through the key constants; the values live in the underlying AVObject.
 */
package com.nordalin.asmr.bean;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName("VideoMessage")
public class LeanVideoMessage extends AVObject {
    private String replyUserList;
    public static String LIKE_COUNT = "likeCount";
    public static String MESSAGE = "message";
    public static String REPLY_MESSAGE = "replyMessage";


    private String replyMessage;

    public static void setLikeCount(String likeCount) {
        LIKE_COUNT = likeCount;
    }

    public String getReplyMessage() {
        return getString(REPLY_MESSAGE);
    }

    public void setReplyMessage(String replyMessage) {
        put(REPLY_MESSAGE, replyMessage);
    }

    /**
     * Reads the like count under whatever key LIKE_COUNT holds at call time, because the static
     * setLikeCount can reassign that key for every instance.
     */
    public int getLikeCount() {
        return getInt(LIKE_COUNT);
    }

    public void setLikeCount(int likeCount) {
        put(LIKE_COUNT, likeCount);
    }

    public String getMessage() {
        return getString(MESSAGE);
    }

    public void setMessage(String message) {
        put(MESSAGE, message);
    }
}
