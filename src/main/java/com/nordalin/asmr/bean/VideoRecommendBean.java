/*
 * Plain data holder for one recommended video. It carries the LeanVideo field names plus
 * categoryTag, likeCount and type, with the cover image as a String and the uploader as a nested
 * UserListBean. Every accessor simply stores or returns its field. No value is derived, checked or
 * fetched, so unset fields stay null or zero.
 */
package com.nordalin.asmr.bean;

public class VideoRecommendBean {

    /**
     * categoryTag is a String and is separate from the int typeTag and type fields below.
     */
    private String categoryTag;
    private String objectId;
    /**
     * The counters (likeCount, playAmount, review and score) are plain ints, and their setters
     * enforce no bounds.
     */
    private int likeCount;
    private int playAmount;
    private int integral;
    private int score;
    private int typeTag;
    private String coverImageFile;
    private int createdAt;
    private int type;
    private String singerName;
    private int review;
    /**
     * Stays null until setUserList is called.
     */
    private UserListBean userList;
    private String videoHTML;
    private String videoUrl;
    private String videoProfiles;
    private String videoName;

    public String getCategoryTag() {
        return categoryTag;
    }

    public void setCategoryTag(String categoryTag) {
        this.categoryTag = categoryTag;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getPlayAmount() {
        return playAmount;
    }

    public void setPlayAmount(int playAmount) {
        this.playAmount = playAmount;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getTypeTag() {
        return typeTag;
    }

    public void setTypeTag(int typeTag) {
        this.typeTag = typeTag;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public int getReview() {
        return review;
    }

    public void setReview(int review) {
        this.review = review;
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

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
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
     * A static nested class, separate from VideoListBean.UserListBean despite the same simple
     * name. It adds integral and signaTure, and names its identity field identity, matching
     * LeanUser's key names. Code that imports both classes must qualify which one it means.
     */
    public static class UserListBean {

        private String objectId;
        private String iName;
        /**
         * identity and integral are ints, so they can be passed directly to
         * LeanUser.setIdentityImage and LeanUser.getLevel.
         */
        private int identity;
        private int integral;
        private String headImageUrl;
        private String backgroundImageUrl;
        /**
         * The field is spelled signaTure, like LeanUser's SIGNATURE key, while its accessors below
         * are named getSignature and setSignature.
         */
        private String signaTure;

        public String getObjectId() {
            return objectId;
        }

        public void setObjectId(String objectId) {
            this.objectId = objectId;
        }

        public String getIName() {
            return iName;
        }

        public void setIName(String iName) {
            this.iName = iName;
        }

        public int getIntegral() {
            return integral;
        }

        public void setIntegral(int integral) {
            this.integral = integral;
        }

        public int getIdentity() {
            return identity;
        }

        public void setIdentity(int identity) {
            this.identity = identity;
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

        /**
         * Returns the signaTure field, which stays null until setSignature stores a value.
         */
        public String getSignature() {
            return signaTure;
        }

        public void setSignature(String signature) {
            this.signaTure = signature;
        }
    }
}
