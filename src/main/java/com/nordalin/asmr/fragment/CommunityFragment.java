/*
 * Builds the community screen: five fixed discussion areas, each with a title, short description,
 * object id and bundled image, shown in a vertical list through CircleListAdapter. Nothing is
 * fetched or changed after setup, so the visibility, click and destroy callbacks stay empty.
 */
package com.nordalin.asmr.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nordalin.asmr.R;
import com.nordalin.asmr.adapter.CircleListAdapter;
import com.nordalin.asmr.bean.CircleBean;
import com.nordalin.asmr.common.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class CommunityFragment extends BaseFragment
{
    private RecyclerView rv_circle;
    private CircleListAdapter circleListAdapter;
    /**
     * Backing list handed to the adapter; entries appear on screen in the order they are added.
     */
    private List<CircleBean> circleBeanList = new ArrayList<>();

    @Override
    protected int getContentViewLayoutID()
    {
        return R.layout.fragment_community;
    }

    @Override
    protected void initViewsAndEvents(View rootView)
    {
        // Each entry's fixed object id is passed to the adapter together with its display text and
        // image.
        rv_circle = (RecyclerView) rootView.findViewById(R.id.rv_community);
        CircleBean nightCircleBean = new CircleBean();
        nightCircleBean.setTitle("深夜区");
        nightCircleBean.setContent("夜深了，街静了。");
        nightCircleBean.setObjectId("583f966561ff4b006c18ad80");
        nightCircleBean.setBitmap(R.mipmap.night_circle);
        CircleBean musicCircleBean = new CircleBean();
        musicCircleBean.setTitle("音声区");
        musicCircleBean.setContent("老司机，不翻车。");
        musicCircleBean.setObjectId("583f966c79bc440065a283f6");
        musicCircleBean.setBitmap(R.mipmap.music_circle);
        CircleBean videoCircleBean = new CircleBean();
        videoCircleBean.setTitle("影音区");
        videoCircleBean.setContent("ASMR深入探讨");
        videoCircleBean.setObjectId("583f967279bc440065a28410");
        videoCircleBean.setBitmap(R.mipmap.video_circle);
        CircleBean sleepCircleBean = new CircleBean();
        sleepCircleBean.setTitle("失眠区");
        sleepCircleBean.setContent("科学睡眠，合理睡眠。");
        sleepCircleBean.setBitmap(R.mipmap.sleep_circle);
        sleepCircleBean.setObjectId("583f96862f301e005cf3b607");
        CircleBean techCircleBean = new CircleBean();
        techCircleBean.setTitle("科普区");
        techCircleBean.setContent("ASMR是什么，怎么制作的？");
        techCircleBean.setBitmap(R.mipmap.tech_circle);
        techCircleBean.setObjectId("583f968fa22b9d006c0bac7a");
        circleBeanList.add(nightCircleBean);
        circleBeanList.add(musicCircleBean);
        circleBeanList.add(videoCircleBean);
        circleBeanList.add(sleepCircleBean);
        circleBeanList.add(techCircleBean);
        // The adapter receives the filled list, and LinearLayoutManager stacks its rows vertically
        // in list order.
        circleListAdapter = new CircleListAdapter(getActivity(), circleBeanList);
        rv_circle.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_circle.setAdapter(circleListAdapter);
    }

    /**
     * Empty because the entries are static: there is nothing to reload when the fragment becomes
     * visible and nothing to release when it is hidden.
     */
    @Override
    protected void onFirstUserVisible()
    {

    }

    @Override
    protected void onUserVisible()
    {

    }

    @Override
    protected void onUserInvisible()
    {

    }

    @Override
    public void onViewClick(View view)
    {

    }

    @Override
    protected void DestroyViewAndThing()
    {

    }
}
