// Replacement of FileDownloader's download task written for this app: a GET of the URL written to the path on a background thread, reported on the main thread.
package com.liulishuo.filedownloader;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class BaseDownloadTask {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    // Paths being written now; a second task for one of them only gets warn.
    private static final Set<String> RUNNING = new HashSet<>();

    private final String url;
    private String path;
    private int callbackProgressTimes = 100;
    private FileDownloadListener listener;
    private volatile int totalBytes;

    BaseDownloadTask(String url) {
        this.url = url;
    }

    public BaseDownloadTask setPath(String path) {
        this.path = path;
        return this;
    }

    public BaseDownloadTask setCallbackProgressTimes(int callbackProgressTimes) {
        this.callbackProgressTimes = callbackProgressTimes;
        return this;
    }

    public BaseDownloadTask setListener(FileDownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public int getSmallFileTotalBytes() {
        return totalBytes;
    }

    public int start() {
        synchronized (RUNNING) {
            if (!RUNNING.add(path)) {
                MAIN.post(() -> listener.warn(this));
                return 0;
            }
        }
        MAIN.post(() -> listener.pending(this, 0, 0));
        new Thread(this::download, "FileDownloader").start();
        // Always 0 in this stub, where FileDownloader's start returns the task's download id.
        return 0;
    }

    private void download() {
        try {
            Request request = new Request.Builder().url(OkHttpUtils.rewrite(HttpUrl.get(url))).build();
            try (Response response = FileDownloader.client().newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("download failed, response code is " + response.code());
                }
                final int total = (int) response.body().contentLength();
                totalBytes = total;
                final String etag = response.header("ETag");
                // isContinue is always false and soFarBytes 0: this stub always writes the file
                // from the first byte, unlike FileDownloader, which can resume a partial download.
                MAIN.post(() -> listener.connected(this, etag, false, 0, total));

                File file = new File(path);
                File temp = new File(path + ".temp");
                file.getParentFile().mkdirs();
                // At most callbackProgressTimes progress reports, evenly spaced when the size is known.
                long step = callbackProgressTimes <= 0 ? Long.MAX_VALUE
                        : Math.max(1, (total > 0 ? total : 1 << 20) / callbackProgressTimes);
                long soFar = 0;
                long nextReport = step;
                byte[] buffer = new byte[8192];
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(temp)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        soFar += n;
                        if (soFar >= nextReport) {
                            nextReport = soFar + step;
                            final int reported = (int) soFar;
                            MAIN.post(() -> listener.progress(this, reported, total));
                        }
                    }
                }
                if (!temp.renameTo(file)) {
                    throw new IOException("cannot move " + temp + " to " + file);
                }
                if (total < 0) {
                    totalBytes = (int) soFar;
                }
            }
            MAIN.post(() -> listener.completed(this));
        } catch (Exception e) {
            MAIN.post(() -> listener.error(this, e));
        } finally {
            synchronized (RUNNING) {
                RUNNING.remove(path);
            }
        }
    }
}
