// Replacement of FileDownloader (com.liulishuo.filedownloader) written for this app: tasks that download through OkHttp.
package com.liulishuo.filedownloader;

import android.content.Context;

import okhttp3.OkHttpClient;

public class FileDownloader {

    /**
     * Makes the OkHttpClient the downloads go through.
     */
    public interface OkHttpClientCustomMaker {
        OkHttpClient customMake();
    }

    private static final FileDownloader IMPL = new FileDownloader();
    private static OkHttpClientCustomMaker maker;
    private static OkHttpClient client;

    public static void init(Context context, OkHttpClientCustomMaker okHttpClientCustomMaker) {
        maker = okHttpClientCustomMaker;
        client = null;
    }

    public static FileDownloader getImpl() {
        return IMPL;
    }

    static synchronized OkHttpClient client() {
        if (client == null) {
            client = maker == null ? new OkHttpClient() : maker.customMake();
        }
        return client;
    }

    public BaseDownloadTask create(String url) {
        return new BaseDownloadTask(url);
    }
}
