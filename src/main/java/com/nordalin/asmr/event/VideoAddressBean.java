/*
 * A read-only Gson target for the parse response. A playable address is reached through getFiles,
 * then getSeg on one file, then getFurl on each segment. Any list that is missing from the json
 * stays null.
 */
package com.nordalin.asmr.event;

import java.util.List;

/**
 * 视频解析服务返回的 json：error 为空表示解析成功，files 为各清晰度的文件，每个文件由若干分段 seg 组成
 */
public class VideoAddressBean {
    private String error;
    private int siteID;
    private List<FilesBean> files;

    public String getError() {
        return error;
    }

    public int getSiteID() {
        return siteID;
    }

    public List<FilesBean> getFiles() {
        return files;
    }

    public static class FilesBean {
        private List<SegBean> seg;

        public List<SegBean> getSeg() {
            return seg;
        }
    }

    public static class SegBean {
        private String furl;

        public String getFurl() {
            return furl;
        }
    }
}
