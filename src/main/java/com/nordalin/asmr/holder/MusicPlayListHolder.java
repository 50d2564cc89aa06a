/*
 * Shows one saved play-list entry (track name, singer name and cover image) in a list row, and
 * when the row is tapped opens the music player screen with that entry's audio URL. bindTo stores
 * the bean that onViewClick later reads, so a row has to be bound before it can be tapped.
 */
package com.nordalin.asmr.holder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.MusicPlayActivity;
import com.nordalin.asmr.bean.MusicSaveListBean;
import com.nordalin.asmr.common.BaseHolder;
import com.nordalin.asmr.utils.AppManager;
import com.nordalin.asmr.utils.DensityUtil;

public class MusicPlayListHolder extends BaseHolder {
    private TextView tv_music_name;
    private ImageView iv_music_background;
    private TextView tv_singer_name;
    private MusicSaveListBean musicSaveListBean;
    @Override
    public void onViewClick(View v) {
        // Any player screen that AppManager tracks is finished first, so the intent below starts
        // the player again with the new URL.
        AppManager.getAppManager().finishActivity(MusicPlayActivity.class);
        Intent intent = new Intent(itemView.getContext(),MusicPlayActivity.class);
        String url = musicSaveListBean.getMusicUrl();
        intent.putExtra("musicUrl",url);
        itemView.getContext().startActivity(intent);
        ((Activity)itemView.getContext()).finish();
    }

    public MusicPlayListHolder(View itemView) {
        super(itemView);
        tv_music_name = itemView.findViewById(R.id.tv_music_name);
        iv_music_background = itemView.findViewById(R.id.iv_music_background);
        tv_singer_name = itemView.findViewById(R.id.tv_singer_name);
        itemView.setOnClickListener(this);
    }

    public void bindTo(MusicSaveListBean musicSaveListBean){
        this.musicSaveListBean = musicSaveListBean;
        tv_music_name.setText(musicSaveListBean.getMusicName());
        tv_singer_name.setText(musicSaveListBean.getMusicSingerName());
        // The cover is requested at 360 by 300 dp, converted to pixels for the current screen,
        // rather than at its source size.
        Glide.with(itemView.getContext()).load(musicSaveListBean.getBackgroundUrl()).override(DensityUtil.dip2px(itemView.getContext(),360),DensityUtil.dip2px(itemView.getContext(),300)).into(iv_music_background);
    }
}
