/*
 * Builds the request address of the video parsing service for a page URL.
 */
package com.nordalin.asmr.utils;

import android.net.Uri;

/**
 * 视频解析服务：把视频页面地址交给解析服务，返回 VideoAddressBean 格式的 json
 */
public class VideoAddressUtils {
    private static final String URL_VIDEO_PARSE = "http://video-parse.example/api/parse?url=";

    /**
     * @return 解析服务的请求地址
     */
    public static String getVideoParams(String pageUrl) {
        // Uri.encode escapes the page URL, so its own ? and & stay inside the url parameter.
        return URL_VIDEO_PARSE + Uri.encode(pageUrl);
    }
}
