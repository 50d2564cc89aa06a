/*
 * Gives read-only access to an LYMusic row: its audio and cover files, names, type tag and numeric
 * fields.
 */
package com.nordalin.asmr.bean;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;

/**
 * 音频，与 LeanVideo 对应
 */
@AVClassName("LYMusic")
public class LeanLYMusic extends AVObject {
    /**
     * Public static column names let queries refer to the name columns with the same strings these
     * getters use.
     */
    public static String MUSIC_NAME = "musicName";
    public static String SINGER_NAME = "singerName";

    public AVFile getMusicUrl() {
        return getAVFile("musicUrl");
    }

    public AVFile getCoverImageUrl() {
        return getAVFile("coverImageUrl");
    }

    public String getMusicName() {
        return getString(MUSIC_NAME);
    }

    public String getSingerName() {
        return getString(SINGER_NAME);
    }

    public int getTypeTag() {
        return getInt("typeTag");
    }

    /**
     * Read as an int from the "integral" column.
     */
    public int getIntegral() {
        return getInt("integral");
    }

    public int getPlayAmount() {
        return getInt("playAmount");
    }

    public int getScore() {
        return getInt("score");
    }
}
