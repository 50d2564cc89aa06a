package com.nordalin.asmr.bean;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * 回复通知：userList 为收到回复的用户，replyUserList 为回复者，see 为 0 表示未读
 */
@AVClassName("Reply")
public class LeanReply extends AVObject {

    /**
     * @return 0 动态，1 音频，2 视频，3 圈子
     */
    public int getType() {
        return getInt("type");
    }

    public String getMessage() {
        return getString("message");
    }
}
