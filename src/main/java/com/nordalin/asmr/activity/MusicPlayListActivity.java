/*
 * Shows the saved play list. onCreate reads the JSON string stored under "playList" in shared
 * preferences, turns it into a MusicSaveListBean list and hands that list to MusicPlayListAdapter.
 * The clear action blanks the stored value, empties that same list object and notifies the adapter
 * so the rows disappear.
 */
package com.nordalin.asmr.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nordalin.asmr.R;
import com.nordalin.asmr.adapter.MusicPlayListAdapter;
import com.nordalin.asmr.bean.MusicSaveListBean;
import com.nordalin.asmr.common.BaseActivity;
import com.nordalin.asmr.event.BaseEvent;
import com.nordalin.asmr.utils.JsonUtils;
import com.nordalin.asmr.utils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示总的当前正在播放的音乐列表页面
 */
public class MusicPlayListActivity extends BaseActivity {

    private RecyclerView rv_play_list;
    private TextView tv_list_clear;
    private ImageView iv_back;

    private MusicPlayListAdapter musicPlayListAdapter;
    /**
     * This empty list is replaced in onCreate by the parsed result, which is why the clear handler
     * checks for null before clearing.
     */
    private List<MusicSaveListBean> musicPlayList = new ArrayList<>();
    @Override
    public void onCreate() {
        setContentView(R.layout.activity_play_list);

        rv_play_list = (RecyclerView) findViewById(R.id.rv_play_list);
        rv_play_list.setOnClickListener(this);

        tv_list_clear = (TextView) findViewById(R.id.tv_list_clear);
        tv_list_clear.setOnClickListener(this);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_play_list.setLayoutManager(layoutManager);

        String playList = (String) SharePreferenceUtils.get(this, "playList", "");
        musicPlayList = JsonUtils.jsonToList(playList, new TypeToken<List<MusicSaveListBean>>() {
        });

        musicPlayListAdapter = new MusicPlayListAdapter(this, musicPlayList);
        rv_play_list.setAdapter(musicPlayListAdapter);
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_list_clear:
                // The stored value is reset first so the list is still empty when the screen is
                // reopened. The list passed to the adapter is then emptied in place rather than
                // reassigned, before notifyDataSetChanged redraws it.
                SharePreferenceUtils.put(this, "playList", "");
                // 清空列表里面的数据
                if (musicPlayList != null && musicPlayList.size() != 0) {
                    musicPlayList.clear();
                }

                musicPlayListAdapter.notifyDataSetChanged();
                break;

        }
    }

    @Override
    public void onEventReceive(BaseEvent baseEvent) {

    }
}
