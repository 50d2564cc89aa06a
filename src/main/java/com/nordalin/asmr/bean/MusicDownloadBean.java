/*
 * Plain in-memory holder for one music item. It holds the music name and singer name, music and
 * background URLs, an object id, a download status code, a type tag, a path and a long total. It
 * has no cloud binding and no logic: each setter stores the value it is given.
 */
package com.nordalin.asmr.bean;

public class MusicDownloadBean {

    private String backgroundUrl;
    private String musicName;
    private String musicSingerName;
    private String musicUrl;

    /**
     * The field name starts with a capital letter, while its accessors are getObjectId and
     * setObjectId, so any tool that maps by field name sees "ObjectId".
     */
    private String ObjectId;
    /**
     * The status is a bare int with no constants defined here, so its meaning depends entirely on
     * the code that sets it.
     */
    private int downloadStatus;

    private int typeTag;
    private String path;
    private long total;

    public String getPath() {
        return path;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getTypeTag() {
        return typeTag;
    }

    public void setTypeTag(int typeTag) {
        this.typeTag = typeTag;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public String getObjectId() {
        return ObjectId;
    }

    public void setObjectId(String objectId) {
        ObjectId = objectId;
    }


    public String getMusicUrl() {
        return musicUrl;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getMusicSingerName() {
        return musicSingerName;
    }

    public void setMusicSingerName(String musicSingerName) {
        this.musicSingerName = musicSingerName;
    }
}
