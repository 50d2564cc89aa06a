package com.nordalin.asmr.service;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.nordalin.asmr.bean.MusicDownloadBean;
import com.nordalin.asmr.bean.TasksManagerModel;
import com.nordalin.asmr.common.MyApplication;
import com.nordalin.asmr.utils.JsonUtils;
import com.nordalin.asmr.utils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载任务管理。The rows follow the "downloadList" preference that DownloadService keeps, in its
 * order, so index i here is entry i there, also after a restart or after entries were removed
 * from it. The running tasks are kept by url for the list screen.
 */
public class TasksManager {

    private static TasksManager impl;

    private List<TasksManagerModel> modelList = new ArrayList<>();
    private final Map<String, BaseDownloadTask> taskMap = new HashMap<>();

    public static synchronized TasksManager getImpl() {
        if (impl == null) {
            impl = new TasksManager();
        }
        return impl;
    }

    /**
     * Gives the url's row this path. DownloadService puts the url in "downloadList" first, so the
     * row is there already; a url missing from it would be dropped again by the next sync.
     */
    public TasksManagerModel addTask(String url, String path) {
        sync();
        TasksManagerModel model = new TasksManagerModel((url + path).hashCode(), url, path);
        for (int i = 0; i < modelList.size(); i++) {
            if (modelList.get(i).getUrl().equals(url)) {
                modelList.set(i, model);
                return model;
            }
        }
        modelList.add(model);
        return model;
    }

    public TasksManagerModel get(int position) {
        sync();
        return modelList.get(position);
    }

    public int getTaskCounts() {
        sync();
        return modelList.size();
    }

    public void addTaskForViewHolder(BaseDownloadTask task) {
        taskMap.put(task.getUrl(), task);
    }

    /**
     * Rebuilds the rows from "downloadList", keeping the model already made for each url. Entries
     * from an earlier run get the path DownloadService.downLoad gives them.
     */
    private void sync() {
        String downloadList = (String) SharePreferenceUtils.get(MyApplication.CONTEXT, "downloadList", "");
        List<MusicDownloadBean> beans = TextUtils.isEmpty(downloadList) ? new ArrayList<MusicDownloadBean>()
                : JsonUtils.jsonToList(downloadList, new TypeToken<List<MusicDownloadBean>>() {
        });
        Map<String, TasksManagerModel> known = new HashMap<>();
        for (TasksManagerModel model : modelList) {
            known.put(model.getUrl(), model);
        }
        List<TasksManagerModel> models = new ArrayList<>();
        for (MusicDownloadBean bean : beans) {
            String url = bean.getMusicUrl();
            TasksManagerModel model = known.get(url);
            if (model == null) {
                String path = FileDownloadUtils.getDefaultSaveRootPath() + "/"
                        + url.replace("/", "").replace("http:ac-YOUR_APP_ID.clouddn.com", "");
                model = new TasksManagerModel((url + path).hashCode(), url, path);
            }
            models.add(model);
        }
        modelList = models;
    }
}
