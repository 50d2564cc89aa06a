/*
 * Wraps a Circle post row. Title and content can be written, while the like count, play count and
 * liker avatars are read-only here.
 */
package com.nordalin.asmr.bean;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * 圈子里的帖子
 */
@AVClassName("Circle")
public class LeanCircle extends AVObject {

    public String getTitle() {
        return getString("title");
    }

    public void setTitle(String title) {
        put("title", title);
    }

    public String getContent() {
        return getString("content");
    }

    public void setContent(String content) {
        put("content", content);
    }

    /**
     * Counts are read as ints from their columns.
     */
    public int getLikeCount() {
        return getInt("likeCount");
    }

    public int getPlayAmount() {
        return getInt("playAmount");
    }

    /**
     * @return 点赞用户的头像地址，多个用逗号分隔
     */
    public String getUserHead() {
        return getString("userHead");
    }
}
