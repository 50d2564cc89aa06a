/*
 * Shows a four-tab pager of liked and bought music and videos. onCreate builds four fragments and
 * a parallel list of four titles, gives both to MyFragmentPagerAdapter on the ViewPager, then
 * binds a TabPageIndicator to the pager and styles it. The back icon finishes the activity.
 */
package com.nordalin.asmr.activity;

import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.nordalin.asmr.R;
import com.nordalin.asmr.adapter.MyFragmentPagerAdapter;
import com.nordalin.asmr.common.BaseActivity;
import com.nordalin.asmr.event.BaseEvent;
import com.nordalin.asmr.fragment.MusicBuyFragment;
import com.nordalin.asmr.fragment.MusicLikeFragment;
import com.nordalin.asmr.fragment.VideoBuyFragment;
import com.nordalin.asmr.fragment.VideoLikeFragment;
import com.nordalin.asmr.views.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示所有的收藏和购买的视频和音乐信息，是一个简单的viewpager的展示
 */
public class MyLikeActivity extends BaseActivity {

    private TabPageIndicator indicator;
    private ViewPager vp_like;
    private MyFragmentPagerAdapter pagerAdapter;
    private ImageView iv_back;

    @Override
    public void onCreate() {
        setContentView(R.layout.activity_my_like);

        indicator = (TabPageIndicator) findViewById(R.id.tab_indicator_like);
        vp_like = (ViewPager) findViewById(R.id.vp_like);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        VideoLikeFragment videoLikeFragment = new VideoLikeFragment();
        MusicLikeFragment musicLikeFragment = new MusicLikeFragment();
        MusicBuyFragment musicBuyFragment = new MusicBuyFragment();
        VideoBuyFragment videoBuyFragment = new VideoBuyFragment();

        // The order here must match the titles list, because titles are matched to pages by
        // position: 0 liked music, 1 liked video, 2 bought music, 3 bought video.
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(musicLikeFragment);
        fragmentList.add(videoLikeFragment);
        fragmentList.add(musicBuyFragment);
        fragmentList.add(videoBuyFragment);

        List<String> titles = new ArrayList<>();

        titles.add("收藏音乐");
        titles.add("收藏视频");
        titles.add("购买音乐");
        titles.add("购买视频");

        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
        pagerAdapter.setTitles(titles);
        vp_like.setAdapter(pagerAdapter);

        // Bound after setAdapter, so the pager already holds its four pages when the indicator
        // attaches. Styling is applied afterwards.
        indicator.setViewPager(vp_like);
        setTabPagerIndicator();
    }

    // 设置指示器的样式
    private void setTabPagerIndicator() {
        // Selected tab text and the indicator are blue and unselected tab text is white, with 10
        // as the divider padding.
        indicator.setIndicatorMode(TabPageIndicator.IndicatorMode.MODE_WEIGHT_NOEXPAND_NOSAME);
        indicator.setDividerPadding(10);
        indicator.setIndicatorColorResource(R.color.blue);
        indicator.setTextColorSelected(ContextCompat.getColor(this, R.color.blue));
        indicator.setTextColorResource(R.color.white);
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onEventReceive(BaseEvent baseEvent) {

    }


}
