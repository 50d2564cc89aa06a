/*
 * Wraps a MusicBanner row, reading every column through LeanVideoBanner's key constants so both
 * banner classes keep the same layout.
 */
package com.nordalin.asmr.bean;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;

/**
 * 音频首页的 banner，与 LeanVideoBanner 同形
 */
@AVClassName("MusicBanner")
public class LeanMusicBanner extends AVObject {

    public AVFile getBanner() {
        // The key comes from LeanVideoBanner, so a rename there applies here too.
        return getAVFile(LeanVideoBanner.BANNER);
    }

    public String getUrl() {
        return getString(LeanVideoBanner.URL);
    }

    public String getContent() {
        return getString(LeanVideoBanner.CONTENT);
    }

    public int getType() {
        return getInt(LeanVideoBanner.TYPE);
    }
}
