/*
 * Builds a sectioned video list from one flat list of VideoListBean. Position 0 is a banner row,
 * followed by eight category headers, each with its section's videos after it. getItemViewType
 * marks the fixed header positions 1, 6, 11, 16, 21, 26, 31 and 36, and getItemCount adds the
 * banner and headers to the video count. getRealPosition turns a row position back into a video
 * index. All three must agree on one layout: each of the first seven sections holds four videos,
 * and the last section takes everything after position 36.
 */
package com.nordalin.asmr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.nordalin.asmr.R;
import com.nordalin.asmr.bean.LeanVideoBanner;
import com.nordalin.asmr.bean.VideoListBean;
import com.nordalin.asmr.common.BaseAdapter;
import com.nordalin.asmr.common.BaseHolder;
import com.nordalin.asmr.holder.VideoBannerHolder;
import com.nordalin.asmr.holder.VideoListCategoryHolder;
import com.nordalin.asmr.holder.VideoListHolder;
import com.nordalin.asmr.utils.LogUtils;

import java.util.List;

public class VideoListAdapter extends BaseAdapter {

    /**
     * View-type codes: 0 is a video row, 1 to 8 are the category headers in list order, and 11 is
     * the banner.
     */
    private final int TYPE_VIDEO =0;
    private final int TYPE_ERSAO=1;
    private final int TYPE_ZHICHU=2;
    private final int TYPE_LIAOLI=3;
    private final int TYPE_POV=4;
    private final int TYPE_YOUXI =5;
    private final int TYPE_REWU=6;
    private final int TYPE_NAOBO =7;
    private final int TYPE_DONGHUA=8;
    private final int TYPE_BANNER =11;
    private Context context;
    private List<VideoListBean> videoList;
    private List<LeanVideoBanner> leanBanner;

    public VideoListAdapter(Context context, List<VideoListBean> videoList, List<LeanVideoBanner> leanBanner) {
        this.context=context;
        this.videoList=videoList;
        this.leanBanner=leanBanner;
    }

    @Override
    public void onViewClick(View v) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The category layout is inflated on every call, but only the header cases use it.
        View videoCategoryView = LayoutInflater.from(context).inflate(R.layout.item_video_catgory, parent, false);
        BaseHolder holder = null;
        switch(viewType){
            case TYPE_VIDEO:
                holder=new VideoListHolder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false));
                break;
            case TYPE_ERSAO:
                // Each header holder is given its own fixed category label.
                holder=new VideoListCategoryHolder(videoCategoryView,"耳搔");
                break;
            case TYPE_DONGHUA:
                holder=new VideoListCategoryHolder(videoCategoryView,"动画");
                break;
            case TYPE_LIAOLI:
                holder=new VideoListCategoryHolder(videoCategoryView,"料理");
                break;
            case TYPE_POV:
                holder=new VideoListCategoryHolder(videoCategoryView,"POV");
                break;
            case TYPE_YOUXI:
                holder=new VideoListCategoryHolder(videoCategoryView,"游戏");
                break;
            case TYPE_REWU:
                holder=new VideoListCategoryHolder(videoCategoryView,"热舞");
                break;
            case TYPE_NAOBO:
                holder=new VideoListCategoryHolder(videoCategoryView,"脑波");
                break;
            case TYPE_ZHICHU:
                holder=new VideoListCategoryHolder(videoCategoryView,"指触");
                break;
            case TYPE_BANNER:
                // The banner has its own layout and is later bound with the whole banner list.
                holder=new VideoBannerHolder(LayoutInflater.from(context).inflate(R.layout.item_banner, parent, false));
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // When there are no videos, nothing is bound, the banner included.
        if(videoList.size()==0){
            return;
        }
        if(holder instanceof VideoBannerHolder){
            VideoBannerHolder videoBannerHolder= (VideoBannerHolder) holder;
            LogUtils.i("get the banner List size is "+leanBanner.size());
            videoBannerHolder.bindTo(leanBanner);
        }
        if(holder instanceof VideoListHolder){
            // Header and banner rows never reach this branch, so getRealPosition is only asked
            // about video positions.
            VideoListBean video = videoList.get(getRealPosition(position));
            VideoListHolder videoListHolder = (VideoListHolder) holder;
            Glide.with(context).load(video.getCoverImageFile()).placeholder(R.mipmap.me_bg).into(videoListHolder.iv_video);
            videoListHolder.tv_video_message.setText(video.getVideoName());
            videoListHolder.tv_video_creator.setText(video.getSingerName());
            videoListHolder.bindTo(video);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Payload updates are logged after the superclass has handled them.
        super.onBindViewHolder(holder, position, payloads);
        LogUtils.i("range item changed");
    }

    // Maps an adapter position to the data index, skipping the banner and category headers.
    private int getRealPosition(int position) {
        // Example: position 3 sits in the first section and maps to index 1, position 12 maps to
        // 8, and position 40 maps to 31. Position 1 would give -1, but it is a header and is never
        // passed in.
        if(position==0){
            return 0;
        }else if(position<6){
            return position-2;
        }else if(position<11){
            return position-3;
        }else if(position<16){
            return position-4;
        }else if(position<21){
            return position-5;
        }else if(position<26){
            return position-6;
        }else if(position<31){
            return position-7;
        }else if(position<36){
            return position-8;
        }else{
            return position-9;
        }
    }

    @Override
    public int getItemCount() {
        // Adds 1 banner row and a header for each category reached: a header follows every 4
        // videos, 8 at most. A list of 40 videos gives 49 rows, a list of 6 gives 9.
        return videoList.size()+Math.min(8, videoList.size()/4+1)+1;
    }

    @Override
    public int getItemViewType(int position) {
        int itemViewType=TYPE_VIDEO;
        // Any position not listed here is a video row. With fewer videos, the later header
        // positions fall past getItemCount and are never requested. Example: 6 videos give 9 rows,
        // with headers at 1 and 6 only.
        if(position==0){
            itemViewType=TYPE_BANNER;
        }else if(position == 1){
            itemViewType=TYPE_ERSAO;
        }else if(position == 6){
            itemViewType=TYPE_ZHICHU;
        }else if(position == 11){
            itemViewType=TYPE_LIAOLI;
        }else if(position == 16){
            itemViewType=TYPE_POV;
        }else if(position == 21){
            itemViewType=TYPE_YOUXI;
        }else if(position==26){
            itemViewType=TYPE_REWU;
        }else if(position==31){
            itemViewType=TYPE_NAOBO;
        }else if(position==36){
            itemViewType=TYPE_DONGHUA;
        }
        return itemViewType;
    }
}
