/*
 * Holds two tabbed pages, the status feed and the community page, in a ViewPager with a tab
 * indicator. The pager adapter, the titles and the indicator are set up once when the view is
 * built. The indicator's look is then set in setTabPagerIndicator.
 */
package com.nordalin.asmr.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.nordalin.asmr.R;
import com.nordalin.asmr.adapter.MyFragmentPagerAdapter;
import com.nordalin.asmr.common.BaseFragment;
import com.nordalin.asmr.views.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class DynamicFragment extends BaseFragment {

    private ViewPager vp_dynamic;
    private MyFragmentPagerAdapter pagerAdapter;
    private TabPageIndicator tb_fragment_dynamic;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_dynamic;
    }

    @Override
    protected void initViewsAndEvents(View view) {
        vp_dynamic = (ViewPager) view.findViewById(R.id.vp_dynamic);
        tb_fragment_dynamic = (TabPageIndicator) view.findViewById(R.id.tab_fragment_dynamic);

        // Pages and titles are added in the same order, so each title at an index labels the page
        // at that index.
        List<Fragment> fragments = new ArrayList<Fragment>();
        DynamicDynamicFragment dynamicDynamicFragment = new DynamicDynamicFragment();
        CommunityFragment communityFragment = new CommunityFragment();
        fragments.add(dynamicDynamicFragment);
        fragments.add(communityFragment);
        List<String> titles = new ArrayList<String>();
        titles.add("动态");
        titles.add("社区");
        // The pages are children of this fragment, so they come back with its view when it is
        // rebuilt.
        pagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(), fragments);
        pagerAdapter.setTitles(titles);
        // The pager gets its adapter before the indicator is attached to the pager.
        vp_dynamic.setAdapter(pagerAdapter);
        tb_fragment_dynamic.setViewPager(vp_dynamic);

        // Styling is applied after the indicator is attached to the pager.
        setTabPagerIndicator();
    }

    /**
     * Sets the indicator mode, padding and colors. The colors come from app color resources.
     */
    private void setTabPagerIndicator() {
        tb_fragment_dynamic.setIndicatorMode(TabPageIndicator.IndicatorMode.MODE_WEIGHT_NOEXPAND_NOSAME);//设置缩放,且不同边
        tb_fragment_dynamic.setDividerPadding(10);//设置间距
        tb_fragment_dynamic.setIndicatorColorResource(R.color.blue);//设置颜色
        tb_fragment_dynamic.setTextColorSelected(ContextCompat.getColor(getActivity(),R.color.blue));//设置选中字体色
        tb_fragment_dynamic.setTextColorResource(R.color.white);//设置字体色
    }

    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    protected void DestroyViewAndThing() {

    }

    @Override
    public void onViewClick(View v) {

    }
}
