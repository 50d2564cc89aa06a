/*
 * Bound Android service that queues song downloads through FileDownloader and keeps two JSON lists
 * in SharedPreferences in step: "downloadList" of MusicDownloadBean entries and "playList" of
 * MusicSaveListBean entries. A client binds, gets the instance through GetServiceClass, registers
 * an OnDownloadStatusChangedListener and calls downLoad. downLoad records the song, then registers
 * and starts the task. The library then calls fileDownloadListener, which forwards each event to
 * the registered listener, stores the size on connect and marks the play-list entry as downloaded
 * with its file path on completion. Each list change reads the stored JSON, edits it and rewrites
 * all of it.
 */
package com.nordalin.asmr.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.nordalin.asmr.bean.MusicDownloadBean;
import com.nordalin.asmr.bean.MusicSaveListBean;
import com.nordalin.asmr.bean.TasksManagerModel;
import com.nordalin.asmr.utils.JsonUtils;
import com.nordalin.asmr.utils.LogUtils;
import com.nordalin.asmr.utils.SharePreferenceUtils;
import com.nordalin.asmr.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadService extends Service {

    //下载列表
    public List<MusicDownloadBean> musicDownloadBeanList = new ArrayList<>();




    //下载的回调接口
    public interface OnDownloadStatusChangedListener {

        void pending(BaseDownloadTask task, int soFarBytes, int totalBytes);

        void progress(BaseDownloadTask task, int soFarBytes, int totalBytes);

        void completed(BaseDownloadTask task);

        void error(BaseDownloadTask task, Throwable e);

        void paused(BaseDownloadTask task, int soFarBytes, int totalBytes);

        void warn(BaseDownloadTask task);

        void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes);

    }

    //下载的回调接口变量
    public OnDownloadStatusChangedListener changedListener;


    /**
     * @return 获取目前歌曲列表
     */
    public List<MusicDownloadBean> notifyMusicListChanged() {
        // An empty stored string, which is both the default and what clearDownloadList writes,
        // gives a fresh empty list instead of being parsed.
        String dstr = (String) SharePreferenceUtils.get(this, "downloadList", "");
        if (!"".equals(dstr)) {
            musicDownloadBeanList = JsonUtils.jsonToList(dstr, new TypeToken<List<MusicDownloadBean>>() {
            });

        } else {
            musicDownloadBeanList = new ArrayList<>();
        }

        return musicDownloadBeanList;
    }


    //下载的回调函数，供Activity实现回调
    public void setOnDownloadChangedListener(OnDownloadStatusChangedListener listener) {
        this.changedListener = listener;
    }






    /**
     * 加入到下载列表里面
     */
    public void downLoad(MusicSaveListBean musicSaveListBean) {

        // Stored before the task is created so the entry already exists when the connected
        // callback looks it up by URL to record the size.
        addMusicToDownloadList(musicSaveListBean);

        // The file name is the URL with every slash removed and then that literal host prefix cut
        // out, saved under FileDownloader's default root. The song may already be in the list (a
        // download that failed), so its task is found by its URL, not by the last index.
        final TasksManagerModel model = TasksManager.getImpl().addTask(musicSaveListBean.getMusicUrl(), FileDownloadUtils.getDefaultSaveRootPath() + "/" + musicSaveListBean.getMusicUrl().replace("/", "").replace("http:ac-YOUR_APP_ID.clouddn.com", ""));

        // Asks for up to 100 progress callbacks over the transfer, and routes every event to
        // fileDownloadListener below.
        BaseDownloadTask task = FileDownloader.getImpl().create(model.getUrl())
                .setPath(model.getPath())
                .setCallbackProgressTimes(100)
                .setListener(fileDownloadListener);

        // Registered with TasksManager before start, so the task is known there by the time its
        // first callback arrives.
        TasksManager.getImpl().addTaskForViewHolder(task);

        ToastUtils.TextToast(this, "歌曲已经加在下载队列～", Toast.LENGTH_SHORT);

        // Started last, after the record, the task registration and the toast are all in place.
        task.start();
    }



    /**
     * 下载状态回调
     */
    public FileDownloadListener fileDownloadListener = new FileDownloadSampleListener() {

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            if (changedListener != null) changedListener.pending(task, soFarBytes, totalBytes);
        }


        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            LogUtils.i("download service progress is " + soFarBytes);

            if (changedListener != null) changedListener.progress(task, soFarBytes, totalBytes);
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            // The play list is updated before the listener hears of completion, so a screen that
            // reloads playList then already sees the download flag and the local path.
            updateMusicPlayList(task.getUrl(), task.getPath(), true);
            if (changedListener != null) changedListener.completed(task);
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            if (changedListener != null) changedListener.paused(task, soFarBytes, totalBytes);
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            LogUtils.i("get the download error is " + e.toString());
            if (changedListener != null) changedListener.error(task, e);
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            if (changedListener != null) changedListener.warn(task);
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            super.connected(task, etag, isContinue, soFarBytes, totalBytes);

            if (changedListener != null)
                changedListener.connected(task, etag, isContinue, soFarBytes, totalBytes);
            // The listener hears of the connection first; the total byte count is then written
            // into the stored download entry matched by URL.
            updateMusicDownloadList(task);
        }
    };




    //把正在下载的歌曲加入到下载列表
    private List<MusicDownloadBean> addMusicToDownloadList(MusicSaveListBean bean) {

        // Copies the song's fields into a new download entry; its size is not known yet and is
        // filled in later by updateMusicDownloadList on connect.
        MusicDownloadBean musicDownloadBean = new MusicDownloadBean();

        musicDownloadBean.setMusicUrl(bean.getMusicUrl());
        musicDownloadBean.setMusicSingerName(bean.getMusicSingerName());
        musicDownloadBean.setBackgroundUrl(bean.getBackgroundUrl());
        musicDownloadBean.setObjectId(bean.getObjectId());
        musicDownloadBean.setMusicName(bean.getMusicName());
        musicDownloadBean.setTypeTag(bean.getTypeTag());


        String dstr = (String) SharePreferenceUtils.get(this, "downloadList", "");
        // With nothing stored, the entry is appended to the in-memory list as it stands, which is
        // empty after clearDownloadList.
        if ("".equals(dstr)) {
            musicDownloadBeanList.add(musicDownloadBean);

        } else {
            musicDownloadBeanList = JsonUtils.jsonToList(dstr, new TypeToken<List<MusicDownloadBean>>() {
            });
            // The duplicate test is a substring search of the stored JSON text for the URL, so
            // retrying a song already listed keeps its one entry instead of adding a second.
            if (!dstr.contains(musicDownloadBean.getMusicUrl())) {
                musicDownloadBeanList.add(musicDownloadBean);
            }

        }

        LogUtils.i("get the save music download list is " + musicDownloadBeanList.size());

        //加入完毕歌曲 再把本地数据刷新一下
        Gson gson = new Gson();
        String listStr = gson.toJson(musicDownloadBeanList);
        // The whole list is rewritten each time; this stored string is what every other method
        // reloads from.
        SharePreferenceUtils.put(this, "downloadList", listStr);
        return musicDownloadBeanList;
    }


    /**
     * @param url 从下载列表里面删除,
     *            并清除播放列表里的下载标志
     */
    public void removeDownloadListWithUrl(String url) {

        // Works on a fresh load from storage; this local list shadows the field, which is
        // refreshed again after the write.
        List<MusicDownloadBean> musicDownloadBeanList = notifyMusicListChanged();

        for (int i = 0; i < musicDownloadBeanList.size(); i++) {
            // Only the first entry with an exactly equal URL is removed; with no match the list is
            // written back unchanged.
            if (musicDownloadBeanList.get(i).getMusicUrl().equals(url)) {
                musicDownloadBeanList.remove(musicDownloadBeanList.get(i));
                break;
            }
        }

        Gson gson = new Gson();
        String listStr = gson.toJson(musicDownloadBeanList);
        SharePreferenceUtils.put(this, "downloadList", listStr);
        LogUtils.i("执行了下载列表删除操作  剩余列表数为" + musicDownloadBeanList.size());
        notifyMusicListChanged();
        // Also clears that song's download flag in the play list and sets its path to null, so it
        // counts as not downloaded again.
        updateMusicPlayList(url, null, false);
    }


    /**
     * 清空下载列表
     */
    public void clearDownloadList() {
        // Writing the empty string is what makes the next reload return a new empty list.
        SharePreferenceUtils.put(this, "downloadList", "");
        notifyMusicListChanged();
        // Every play-list entry loses its download flag; file paths stored there are left as they
        // were.
        clearDownloadMark();
        LogUtils.i("清空了所有的下载列表");
    }

    /**
     * Binder handed out by onBind; a bound client calls getService to reach this instance and call
     * its public methods directly.
     */
    public class GetServiceClass extends Binder {

        public DownloadService getService() {
            return DownloadService.this;
        }
    }


    /**
     * Called from connected: finds the task's URL in a fresh load and stores the size reported by
     * getSmallFileTotalBytes; with no matching entry the list is just rewritten.
     */
    public List<MusicDownloadBean> updateMusicDownloadList(BaseDownloadTask task) {
        List<MusicDownloadBean> musicDownloadBeanList = notifyMusicListChanged();


        for (int i = 0; i < musicDownloadBeanList.size(); i++) {

            if (musicDownloadBeanList.get(i).getMusicUrl().equals(task.getUrl())) {
                final MusicDownloadBean downloadBean = musicDownloadBeanList.get(i);

                downloadBean.setTotal(task.getSmallFileTotalBytes());

                break;
            }

        }


        //再把本地数据刷新一下
        Gson gson = new Gson();
        String listStr = gson.toJson(musicDownloadBeanList);
        SharePreferenceUtils.put(this, "downloadList", listStr);
        notifyMusicListChanged();
        return musicDownloadBeanList;

    }

    /**
     * Marks or unmarks one song in the stored play list. Example: completed passes the task URL,
     * its path and true; removeDownloadListWithUrl passes the URL, null and false. Only the first
     * exact URL match changes, and an empty store yields an empty list that is still written back.
     */
    public List<MusicSaveListBean> updateMusicPlayList(String url, String path, boolean isDownload) {


        List<MusicSaveListBean> musicSaveListBeans = new ArrayList<>();

        String playList = (String) SharePreferenceUtils.get(this, "playList", "");


        if (!"".equals(playList)) {

            musicSaveListBeans = JsonUtils.jsonToList(playList, new TypeToken<List<MusicSaveListBean>>() {
            });

        }

        for (int i = 0; i < musicSaveListBeans.size(); i++) {

            final MusicSaveListBean musicSaveListBean = musicSaveListBeans.get(i);

            if (musicSaveListBean.getMusicUrl().equals(url)) {
                musicSaveListBean.setDownload(isDownload);
                musicSaveListBean.setFilePath(path);
                break;
            }

        }


        //再把本地数据刷新一下
        Gson gson = new Gson();
        String listStr = gson.toJson(musicSaveListBeans);
        SharePreferenceUtils.put(this, "playList", listStr);
        LogUtils.i("音乐列表有新的本地数据啦  " + path);

        return musicSaveListBeans;

    }


    /**
     * Resets the download flag on every stored play-list entry; used when the whole download list
     * is cleared.
     */
    public void clearDownloadMark() {

        List<MusicSaveListBean> musicSaveListBeans = new ArrayList<>();

        String playList = (String) SharePreferenceUtils.get(this, "playList", "");


        if (!"".equals(playList)) {

            musicSaveListBeans = JsonUtils.jsonToList(playList, new TypeToken<List<MusicSaveListBean>>() {
            });

        }

        for (int i = 0; i < musicSaveListBeans.size(); i++) {

            final MusicSaveListBean musicSaveListBean = musicSaveListBeans.get(i);
            musicSaveListBean.setDownload(false);

        }


        //再把本地数据刷新一下
        Gson gson = new Gson();
        String listStr = gson.toJson(musicSaveListBeans);
        SharePreferenceUtils.put(this, "playList", listStr);
        LogUtils.i("音乐播放列表已经更新成没有下载标志的了~ ");
    }


    @Override
    public void onCreate() {
        super.onCreate();

    }


    // 在服务开启的时候被调用
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    // 绑定服务的时候返回Binder
    @Override
    public IBinder onBind(Intent intent) {
        // A new binder per bind; each one resolves to this same service instance.
        return new GetServiceClass();
    }


}
