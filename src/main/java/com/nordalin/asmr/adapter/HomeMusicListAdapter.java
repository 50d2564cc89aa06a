/*
 * Home-page audio list that may start with a banner row. Whether musicBannerList is null decides
 * three things together: the view type of row 0, the item count and the offset from row to data
 * index. musics and users are parallel lists, and the same index gives a track and the user shown
 * with it.
 */
package com.nordalin.asmr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordalin.asmr.R;
import com.nordalin.asmr.bean.LeanLYMusic;
import com.nordalin.asmr.bean.LeanMusicBanner;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.common.BaseAdapter;
import com.nordalin.asmr.holder.MusicBannerHolder;
import com.nordalin.asmr.holder.MusicChildListHolder;

import java.util.List;

/**
 * 首页音频列表适配器
 */
public class HomeMusicListAdapter extends BaseAdapter {

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    private final int TYPE_BANNER = 11;
    private final int TYPE_MUSIC = 12;

    private List<LeanLYMusic> musics;
    private List<LeanUser> users;
    /**
     * A non-null list, even an empty one, reserves row 0 for the banner.
     */
    private List<LeanMusicBanner> musicBannerList;

    public HomeMusicListAdapter(Context context, List<LeanLYMusic> list, List<LeanUser> userList, List<LeanMusicBanner> bannerList) {
        this.context = context;
        this.musics = list;
        this.users = userList;
        this.musicBannerList = bannerList;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof MusicBannerHolder) {
            MusicBannerHolder bannerHolder = (MusicBannerHolder) holder;
            // The banner holder gets the whole banner list, not one item.
            bannerHolder.bindTo(musicBannerList);
        }
        if (holder instanceof MusicChildListHolder) {
            LeanLYMusic music = musics.get(getRealPosition(position));
            // Read at the same index as musics, so users must be at least as long as musics.
            LeanUser user = users.get(getRealPosition(position));
            MusicChildListHolder musicListHolder = (MusicChildListHolder) holder;
            musicListHolder.bindTo(music, user);
        }
    }

    @Override
    public void onViewClick(View v) {

    }

    /**
     * 获取实际位置
     * 有 banner 时 position 为 0 是 banner
     */
    private int getRealPosition(int position) {
        // With a banner, row 3 maps to index 2. Without one, row 3 stays 3.
        return musicBannerList != null ? position - 1 : position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (viewType == TYPE_BANNER)
                ? new MusicBannerHolder(LayoutInflater.from(context).inflate(R.layout.item_banner, parent, false))
                : new MusicChildListHolder(LayoutInflater.from(context).inflate(R.layout.item_music_list, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // Every row other than a leading banner is a music row.
        return (position == 0 && musicBannerList != null) ? TYPE_BANNER : TYPE_MUSIC;
    }

    @Override
    public int getItemCount() {
        // Example: 5 tracks with a banner gives 6 rows.
        return musicBannerList == null ? musics.size() : musics.size() + 1;
    }
}
