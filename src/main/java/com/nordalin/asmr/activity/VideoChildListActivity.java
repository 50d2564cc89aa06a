/*
 * Shows a row of three sub-category labels above a two-page pager of video list fragments, seeded
 * from the "categoryName" extra of the launching intent. onCreate finds the views and builds both
 * fragments. If that extra is present, getChildVideoList fills the labels, gives the first label's
 * text to both fragments as arguments, and only then wires the adapter, ViewPager and tab
 * indicator. Clicking a label turns it blue and passes its text to both fragments through
 * setCategoryName, so the two pages show the same category. The back image finishes the activity.
 */
package com.nordalin.asmr.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordalin.asmr.R;
import com.nordalin.asmr.adapter.MyFragmentPagerAdapter;
import com.nordalin.asmr.common.BaseActivity;
import com.nordalin.asmr.event.BaseEvent;
import com.nordalin.asmr.fragment.FragmentVideoHot;
import com.nordalin.asmr.fragment.FragmentVideoLatest;
import com.nordalin.asmr.views.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class VideoChildListActivity extends BaseActivity {
    private TextView tv_category_first;
    private TextView tv_category_second;
    private TextView tv_category_third;
    private TabPageIndicator tab_indicator_video;
    private ImageView iv_back;
    private ViewPager vp_video_child;
    /**
     * Page order comes from insertion order: index 0 is the latest fragment and index 1 the hot
     * one, matching the title order built in getChildVideoList.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private MyFragmentPagerAdapter pagerAdapter;
    private FragmentVideoLatest fragmentVideoLatest;
    private FragmentVideoHot fragmentVideoHot;

    @Override
    public void onCreate() {
        setContentView(R.layout.activity_video_child_list);
        tv_category_first = (TextView) findViewById(R.id.tv_category_first);
        tv_category_second = (TextView) findViewById(R.id.tv_category_second);
        tv_category_third = (TextView) findViewById(R.id.tv_category_third);
        // The first label starts highlighted because its text is the category handed to the
        // fragments as arguments when the screen opens.
        tv_category_first.setTextColor(ContextCompat.getColor(this, R.color.blue));
        tv_category_first.setOnClickListener(this);
        tv_category_second.setOnClickListener(this);
        tv_category_third.setOnClickListener(this);
        tab_indicator_video = (TabPageIndicator) findViewById(R.id.tab_indicator_video);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        vp_video_child = (ViewPager) findViewById(R.id.vp_video_child);
        iv_back.setOnClickListener(this);

        fragmentVideoLatest = new FragmentVideoLatest();
        fragmentVideoHot = new FragmentVideoHot();
        fragmentList.add(fragmentVideoLatest);
        fragmentList.add(fragmentVideoHot);
        String categoryName = getIntent().getStringExtra("categoryName");
        // Without this extra getChildVideoList never runs, so the ViewPager gets no adapter and
        // the tab indicator is never bound or styled.
        if (categoryName != null) {
            getChildVideoList(categoryName);
        }
    }

    /**
     * Called only after setViewPager. Selected tab text and the indicator are blue and the other
     * tabs' text is white, matching the colours used for the category labels.
     */
    private void setTabPagerIndicator() {
        tab_indicator_video.setIndicatorMode(TabPageIndicator.IndicatorMode.MODE_WEIGHT_NOEXPAND_NOSAME);
        tab_indicator_video.setDividerPadding(10);
        tab_indicator_video.setIndicatorColorResource(R.color.blue);
        tab_indicator_video.setTextColorSelected(ContextCompat.getColor(this, R.color.blue));
        tab_indicator_video.setTextColorResource(R.color.white);
    }

    @Override
    public void onViewClick(View v) {
        // Each category case recolours all three labels so exactly one is blue, then sends that
        // label's current text (as set by getChildVideoList) to both fragments, keeping the two
        // pages on the same category.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_category_first:
                tv_category_first.setTextColor(ContextCompat.getColor(this, R.color.blue));
                tv_category_second.setTextColor(ContextCompat.getColor(this, R.color.white));
                tv_category_third.setTextColor(ContextCompat.getColor(this, R.color.white));
                fragmentVideoHot.setCategoryName(tv_category_first.getText().toString());
                fragmentVideoLatest.setCategoryName(tv_category_first.getText().toString());
                break;
            case R.id.tv_category_second:
                tv_category_first.setTextColor(ContextCompat.getColor(this, R.color.white));
                tv_category_second.setTextColor(ContextCompat.getColor(this, R.color.blue));
                tv_category_third.setTextColor(ContextCompat.getColor(this, R.color.white));
                fragmentVideoHot.setCategoryName(tv_category_second.getText().toString());
                fragmentVideoLatest.setCategoryName(tv_category_second.getText().toString());
                break;
            case R.id.tv_category_third:
                tv_category_first.setTextColor(ContextCompat.getColor(this, R.color.white));
                tv_category_second.setTextColor(ContextCompat.getColor(this, R.color.white));
                tv_category_third.setTextColor(ContextCompat.getColor(this, R.color.blue));
                fragmentVideoHot.setCategoryName(tv_category_third.getText().toString());
                fragmentVideoLatest.setCategoryName(tv_category_third.getText().toString());
                break;
        }
    }

    @Override
    public void onEventReceive(BaseEvent event) {

    }

    /**
     * Maps the launch category to three labels, and in every matched case the first label is the
     * category itself. A name matching no case leaves the labels as the layout defines them, and
     * the first label's text is still what the fragments receive.
     */
    private void getChildVideoList(String categoryName) {
        switch (categoryName) {
            case "耳搔":
                tv_category_first.setText("耳搔");
                tv_category_second.setText("扮演");
                tv_category_third.setText("音声");
                break;
            case "指触":
                tv_category_first.setText("指触");
                tv_category_second.setText("美妆");
                tv_category_third.setText("SPA");
                break;
            case "热舞":
                tv_category_first.setText("热舞");
                tv_category_second.setText("电音");
                tv_category_third.setText("演唱会");
                break;
            case "料理":
                tv_category_first.setText("料理");
                tv_category_second.setText("吃播");
                tv_category_third.setText("旅游");
                break;
            case "POV":
                tv_category_first.setText("POV");
                tv_category_second.setText("影视");
                tv_category_third.setText("VR");
                break;
            case "脑波":
                tv_category_first.setText("脑波");
                tv_category_second.setText("黑科技");
                tv_category_third.setText("机器人");
                break;
            case "动画":
                tv_category_first.setText("动画");
                tv_category_second.setText("鬼畜");
                tv_category_third.setText("MAD");
                break;
            case "游戏":
                tv_category_first.setText("游戏");
                tv_category_second.setText("格斗");
                tv_category_third.setText("虫怪");
                break;
        }
        // One Bundle is shared by both fragments. It has to be attached before the adapter adds
        // the fragments, because a fragment that has already been added cannot take new arguments.
        Bundle bundle = new Bundle();
        bundle.putString("categoryName", tv_category_first.getText().toString());
        fragmentVideoHot.setArguments(bundle);
        fragmentVideoLatest.setArguments(bundle);

        // Title order must match fragmentList, so "最新" labels page 0 and "最热" labels page 1.
        List<String> titles = new ArrayList<>();
        titles.add("最新");
        titles.add("最热");
        // The adapter is built here, after the arguments are set, so the pages are created with a
        // category already in place.
        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
        pagerAdapter.setTitles(titles);
        vp_video_child.setAdapter(pagerAdapter);
        // The indicator reads its tabs from the ViewPager's adapter, so it is bound after
        // setAdapter and styled afterwards.
        tab_indicator_video.setViewPager(vp_video_child);
        setTabPagerIndicator();
    }
}
