/*
 * Binds the cloud class "Video" to a typed wrapper. Each accessor reads or writes one field of the
 * underlying AVObject by key, using the public static key names below, so the stored object holds
 * the values.
 */
package com.nordalin.asmr.bean;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;

/**
 * The annotation ties this subclass to the "Video" class, so records read or saved through it
 * belong to that class.
 */
@AVClassName("Video")
public class LeanVideo extends AVObject {
    /**
     * These are the keys of the stored Video fields; the getters and setters pass them to getInt,
     * getString, getAVFile and put.
     */
    public static String PLAY_AMOUNT = "playAmount";
    public static String COVER_IMAGE_FILE = "coverImageFile";
    public static String VIDEO_PROFILES = "videoProfiles";
    public static String VIDEO_NAME = "videoName";
    public static String VIDEO_HTML = "videoHTML";
    public static String SINGER_NAME = "singerName";
    public static String REVIEW = "review";
    public static String SCORE = "score";
    public static String TYPE_TAG = "typeTag";
    public static String INTEGRAL = "integral";
    private int playAmount;//播放次数
    private int review;//评论
    private int score;//评分
    private int integral;//积分
    private int tagType;
    private String videoUrl;


    /**
     * videoUrl uses a literal key instead of a constant, so renaming the stored field means
     * editing both of its accessors.
     */
    public String getVideoUrl() {
        return getString("videoUrl");
    }

    public void setVideoUrl(String videoUrl) {
        put("videoUrl", videoUrl);
    }

    public int getTypeTag() {
        return getInt(TYPE_TAG);
    }

    public void setTypeTag(int typeTag) {
        put(TYPE_TAG, typeTag);
    }

    public int getScore() {
        return getInt(SCORE);
    }

    public void setScore(int score) {
        put(SCORE, score);
    }


    /**
     * Integral has only a getter here, so it can be changed only by calling put with INTEGRAL
     * directly or by editing the stored record.
     */
    public int getIntegral() {
        return getInt(INTEGRAL);
    }

    public int getReview() {
        return getInt(REVIEW);
    }

    public void setReview(int review) {
        put(REVIEW, review);
    }

    public String getSingerName() {
        return getString(SINGER_NAME);
    }

    public void setSingerName(String singerName) {
        put(SINGER_NAME, singerName);
    }

    public String getVideoHTML() {
        return getString(VIDEO_HTML);
    }

    public void setVideoHTML(String videoHTML) {
        put(VIDEO_HTML, videoHTML);
    }

    public String getVideoName() {
        return getString(VIDEO_NAME);
    }

    public void setVideoName(String videoName) {
        put(VIDEO_NAME, videoName);
    }

    public String getVideoProfiles() {
        return getString(VIDEO_PROFILES);
    }

    public void setVideoProfiles(String videoProfiles) {
        put(VIDEO_PROFILES, videoProfiles);
    }


    /**
     * The cover image comes back as an AVFile reference, not as a URL string.
     */
    public AVFile getCoverImageFile() {
        return getAVFile(COVER_IMAGE_FILE);
    }

    public void setCoverImageFile(AVFile coverImageFile) {
        put(COVER_IMAGE_FILE, coverImageFile);
    }

    public int getPlayAmount() {
        return getInt(PLAY_AMOUNT);
    }

    public void setPlayAmount(int playAmount) {
        put(PLAY_AMOUNT, playAmount);
    }
}
