/*
 * Lists one user's videos in a RecyclerView with a single row layout. Each row loads the video's
 * cover image through Glide and fills in the name and singer text. It then hands the video,
 * together with the shared LeanUser, to the holder's bindTo.
 */
package com.nordalin.asmr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.nordalin.asmr.R;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.bean.LeanVideo;
import com.nordalin.asmr.common.BaseAdapter;
import com.nordalin.asmr.holder.VideoChildListHolder;

import java.util.ArrayList;
import java.util.List;

public class PersonalShowVideoListAdapter extends BaseAdapter {
    /**
     * The empty list is only a starting value. The constructor stores the caller's list reference
     * in its place.
     */
    private List<LeanVideo> videoList = new ArrayList<>();
    private LeanUser leanUser;
    private Context context;

    public PersonalShowVideoListAdapter(Context context, List<LeanVideo> videoList, LeanUser leanUser) {
        this.context = context;
        this.videoList = videoList;
        this.leanUser = leanUser;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View videoView = LayoutInflater.from(context).inflate(R.layout.item_video, parent, false);
        return new VideoChildListHolder(videoView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoChildListHolder videoChildListHolder = (VideoChildListHolder) holder;
        LeanVideo leanVideo = videoList.get(position);
        // Glide shows the me_bg image while the cover URL loads, and the request is tied to the
        // adapter's context.
        Glide.with(context).load(leanVideo.getCoverImageFile().getUrl()).placeholder(R.mipmap.me_bg).into(videoChildListHolder.iv_video);
        // The text fields are set here on the holder's views rather than inside bindTo.
        videoChildListHolder.tv_video_message.setText(leanVideo.getVideoName());
        videoChildListHolder.tv_video_creator.setText(leanVideo.getSingerName());
        videoChildListHolder.bindTo(leanVideo,leanUser);
        videoChildListHolder.bindTo(videoList.get(position),leanUser);
    }

    @Override
    public int getItemCount() {
        // There is one row per video, so the count follows the caller's list directly.
        return videoList.size();
    }

    @Override
    public void onViewClick(View v) {

    }
}
