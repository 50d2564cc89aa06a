/*
 * An immutable download row. TasksManager sets id to the hash of url concatenated with path, so
 * the same url and path always give the same id.
 */
package com.nordalin.asmr.bean;

/**
 * 下载列表中的一个任务：id 为 FileDownloader 的任务 id，path 为保存路径
 */
public class TasksManagerModel {
    private int id;
    private String url;
    private String path;

    public TasksManagerModel(int id, String url, String path) {
        this.id = id;
        this.url = url;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }
}
