/*
 * A read-only Gson target for one audio item: its fields are filled by name from the response json
 * and read back through getters, since there are no setters. The author object reuses
 * VideoRecommendBean.UserListBean.
 */
package com.nordalin.asmr.bean;

/**
 * 音频推荐 / 分类接口返回的一首音频（Gson），作者信息与 VideoRecommendBean 的 userList 同形
 */
public class MusicListBean {
    private String objectId;
    private String musicName;
    private String singerName;
    private String musicUrl;
    private String coverImageUrl;
    private int integral;
    private int typeTag;
    /**
     * Null when the json has no userList object.
     */
    private VideoRecommendBean.UserListBean userList;

    public String getObjectId() {
        return objectId;
    }

    public String getMusicName() {
        return musicName;
    }

    public String getSingerName() {
        return singerName;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public int getIntegral() {
        return integral;
    }

    public int getTypeTag() {
        return typeTag;
    }

    public VideoRecommendBean.UserListBean getUserList() {
        return userList;
    }
}
