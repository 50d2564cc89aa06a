// Replacement of FileDownloader's FileDownloadUtils written for this app: the default save folder.
package com.liulishuo.filedownloader.util;

public class FileDownloadUtils {

    private static String defaultSaveRootPath;

    public static void setDefaultSaveRootPath(String path) {
        defaultSaveRootPath = path;
    }

    public static String getDefaultSaveRootPath() {
        return defaultSaveRootPath;
    }
}
