/*
 * Lists download tasks and lets the user delete finished ones or restart unfinished ones. Row
 * count and file paths come from TasksManager, while names, backgrounds and sizes come from the
 * service's music list, matched by index. The list is built only once the inherited serviceHandler
 * receives message 1, after the service binding. From then on, DownloadService forwards each
 * task's status to statusChangedListener, which finds the visible row by URL and updates it.
 */
package com.nordalin.asmr.activity;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.nordalin.asmr.R;
import com.nordalin.asmr.bean.MusicDownloadBean;
import com.nordalin.asmr.bean.TasksManagerModel;
import com.nordalin.asmr.common.BaseActivity;
import com.nordalin.asmr.event.BaseEvent;
import com.nordalin.asmr.holder.TaskItemViewHolder;
import com.nordalin.asmr.service.DownloadService;
import com.nordalin.asmr.service.TasksManager;
import com.nordalin.asmr.utils.DialogUtils;
import com.nordalin.asmr.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载列表：行取自 TasksManager，歌名和背景取自同序的 "downloadList"。
 * 已下载的行可删除，未下载完的行可重新开始；进度由 DownloadService 的回调刷新。
 */
public class DownLoadActivity extends BaseActivity {

    /**
     * Read by findHolder to locate visible rows.
     */
    private RecyclerView rv_download;
    /**
     * Created once and reused, so later notify calls reach the adapter that was attached.
     */
    private final TaskAdapter taskAdapter = new TaskAdapter();
    /**
     * Must stay in the same order as TasksManager's tasks and be at least as long, since
     * onBindViewHolder reads both by the same position.
     */
    private List<MusicDownloadBean> musicDownloadBeanList = new ArrayList<>();

