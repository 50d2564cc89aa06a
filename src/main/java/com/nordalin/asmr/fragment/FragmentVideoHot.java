/*
 * Shows a two-column grid of reviewed videos in one category, most played first, fetched by an
 * AVQuery on the "Video" class. initViewsAndEvents binds the views, reads the category from the
 * arguments and runs the first fetch. Pull-to-refresh and setCategoryName both rerun getVideoList.
 * Each successful fetch builds a new adapter from the returned videos and a matching list of their
 * users.
 */
package com.nordalin.asmr.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.nordalin.asmr.R;
import com.nordalin.asmr.adapter.VideoChildListAdapter;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.bean.LeanVideo;
import com.nordalin.asmr.common.BaseFragment;
import com.nordalin.asmr.utils.LogUtils;
import com.nordalin.asmr.views.NoClashSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 *  分类视频的热门Fragment
 */

public class FragmentVideoHot extends BaseFragment {

    private RecyclerView rv_video_hot;
    private NoClashSwipeRefreshLayout srl_video_hot;
    /**
     * Replaced wholesale by the result list of each successful fetch; the adapter is built on that
     * same list.
     */
    private List<LeanVideo> leanVideoList = new ArrayList<>();

    //进入这个Fragment就会将这个值传进来
    private String categoryName;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_video_hot;
    }

    @Override
    protected void initViewsAndEvents(View rootView) {
        rv_video_hot = (RecyclerView) rootView.findViewById(R.id.rv_video_hot);

        srl_video_hot = (NoClashSwipeRefreshLayout) rootView.findViewById(R.id.srl_video_hot);

        rv_video_hot.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        srl_video_hot.setOnRefreshListener(() -> getVideoList());

        // Bundle.getString gives null when the "categoryName" key is absent, and then getVideoList
        // does nothing.
        categoryName = getArguments().getString("categoryName");

        getVideoList();

    }

    /**
     * Needs initViewsAndEvents to have run first, because getVideoList uses the refresh layout
     * bound there.
     */
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;

        getVideoList();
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

    /**
     *  根据热门进行排序
     */
    private void getVideoList() {

        // Without a category no query is sent and the refresh spinner is left as it was.
        if (categoryName != null) {
            srl_video_hot.setRefreshing(true);

            AVQuery<LeanVideo> query = new AVQuery<LeanVideo>("Video");

            final List<LeanUser> leanUsers = new ArrayList<>();

            if (categoryName != null) {
                // whereContains matches categoryName as a substring of categoryTag, so a
                // categoryTag that merely includes the name still matches.
                query.whereContains("categoryTag", categoryName);
            }

            // Fetches the linked user with each video, so getAVUser below returns its data without
            // another request.
            query.include("userList");

            //获取审核通过的
            query.whereEqualTo("review", 1);

            //按播放量排序
            query.orderByDescending("playAmount");

            query.findInBackground(new FindCallback<LeanVideo>() {
                @Override
                public void done(List<LeanVideo> list, AVException e) {
                    // Stopped before the error check so the spinner ends on failure as well as on
                    // success.
                    srl_video_hot.setRefreshing(false);

                    if (e != null) {
                        LogUtils.i("视频分类获取失败------->" + e.toString());
                    } else {

                        LogUtils.i("get the category video size is hot " + list.size());

                        leanVideoList.clear();
                        leanVideoList = list;

                        // leanUsers is filled in the same order as the videos, so index i of both
                        // lists describes one item.
                        for (LeanVideo leanVideo : leanVideoList) {
                            LeanUser leanUser = leanVideo.getAVUser("userList");
                            leanUsers.add(leanUser);
                        }

                        VideoChildListAdapter videoChildListAdapter = new VideoChildListAdapter(getActivity(), leanVideoList, leanUsers);
                        rv_video_hot.setAdapter(videoChildListAdapter);

                        videoChildListAdapter.notifyDataSetChanged();

                    }
                }
            });

        }
    }
}
