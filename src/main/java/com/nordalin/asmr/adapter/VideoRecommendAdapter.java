/*
 * Feeds a RecyclerView of video rows, each playing inline through a shared ListVideoUtil. Each
 * bind hands the holder that util and this adapter before binding its bean, so setListVideoUtil
 * must run before the first bind.
 */
package com.nordalin.asmr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordalin.asmr.R;
import com.nordalin.asmr.bean.VideoRecommendBean;
import com.nordalin.asmr.common.BaseAdapter;
import com.nordalin.asmr.holder.VideoRecommendHolder;
import com.shuyu.gsyvideoplayer.utils.ListVideoUtil;

import java.util.List;

/**
 * 视频推荐列表：每行一个可在列表内播放的视频，播放器由 ListVideoUtil 管理
 */
public class VideoRecommendAdapter extends BaseAdapter {

    /**
     * Used by reference, so the caller's later edits to the list show up after a notify call.
     */
    private List<VideoRecommendBean> videoRecommendBeanList;
    /**
     * Shared by every row, so the player util manages all inline playback in one place.
     */
    private ListVideoUtil listVideoUtil;

    public VideoRecommendAdapter(Context context, List<VideoRecommendBean> videoRecommendBeanList) {
        // context is inherited from BaseAdapter and is used to inflate rows.
        this.context = context;
        this.videoRecommendBeanList = videoRecommendBeanList;
    }

    public void setListVideoUtil(ListVideoUtil listVideoUtil) {
        this.listVideoUtil = listVideoUtil;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoRecommendHolder(LayoutInflater.from(context).inflate(R.layout.item_video_recommend, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoRecommendHolder videoRecommendHolder = (VideoRecommendHolder) holder;
        // The player util must be set before bindTo, which adds this row's player through it.
        videoRecommendHolder.setListVideoUtil(listVideoUtil);
        // Gives the holder a handle back to this adapter.
        videoRecommendHolder.setAdapter(this);
        // The position goes along with the bean so the player util can tell the rows apart.
        videoRecommendHolder.bindTo(videoRecommendBeanList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return videoRecommendBeanList.size();
    }

    /**
     * Clicks are left to the holders.
     */
    @Override
    public void onViewClick(View v) {
    }
}