    @Override
    public void onCreate() {
        setContentView(R.layout.activity_download);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        rv_download = (RecyclerView) findViewById(R.id.rv_download);
        rv_download.setLayoutManager(new LinearLayoutManager(this));
        iv_back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        tv_title.setText("下载列表");
        tv_right.setText("清空");
        tv_right.setVisibility(View.VISIBLE);

        // 列表要等下载服务绑定后（what 1）才能建立
        serviceHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Other message codes are ignored.
                if (msg.what == 1) {
                    // The listener is set before the adapter is attached, so status callbacks for
                    // newly shown rows are not missed.
                    downloadService.setOnDownloadChangedListener(statusChangedListener);
                    // The list is refreshed from the service before the adapter is attached, so
                    // the first bind reads filled data.
                    musicDownloadBeanList = downloadService.notifyMusicListChanged();
                    rv_download.setAdapter(taskAdapter);
                }
            }
        };
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_right:
                // The clear only runs after the user confirms the dialog.
                DialogUtils.showConfirmDialog(this, "确定清空下载列表？", (dialog, which) -> clearAll());
                break;
            default:
                break;
        }
    }

    /**
     * Deletes each task's file first, while its path can still be read from TasksManager by index.
     * It then empties the service's list and re-reads it before refreshing every row.
     */
    private void clearAll() {
        for (int i = 0; i < TasksManager.getImpl().getTaskCounts(); i++) {
            new File(TasksManager.getImpl().get(i).getPath()).delete();
        }
        downloadService.clearDownloadList();
        musicDownloadBeanList = downloadService.notifyMusicListChanged();
        taskAdapter.notifyDataSetChanged();
    }

    /**
     * 已下载：删除文件和这一行；否则重新开始下载（同一路径正在下载时任务只会 warn）
     */
    private View.OnClickListener taskActionListener = v -> {
        // The holder was stored as the button's tag in onCreateViewHolder.
        TaskItemViewHolder holder = (TaskItemViewHolder) v.getTag();
        // The adapter position doubles as the TasksManager index, just as in onBindViewHolder.
        TasksManagerModel model = TasksManager.getImpl().get(holder.getAdapterPosition());
        File file = new File(model.getPath());
        // The file exists only after a completed download, so this branch means "done".
        if (file.exists()) {
            file.delete();
            // The service drops the row by URL, then the music list is re-read so indexes stay
            // aligned for the removal animation.
            downloadService.removeDownloadListWithUrl(model.getUrl());
            musicDownloadBeanList = downloadService.notifyMusicListChanged();
            taskAdapter.notifyItemRemoved(holder.getAdapterPosition());
        } else {
            // Restarts the download to the same path. At most about 100 progress callbacks are
            // delivered, and they go through the service's listener.
            BaseDownloadTask task = FileDownloader.getImpl().create(model.getUrl())
                    .setPath(model.getPath())
                    .setCallbackProgressTimes(100)
                    .setListener(downloadService.fileDownloadListener);
            TasksManager.getImpl().addTaskForViewHolder(task);
            task.start();
        }
    };

    private DownloadService.OnDownloadStatusChangedListener statusChangedListener = new DownloadService.OnDownloadStatusChangedListener() {
        @Override
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Codes passed to the holder: 1 for pending, 2 for connected and 3 for progress. Error
            // passes -1, paused passes -2, and onBindViewHolder passes 0 for not started.
            TaskItemViewHolder holder = findHolder(task.getUrl());
            if (holder != null) holder.updateDownloading(1, soFarBytes, totalBytes);
        }

        @Override
        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            TaskItemViewHolder holder = findHolder(task.getUrl());
            if (holder != null) holder.updateDownloading(3, soFarBytes, totalBytes);
        }

        @Override
        public void completed(BaseDownloadTask task) {
            TaskItemViewHolder holder = findHolder(task.getUrl());
            // On completion the row switches to its downloaded state, using the task's final path
            // and byte total.
            if (holder != null) holder.updateDownloaded(task.getPath(), task.getSmallFileTotalBytes());
        }

        @Override
        public void error(BaseDownloadTask task, Throwable e) {
            TaskItemViewHolder holder = findHolder(task.getUrl());
            if (holder != null) holder.updateNotDownloaded(-1, 0, task.getSmallFileTotalBytes());
        }

        @Override
        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            TaskItemViewHolder holder = findHolder(task.getUrl());
            if (holder != null) holder.updateNotDownloaded(-2, soFarBytes, totalBytes);
        }

        @Override
        public void warn(BaseDownloadTask task) {
        }

        @Override
        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            TaskItemViewHolder holder = findHolder(task.getUrl());
            if (holder != null) holder.updateDownloading(2, soFarBytes, totalBytes);
        }
    };

    /**
     * 正在显示的、属于这个 url 的行；不在屏幕上时为 null
     */
    private TaskItemViewHolder findHolder(String url) {
        for (int i = 0; i < rv_download.getChildCount(); i++) {
            TaskItemViewHolder holder = (TaskItemViewHolder) rv_download.getChildViewHolder(rv_download.getChildAt(i));
            // url must be non-null; a holder whose url is null just fails the match.
            if (url.equals(holder.url)) {
                return holder;
            }
        }
        return null;
    }

    private class TaskAdapter extends RecyclerView.Adapter<TaskItemViewHolder> {

        @Override
        public TaskItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TaskItemViewHolder holder = new TaskItemViewHolder(LayoutInflater.from(DownLoadActivity.this)
                    .inflate(R.layout.item_download_task, parent, false));
            // Lets the shared click listener recover which row was tapped.
            holder.taskActionBtn.setTag(holder);
            holder.taskActionBtn.setOnClickListener(taskActionListener);
            return holder;
        }

        @Override
        public void onBindViewHolder(TaskItemViewHolder holder, int position) {
            // The same position indexes TasksManager and musicDownloadBeanList, which is why the
            // two must stay aligned.
            TasksManagerModel model = TasksManager.getImpl().get(position);
            MusicDownloadBean bean = musicDownloadBeanList.get(position);
            holder.update(model.getId(), position, model.getUrl());
            holder.taskNameTv.setText(bean.getMusicName());
            ImageUtils.setNetImage(DownLoadActivity.this, bean.getBackgroundUrl(), holder.iv_music_background);
            // 文件只在下载完成后才出现在保存路径上
            if (new File(model.getPath()).exists()) {
                // For finished files the stored total from the bean is shown, not a live byte
                // count.
                holder.updateDownloaded(model.getPath(), bean.getTotal());
            } else {
                // Unfinished rows start at state 0 with 0 bytes; live progress arrives later
                // through statusChangedListener.
                holder.updateNotDownloaded(0, 0, bean.getTotal());
            }
        }

        @Override
        public int getItemCount() {
            // The row count follows TasksManager alone.
            return TasksManager.getImpl().getTaskCounts();
        }
    }

    @Override
    public void onEventReceive(BaseEvent event) {

    }

    @Override
    protected void onDestroy() {
        // 服务比页面活得久，别让它再回调已关闭的页面
        if (downloadService != null) {
            downloadService.setOnDownloadChangedListener(null);
        }
        super.onDestroy();
    }
}
