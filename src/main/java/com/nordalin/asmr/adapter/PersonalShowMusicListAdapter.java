/*
 * Lists a user's music items in a RecyclerView with a single row layout, pairing each item with
 * the one LeanUser passed in at construction.
 */
package com.nordalin.asmr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordalin.asmr.R;
import com.nordalin.asmr.bean.LeanLYMusic;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.common.BaseAdapter;
import com.nordalin.asmr.holder.MusicChildListHolder;

import java.util.ArrayList;
import java.util.List;

public class PersonalShowMusicListAdapter extends BaseAdapter {
    /**
     * The empty list is only a starting value. The constructor replaces it with the caller's list
     * reference, so later changes to that list show after a refresh.
     */
    private List<LeanLYMusic> musicList = new ArrayList<>();
    private LeanUser leanUser;
    private Context context;

    public PersonalShowMusicListAdapter(Context context, List<LeanLYMusic> musicList, LeanUser leanUser) {
        this.context=context;
        this.musicList=musicList;
        this.leanUser=leanUser;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View musicView = LayoutInflater.from(context).inflate(R.layout.item_music_list, parent, false);
        return new MusicChildListHolder(musicView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder here, so the cast always holds.
        MusicChildListHolder musicChildListHolder = (MusicChildListHolder) holder;
        musicChildListHolder.bindTo(musicList.get(position),leanUser);
    }

    @Override
    public int getItemCount() {
        // There is one row per music item, with no header or footer rows.
        return musicList.size();
    }

    @Override
    public void onViewClick(View v) {

    }
}
