/*
 * Shows one download task row: name, status text, a progress bar, percent and size labels, the
 * action button label, and a cover view over the row whose width shrinks as progress grows.
 * update() records the task's id, position and url, and each of the three update* methods draws
 * one state. Each of those methods sets the views it uses to visible or gone, so a recycled row
 * can switch between states. The cover width is set in a one-shot global layout listener because
 * it depends on itemView's measured width.
 */
package com.nordalin.asmr.holder;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordalin.asmr.R;
import com.nordalin.asmr.common.BaseHolder;
import com.nordalin.asmr.common.MyApplication;
import com.nordalin.asmr.utils.DataCleanManager;
import com.nordalin.asmr.utils.LogUtils;

public class TaskItemViewHolder extends BaseHolder {
    /**
     * id, position and url are only written by update() in this class.
     */
    public int position;
    public String url;
    public int id;
    public ProgressBar taskPb;

    public TextView taskNameTv;
    public TextView taskStatusTv;
    public Button taskActionBtn;
    public ImageView iv_music_background;
    public TextView tv_percent;
    public TextView tv_current_length;
    public TextView tv_total_length;
    public View view_cover_image;
    private boolean isDownload;

    /**
     * The view lookups happen in the constructor, so every view field is set before any update*
     * method runs.
     */
    public TaskItemViewHolder(final View itemView) {
        super(itemView);
        assignViews();
        itemView.setOnClickListener(this);
    }


    @Override
    public void onViewClick(View view) {
    }

    public View findViewById(final int id) {
        return itemView.findViewById(id);
    }

    public void update(final int id, final int position, final String url) {
        this.id = id;
        this.position = position;
        this.url = url;
    }

    /**
     * Fills the bar with max 1 and progress 1 before hiding it. It also hides the percent, current
     * size and cover while leaving tv_total_length showing, and switches the button label to
     * delete.
     */
    public void updateDownloaded(final String path, long total) {
        LogUtils.i("get the total length is " + total);
        taskPb.setMax(1);
        taskPb.setProgress(1);
        taskStatusTv.setText(R.string.tasks_manager_demo_status_completed);
        taskActionBtn.setText(R.string.delete);
        taskPb.setVisibility(View.GONE);
        tv_percent.setVisibility(View.GONE);
        tv_current_length.setVisibility(View.GONE);
        view_cover_image.setVisibility(View.GONE);
        isDownload = true;
    }

    public void updateNotDownloaded(final int status, final long sofar, final long total) {

        // Progress is in percent only when both counts are positive; for example, 300 of 1200
        // gives 25. Otherwise the bar is empty with max 1, which also keeps a zero total out of
        // the division.
        if (sofar > 0 && total > 0) {
            final float percent = sofar
                    / (float) total;
            taskPb.setMax(100);
            taskPb.setProgress((int) (percent * 100));
        } else {
            taskPb.setMax(1);
            taskPb.setProgress(0);
        }
        final float percent = total > 0 ? sofar / (float) total : 0;

        tv_percent.setVisibility(View.VISIBLE);
        // a holder that showed a completed task hid these
        taskPb.setVisibility(View.VISIBLE);
        tv_current_length.setVisibility(View.VISIBLE);
        view_cover_image.setVisibility(View.VISIBLE);


        // Math.rint returns a double, so 25% reads "25.0%" here; updateDownloading strips the
        // ".0".
        tv_percent.setText(Math.rint(percent * 100) + "%");
        view_cover_image.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // The cover spans the part not yet done: at 25% on an 800 px row it is (1
                        // - 0.25) * 800 = 600 px wide. itemView.getWidth() only holds the real
                        // width after layout, which is why this waits for onGlobalLayout.
                        layoutParams.width = (int) ((1 - percent) * itemView.getWidth());
                        view_cover_image.setLayoutParams(layoutParams);
                        // once per update: left registered, every layout would set the params and lay out again
                        view_cover_image.getViewTreeObserver().removeOnGlobalLayoutListener(this);


                    }
                });
        // Only the paused case writes the current size label; error and other states leave its
        // text as it was.
        switch (status) {
            case -1: // error
                taskStatusTv.setText(R.string.tasks_manager_demo_status_error);
                break;

            case -2: // paused
                taskStatusTv.setText(R.string.tasks_manager_demo_status_paused);
                tv_current_length.setText(DataCleanManager.getFormatSize(sofar) + " /");

                break;
            default:
                taskStatusTv.setText(R.string.tasks_manager_demo_status_not_downloaded);
                break;

        }
        taskActionBtn.setText(R.string.start);

    }

    public void updateDownloading(final int status, final long sofar,
                                  final long total) {
        // Same ratio as above: 512 of 1024 gives 0.5 and progress 50, and the label "50.0%"
        // becomes "50%" after replace; "100.0%" likewise becomes "100%".
        final float percent = total > 0 ? sofar / (float) total : 0;
        taskPb.setMax(100);
        taskPb.setProgress((int) (percent * 100));

        LogUtils.i("get the status is " + percent);
        tv_current_length.setText(DataCleanManager.getFormatSize(sofar) + " /");
        tv_total_length.setText(DataCleanManager.getFormatSize(total));
        tv_percent.setVisibility(View.VISIBLE);
        taskPb.setVisibility(View.VISIBLE);
        tv_current_length.setVisibility(View.VISIBLE);
        view_cover_image.setVisibility(View.VISIBLE);

        tv_percent.setText((Math.rint(percent * 100) + "%").replace(".0", ""));
        view_cover_image.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.width = (int) ((1 - percent) * itemView.getWidth());
                        view_cover_image.setLayoutParams(layoutParams);
                        // once per update: left registered, every layout would set the params and lay out again
                        view_cover_image.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

        switch (status) {
            case 1: // pending
                taskStatusTv.setText(R.string.tasks_manager_demo_status_pending);
                break;

            case 6: // started
                taskStatusTv.setText(R.string.tasks_manager_demo_status_started);
                break;
            case 2: // connected
                taskStatusTv.setText(R.string.tasks_manager_demo_status_connected);
                break;

            case 3: // progress
                taskStatusTv.setText(R.string.tasks_manager_demo_status_progress);
                break;

            // Codes without a listed case are formatted into the downloading string as its
            // argument, using the context held by MyApplication.
            default:
                taskStatusTv.setText(MyApplication.CONTEXT.getString(R.string.tasks_manager_demo_status_downloading, status));
                break;
        }
        taskActionBtn.setText(R.string.pause);
    }

    /**
     * Looks up every view on itemView through the findViewById helper; view_cover_image is the
     * view with id view_download_cover.
     */
    public void assignViews() {
        taskNameTv = (TextView) findViewById(R.id.task_name_tv);
        taskStatusTv = (TextView) findViewById(R.id.task_status_tv);
        taskPb = (ProgressBar) findViewById(R.id.task_pb);
        taskActionBtn = (Button) findViewById(R.id.task_action_btn);
        iv_music_background=(ImageView) findViewById(R.id.iv_music_background);
        tv_percent=(TextView) findViewById(R.id.tv_percent);
        tv_total_length=(TextView) findViewById(R.id.tv_total_length);
        tv_current_length=(TextView) findViewById(R.id.tv_current_length);
        view_cover_image=findViewById(R.id.view_download_cover);
    }


}
