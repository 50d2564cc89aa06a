/*
 * Read-only wrapper for the cloud class "VideoBanner": each getter fetches one field by key from
 * the underlying AVObject (a banner image file, a url, content text and an int type), and it has
 * no setters.
 */
package com.nordalin.asmr.bean;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;

@AVClassName("VideoBanner")
public class LeanVideoBanner extends AVObject {
    public static String URL = "url";
    public static String CONTENT = "content";
    public static String TYPE = "type";
    public static String BANNER = "banner";

    private AVFile banner;
    private String url;
    private String content;
    private int type;

    public AVFile getBanner() {
        return getAVFile(BANNER);
    }

    public String getUrl() {
        return getString(URL);
    }


    public String getContent() {
        return getString(CONTENT);
    }

    public int getType() {
        return getInt(TYPE);
    }
}
