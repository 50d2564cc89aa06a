/*
 * Shows a user's collected tracks, one MusicChildListHolder per entry of musics, paired with the
 * user at the same index of users. showDeleteButton switches every row's delete control on or off
 * by storing a flag and rebinding. A delete click saves the track, removes it from the current
 * user's "musicCollection" relation and saves the user. Only after that save succeeds are the
 * entries dropped from both lists and the list refreshed.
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
import com.nordalin.asmr.R;
import com.nordalin.asmr.bean.LeanLYMusic;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.common.BaseAdapter;
import com.nordalin.asmr.holder.MusicChildListHolder;
import com.nordalin.asmr.utils.LogUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 音频列表适配器
 * 没有分类
 */
public class MusicChildListAdapter extends BaseAdapter {

    private final int TYPE_MUSIC = 12;

    private List<LeanLYMusic> musics;
    private List<LeanUser> users;
    /**
     * Read on each bind, so changing it needs a full rebind, which showDeleteButton does.
     */
    private boolean isDeleteShow;

    public MusicChildListAdapter(Context context, List<LeanLYMusic> list, List<LeanUser> userList) {
        this.context = context;
        this.musics = list;
        this.users = userList;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof MusicChildListHolder) {
            // The lambda captures the track object, not the position, so a later delete still
            // removes the right entry after rows shift.
            final LeanLYMusic music = musics.get(getRealPosition(position));
            LeanUser user = users.get(getRealPosition(position));
            MusicChildListHolder musicListHolder = (MusicChildListHolder) holder;
            musicListHolder.bindTo(music, user);
            musicListHolder.bindTo(isDeleteShow);
            // Saves the music object as the like button does (deleting it would take the track from
            // everyone), then drops it from the current user's musicCollection relation and saves the user.
            musicListHolder.rl_music_delete.setOnClickListener(v -> {
                AVObject.saveAllInBackground(Arrays.asList(music), new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        // Runs whether or not the first save reported an error, since e is not
                        // checked here.
                        AVRelation relation = AVUser.getCurrentUser().getRelation("musicCollection");
                        relation.remove(music);
                        AVUser.getCurrentUser().saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {
                                    LogUtils.i("删除音频收藏成功！");
                                    // The index has to be read before the track is removed from
                                    // musics, or the matching user could not be found. Example: a
                                    // track at index 2 removes users[2], then the track.
                                    users.remove(musics.indexOf(music));
                                    musics.remove(music);
                                    // A full refresh rebinds every row, so later rows move up one
                                    // index.
                                    MusicChildListAdapter.this.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                });
            });
        }
    }

    /**
     * 获取实际位置
     */
    private int getRealPosition(int position) {
        // Identity mapping, since this list has no header rows.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicChildListHolder(LayoutInflater.from(context).inflate(R.layout.item_music_list, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_MUSIC;
    }

    @Override
    public int getItemCount() {
        return musics.size();
    }

    @Override
    public void onViewClick(View v) {

    }

    /**
     * 显示删除按钮
     */
    public boolean showDeleteButton(Boolean isShow) {
        // A null Boolean fails when unboxed into the boolean field.
        isDeleteShow = isShow;
        notifyDataSetChanged();
        // Returns the argument.
        return isShow;
    }
}
