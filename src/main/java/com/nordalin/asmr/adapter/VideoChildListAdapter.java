/*
 * Lists collected videos in a RecyclerView and lets each row take its video out of the current
 * user's collection. videos and users are parallel lists: the user at an index is bound with the
 * video at the same index. showDeleteButton sets a flag that every row reads on bind to show or
 * hide its delete control. Tapping delete saves the video, removes it from the user's
 * videoCollection relation and saves the user. Only after that save succeeds does it drop the
 * entry from both lists and refresh.
 */
package com.nordalin.asmr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.bumptech.glide.Glide;
import com.nordalin.asmr.R;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.bean.LeanVideo;
import com.nordalin.asmr.common.BaseAdapter;
import com.nordalin.asmr.holder.VideoChildListHolder;
import com.nordalin.asmr.utils.LogUtils;

import java.util.Arrays;
import java.util.List;

public class VideoChildListAdapter extends BaseAdapter {
    private List<LeanVideo> videos;
    private Context context;
    private List<LeanUser> users;
    /**
     * False until showDeleteButton is called, and read again on every bind.
     */
    private boolean isDeleteShow;



    public VideoChildListAdapter(Context context, List<LeanVideo> videos, List<LeanUser> leanUsers) {
        this.context = context;
        this.videos = videos;
        this.users = leanUsers;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoChildListHolder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof VideoChildListHolder) {
            LeanVideo leanVideo = videos.get(position);
            // Needs users to hold at least as many entries as videos, matched index for index.
            LeanUser leanUser = users.get(position);
            VideoChildListHolder videoChildListHolder = (VideoChildListHolder) holder;
            Glide.with(context).load(leanVideo.getCoverImageFile().getUrl()).placeholder(R.mipmap.me_bg).into(videoChildListHolder.iv_video);
            videoChildListHolder.tv_video_message.setText(leanVideo.getVideoName());
            videoChildListHolder.tv_video_creator.setText(leanVideo.getSingerName());
            videoChildListHolder.bindTo(leanVideo, leanUser);
            // The delete flag is passed on every bind, so rows created earlier pick up a change
            // after notifyDataSetChanged.
            videoChildListHolder.bindTo(isDeleteShow);
            videoChildListHolder.rl_video_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Saves the video object as the collect button does (deleting it would take the
                    // video from everyone). Only then, in its callback, is it removed from the
                    // current user's videoCollection relation and the user saved.
                    AVObject.saveAllInBackground(Arrays.asList(new LeanVideo[]{leanVideo}), new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            // The relation is read from the current user, so the removal touches
                            // only that user's collection.
                            final AVRelation<LeanVideo> relation = AVUser.getCurrentUser().getRelation("videoCollection");
                            relation.remove(leanVideo);
                            AVUser.getCurrentUser().saveInBackground(new SaveCallback() {
                                @Override
                                public void done(AVException e) {
                                    // If the user save fails, nothing changes locally and the row
                                    // stays.
                                    if (e == null) {
                                        LogUtils.i("删除视频收藏成功！");
                                        // The user is removed first, by the video's index, because
                                        // indexOf needs the video still in the list. Removing the
                                        // video first would make indexOf return -1. Example:
                                        // deleting the video at index 2 removes users[2], then
                                        // that video.
                                        users.remove(videos.indexOf(leanVideo));
                                        videos.remove(leanVideo);
                                        // Uses a full refresh because every later row shifts up by
                                        // one position.
                                        notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    });

                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return videos.size();
    }


    @Override
    public void onViewClick(View v) {

    }

    /**
     * Stores the flag, rebinds every row so each one picks it up, and returns the same value it
     * was given.
     */
    public boolean showDeleteButton(Boolean isShow) {
        isDeleteShow = isShow;
        notifyDataSetChanged();
        return isShow;
    }

}
