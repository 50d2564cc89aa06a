/*
 * A mutable play-list entry. It is Serializable so that MusicService can put an ArrayList of these
 * entries into the extras of the lock-screen Intent. The same list is also read back from the
 * "playList" json each time the service reloads it.
 */
package com.nordalin.asmr.bean;

import java.io.Serializable;

/**
 * 播放列表中的一首歌（以 json 存在 "playList" 里），字段与 MusicDownloadBean 对应，
 * 另有作者头像 headUrl 和下载标记 download / filePath
 */
public class MusicSaveListBean implements Serializable {
    private String musicUrl;
    private String musicName;
    private String backgroundUrl;
    private String musicSingerName;
    private String objectId;
    private int typeTag;
    private String headUrl;
    /**
     * When this is true and filePath is non-empty, MusicService plays filePath. When it is true
     * but the path is empty, the service falls back to musicUrl.
     */
    private boolean download;
    /**
     * Used only together with download; when download is false, this is ignored and musicUrl is
     * played.
     */
    private String filePath;

    public String getMusicUrl() {
        return musicUrl;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public String getMusicSingerName() {
        return musicSingerName;
    }

    public void setMusicSingerName(String musicSingerName) {
        this.musicSingerName = musicSingerName;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public int getTypeTag() {
        return typeTag;
    }

    public void setTypeTag(int typeTag) {
        this.typeTag = typeTag;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
