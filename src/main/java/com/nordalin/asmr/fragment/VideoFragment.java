/*
 * Shows a two-page video section: the recommend page at index 0 and the home page at index 1, with
 * a tab label for each and a search icon. initViewsAndEvents finds the views and fills
 * fragmentList. The pager adapter is only built on the first visible call, which then reads that
 * list. Swiping pages and tapping labels both end with the selected label blue and the other
 * white. Hiding this section is passed on to the recommend page.
 */
package com.nordalin.asmr.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.SearchActivity;
import com.nordalin.asmr.adapter.MyFragmentPagerAdapter;
import com.nordalin.asmr.common.BaseFragment;
import com.nordalin.asmr.event.BaseEvent;

import java.util.ArrayList;
import java.util.List;

public class VideoFragment extends BaseFragment {

    private ImageView iv_search;

    private ViewPager vp_home; // 容纳fragment的View Pager
    private MyFragmentPagerAdapter myFragmentPagerAdapter;

    private List<Fragment> fragmentList = new ArrayList<>(); // fragment的列表
    private VideoRecommendFragment videoRecommendFragment; // 推荐的fragment
    private VideoHomeFragment videoHomeFragment; // 首页的fragment

    private TextView tv_video_recommend;
    private TextView tv_video_home;


    /**
     * 返回fragment的view布局
     *
     * @return layoutID
     */
    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_video;
    }

    /**
     * 初始化组件，往List中添加fragment
     */
    @Override
    protected void initViewsAndEvents(View view) {
        // 设置搜索按钮
        iv_search = (ImageView) view.findViewById(R.id.iv_search);
        iv_search.setOnClickListener(this);

        tv_video_recommend = (TextView) view.findViewById(R.id.tv_video_recommend);
        tv_video_home = (TextView) view.findViewById(R.id.tv_video_home);

        tv_video_home.setOnClickListener(this);
        tv_video_recommend.setOnClickListener(this);

        vp_home = (ViewPager) view.findViewById(R.id.vp_home);
        videoRecommendFragment = new VideoRecommendFragment();
        videoHomeFragment = new VideoHomeFragment();

        // The add order fixes the page indexes: 0 is recommend and 1 is home, which setCurrentItem
        // and both switch statements rely on.
        fragmentList.add(videoRecommendFragment);
        fragmentList.add(videoHomeFragment);

    }

    @Override
    protected void onFirstUserVisible() {

        // Built here rather than in initViewsAndEvents, so that method must already have filled
        // fragmentList. The child fragment manager is used because the pages live inside this
        // fragment.
        myFragmentPagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentList);
        vp_home.setAdapter(myFragmentPagerAdapter);
        // Opens on the home page rather than the first page.
        vp_home.setCurrentItem(1);

        vp_home.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The cases follow the page order in fragmentList; with two pages no other
                // position can occur.
                switch (position){
                    case 0:
                        tv_video_recommend.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
                        tv_video_home.setTextColor(Color.WHITE);
                        break;
                    case 1:
                        tv_video_home.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
                        tv_video_recommend.setTextColor(Color.WHITE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void onUserInvisible() {
        // Only the recommend page is told it is hidden; the home page gets no such call from here.
        videoRecommendFragment.fragmentIsInVisible();
    }

    @Override
    protected void DestroyViewAndThing() {

    }


    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onViewClick(View v) {

        switch (v.getId()) {
            case R.id.iv_search:
                Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
                // The search screen is opened with searchFlag set to "video" for this section.
                searchIntent.putExtra("searchFlag", "video");
                startActivity(searchIntent);
                break;
            case R.id.tv_video_recommend:
                // The colors are also set here directly, because setCurrentItem on the page
                // already shown does not fire onPageSelected.
                vp_home.setCurrentItem(0);
                tv_video_recommend.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
                tv_video_home.setTextColor(Color.WHITE);
                break;
            case R.id.tv_video_home:
                vp_home.setCurrentItem(1);
                tv_video_home.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
                tv_video_recommend.setTextColor(Color.WHITE);
                break;
        }
    }
    /**
     * 事件的接受
     *
     * @param event
     */
    @Override
    public void onEventReceive(BaseEvent event) {

    }
}
