/*
 * Plain data holder for one video list entry. It uses the same names as several LeanVideo keys,
 * but holds the cover image as a String and the uploader as a nested UserListBean. Setters store
 * values unchanged and getters return them. Nothing is fetched or validated, so fields stay null
 * or zero until set.
 */
package com.nordalin.asmr.bean;

public class VideoListBean {

    private String videoUrl;
    private int tagType;
    private int integral;
    private String objectId;
    /**
     * The cover image is held as a plain String here, whereas LeanVideo returns an AVFile for the
     * same key name.
     */
    private String coverImageFile;
    private int createdAt;
    private String singerName;
    /**
     * The nested uploader details stay null until setUserList is called, so code reading through
     * getUserList must handle that case.
     */
    private UserListBean userList;
    private String videoHTML;
    private String videoProfiles;
    private String videoName;

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getTagType() {
        return tagType;
    }

    public void setTagType(int tagType) {
        this.tagType = tagType;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getCoverImageFile() {
        return coverImageFile;
    }

    public void setCoverImageFile(String coverImageFile) {
        this.coverImageFile = coverImageFile;
    }

    public int getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(int createdAt) {
        this.createdAt = createdAt;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public UserListBean getUserList() {
        return userList;
    }

    public void setUserList(UserListBean userList) {
        this.userList = userList;
    }

    public String getVideoHTML() {
        return videoHTML;
    }

    public void setVideoHTML(String videoHTML) {
        this.videoHTML = videoHTML;
    }

    public String getVideoProfiles() {
        return videoProfiles;
    }

    public void setVideoProfiles(String videoProfiles) {
        this.videoProfiles = videoProfiles;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    /**
     * A static nested class, so it can be created without an enclosing VideoListBean. It is a
     * different type from VideoRecommendBean.UserListBean despite the same simple name, so code
     * that uses both must qualify which one it means.
     */
    public static class UserListBean {

        private String objectId;
        private String iName;
        private String headImageUrl;
        private String backgroundImageUrl;
        private int identify;

        public int getIdentify() {
            return identify;
        }

        public void setIdentify(int identify) {
            this.identify = identify;
        }

        public String getObjectId() {
            return objectId;
        }

        public void setObjectId(String objectId) {
            this.objectId = objectId;
        }

        /**
         * The accessors are getIName and setIName with a capital I, while LeanUser uses getiName
         * and setiName for its iName key.
         */
        public String getIName() {
            return iName;
        }

        public void setIName(String iName) {
            this.iName = iName;
        }

        public String getHeadImageUrl() {
            return headImageUrl;
        }

        public void setHeadImageUrl(String headImageUrl) {
            this.headImageUrl = headImageUrl;
        }

        public String getBackgroundImageUrl() {
            return backgroundImageUrl;
        }

        public void setBackgroundImageUrl(String backgroundImageUrl) {
            this.backgroundImageUrl = backgroundImageUrl;
        }
    }
}
