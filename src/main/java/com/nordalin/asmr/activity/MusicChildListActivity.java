/*
 * Shows one music category as three sub-category labels above a two-tab pager of list fragments.
 * The tag passed in the intent as musicTag picks the three labels, and the first label is handed
 * to both fragments as their categoryName argument before the pager is built. Tapping a label
 * recolors the three labels and passes its text to both fragments through setCategoryName. Without
 * a tag no labels are set and no adapter is attached, so the pager stays empty.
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
import com.nordalin.asmr.fragment.FragmentMusicHot;
import com.nordalin.asmr.fragment.FragmentMusicLatest;
import com.nordalin.asmr.views.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MusicChildListActivity extends BaseActivity {
    private ViewPager vp_music_child;
    private TextView tv_category_first, tv_category_second, tv_category_third;
    private TabPageIndicator tab_indicator_music;
    /**
     * List order is page order: index 0 is the latest fragment and index 1 the hot one, matching
     * the titles set in getMusicChildList.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private FragmentMusicHot fragmentMusicHot;
    private FragmentMusicLatest fragmentMusicLatest;
    private ImageView iv_back;
    private MyFragmentPagerAdapter pagerAdapter;

    @Override
    public void onCreate() {
        setContentView(R.layout.activity_music_child_list);
        tv_category_first = (TextView) findViewById(R.id.tv_category_first);
        tv_category_second = (TextView) findViewById(R.id.tv_category_second);
        tv_category_third = (TextView) findViewById(R.id.tv_category_third);
        // The first label starts selected, matching the category the fragments are first given.
        tv_category_first.setTextColor(ContextCompat.getColor(this, R.color.blue));
        tv_category_first.setOnClickListener(this);
        tv_category_second.setOnClickListener(this);
        tv_category_third.setOnClickListener(this);
        tab_indicator_music = (TabPageIndicator) findViewById(R.id.tab_indicator_music);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        vp_music_child = (ViewPager) findViewById(R.id.vp_music_child);
        iv_back.setOnClickListener(this);
        fragmentMusicLatest = new FragmentMusicLatest();
        fragmentMusicHot = new FragmentMusicHot();
        fragmentList.add(fragmentMusicLatest);
        fragmentList.add(fragmentMusicHot);
        String categoryName = getIntent().getStringExtra("musicTag");
        // The pager, adapter and indicator are only set up when a tag is present.
        if (categoryName != null) {
            getMusicChildList(categoryName);
        }
    }

    private void setTabPagerIndicator() {
        tab_indicator_music.setIndicatorMode(TabPageIndicator.IndicatorMode.MODE_WEIGHT_NOEXPAND_NOSAME);// 设置模式
        tab_indicator_music.setDividerPadding(10);
        tab_indicator_music.setIndicatorColorResource(R.color.blue);// 设置指示器的颜色
        tab_indicator_music.setTextColorSelected(ContextCompat.getColor(this, R.color.blue)); // 设置Tab标题文字的选中颜色
        tab_indicator_music.setTextColorResource(R.color.white);// 设置Tab标题的默认颜色
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_category_first:
                // Each case makes its own label blue and the other two white, then sends its text
                // to both fragments, so the two tabs always show the same sub-category.
                tv_category_first.setTextColor(ContextCompat.getColor(this, R.color.blue));
                tv_category_second.setTextColor(ContextCompat.getColor(this, R.color.white));
                tv_category_third.setTextColor(ContextCompat.getColor(this, R.color.white));
                fragmentMusicLatest.setCategoryName(tv_category_first.getText().toString());
                fragmentMusicHot.setCategoryName(tv_category_first.getText().toString());
                break;
            case R.id.tv_category_second:
                tv_category_first.setTextColor(ContextCompat.getColor(this, R.color.white));
                tv_category_second.setTextColor(ContextCompat.getColor(this, R.color.blue));
                tv_category_third.setTextColor(ContextCompat.getColor(this, R.color.white));
                fragmentMusicLatest.setCategoryName(tv_category_second.getText().toString());
                fragmentMusicHot.setCategoryName(tv_category_second.getText().toString());
                break;
            case R.id.tv_category_third:
                tv_category_first.setTextColor(ContextCompat.getColor(this, R.color.white));
                tv_category_second.setTextColor(ContextCompat.getColor(this, R.color.white));
                tv_category_third.setTextColor(ContextCompat.getColor(this, R.color.blue));
                fragmentMusicLatest.setCategoryName(tv_category_third.getText().toString());
                fragmentMusicHot.setCategoryName(tv_category_third.getText().toString());
                break;
            default:
                break;
        }
    }

    @Override
    public void onEventReceive(BaseEvent baseEvents) {
    }

    /**
     * Example: tag 耳语 sets the labels to 耳语, 扮演 and 采耳, and both fragments start with 耳语. A tag
     * that is not listed leaves the labels as the layout set them, yet the pager is still built
     * from the first label's text.
     */
    private void getMusicChildList(String tag) {
        switch (tag) {
            case "音声":
                tv_category_first.setText("音声");
                tv_category_second.setText("宠音");
                tv_category_third.setText("磁音");
                break;
            case "耳语":
                tv_category_first.setText("耳语");
                tv_category_second.setText("扮演");
                tv_category_third.setText("采耳");
                break;
            case "脑波":
                tv_category_first.setText("脑波");
                tv_category_second.setText("巴洛克");
                tv_category_third.setText("门罗");
                break;
            case "I-Doser":
                tv_category_first.setText("I-Doser");
                tv_category_second.setText("天籁");
                tv_category_third.setText("电音");
                break;
            case "物触":
                tv_category_first.setText("物触");
                tv_category_second.setText("剪发");
                tv_category_third.setText("液体");
                break;
            case "咀嚼":
                tv_category_first.setText("咀嚼");
                tv_category_second.setText("唇音");
                tv_category_third.setText("口腔");
                break;
            default:
                break;
        }
        // One Bundle serves both fragments. setArguments must run before the fragments are
        // attached, which is why it comes ahead of setAdapter.
        Bundle bundle = new Bundle();
        bundle.putString("categoryName", tv_category_first.getText().toString());
        fragmentMusicHot.setArguments(bundle);
        fragmentMusicLatest.setArguments(bundle);
        // Titles line up with fragmentList by index: 最新 for the latest fragment and 最热 for the hot
        // one.
        List<String> titles = new ArrayList<>();
        titles.add("最新");
        titles.add("最热");
        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
        pagerAdapter.setTitles(titles);
        vp_music_child.setAdapter(pagerAdapter);
        // The indicator reads its tabs from the pager, so the adapter must be set first; styling
        // follows in setTabPagerIndicator.
        tab_indicator_music.setViewPager(vp_music_child);
        setTabPagerIndicator();
    }
}
