/*
 * Wraps a Danmu row. It shares the like-count and reply keys with LeanVideoMessage, but keeps its
 * text in its own column.
 */
package com.nordalin.asmr.bean;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * 音频的评论（弹幕），与 LeanVideoMessage 同形，评论内容存在 messageDanmuM
 */
@AVClassName("Danmu")
public class LeanDanmu extends AVObject {

    public int getLikeCount() {
        return getInt(LeanVideoMessage.LIKE_COUNT);
    }

    public void setLikeCount(int likeCount) {
        put(LeanVideoMessage.LIKE_COUNT, likeCount);
    }

    public String getMessageDanmuM() {
        // This is the only key not taken from LeanVideoMessage.
        return getString("messageDanmuM");
    }

    public void setMessageDanmuM(String message) {
        put("messageDanmuM", message);
    }

    public String getReplyMessage() {
        return getString(LeanVideoMessage.REPLY_MESSAGE);
    }

    public void setReplyMessage(String replyMessage) {
        put(LeanVideoMessage.REPLY_MESSAGE, replyMessage);
    }
}
