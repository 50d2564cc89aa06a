/*
 * Shows the saved play list, one MusicPlayListHolder row per MusicSaveListBean. A null list given
 * to the constructor shows zero rows.
 */
package com.nordalin.asmr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordalin.asmr.R;
import com.nordalin.asmr.bean.MusicSaveListBean;
import com.nordalin.asmr.common.BaseAdapter;
import com.nordalin.asmr.holder.MusicPlayListHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频播放清单
 */
public class MusicPlayListAdapter extends BaseAdapter {

    /**
     * The empty list set here is replaced in the constructor, so the field is null if the caller
     * passes null.
     */
    private List<MusicSaveListBean> musicSaveListBeanList = new ArrayList<>();

    public MusicPlayListAdapter(Context context, List<MusicSaveListBean> list) {
        this.context = context;
        this.musicSaveListBeanList = list;
    }

    @Override
    public void onViewClick(View v) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicPlayListHolder(LayoutInflater.from(context).inflate(R.layout.item_music_play_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MusicPlayListHolder) {
            // Binds without the isRecyclable change the other adapters make, so these holders go
            // back to the recycled pool as usual.
            MusicSaveListBean musicSaveListBean = musicSaveListBeanList.get(position);
            MusicPlayListHolder musicPlayListHolder = (MusicPlayListHolder) holder;
            musicPlayListHolder.bindTo(musicSaveListBean);
        }
    }

    @Override
    public int getItemCount() {
        return musicSaveListBeanList == null ? 0 : musicSaveListBeanList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the base class. onCreateViewHolder builds the same holder for every
        // type anyway.
        return super.getItemViewType(position);
    }
}
