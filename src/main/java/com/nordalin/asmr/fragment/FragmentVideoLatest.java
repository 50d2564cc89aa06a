/*
 * Shows a two-column grid of reviewed videos, newest first, optionally limited to one category.
 * initViewsAndEvents binds the views, reads the category argument and fetches. Pull-to-refresh and
 * setCategoryName refetch, and each success installs a new adapter over the returned videos and
 * their users.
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
 *  分类视频的最新Fragment
 */

public class FragmentVideoLatest extends BaseFragment {

    private RecyclerView rv_video_latest;
    private NoClashSwipeRefreshLayout srl_video_latest;

    private List<LeanVideo> leanVideoList = new ArrayList<>();

    //进入这个Fragment就会将这个值传进来
    private String categoryName;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_video_latest;
    }

    @Override
    protected void initViewsAndEvents(View rootView) {
        rv_video_latest = (RecyclerView) rootView.findViewById(R.id.rv_video_latest);

        srl_video_latest = (NoClashSwipeRefreshLayout) rootView.findViewById(R.id.srl_video_latest);

        rv_video_latest.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        srl_video_latest.setOnRefreshListener(() -> getVideoList());

        // Null when the key is absent; here null means the query below is not filtered by
        // category.
        categoryName = getArguments().getString("categoryName");

        getVideoList();

    }

    /**
     * Logs the new name and refetches at once; the views bound in initViewsAndEvents must already
     * exist.
     */
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;

        LogUtils.i("get the categoryName is " + categoryName);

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
     *  根据最新进行排序
     */
    private void getVideoList() {
        // There is no null guard on the category, so a fetch runs and the spinner shows on every
        // call.
        srl_video_latest.setRefreshing(true);

        AVQuery<LeanVideo> query = new AVQuery<LeanVideo>("Video");

        final List<LeanUser> leanUsers = new ArrayList<>();

        // With no category the query covers every reviewed video.
        if (categoryName != null) {
            query.whereContains("categoryTag", categoryName);
        }

        query.include("userList");

        //获取审核通过的
        query.whereEqualTo("review", 1);

        // createdAt is the server's creation time, so descending puts the newest upload first,
        // e.g. one from today before one from last week.
        query.orderByDescending("createdAt");

        query.findInBackground(new FindCallback<LeanVideo>() {
            @Override
            public void done(List<LeanVideo> list, AVException e) {
                // Stopped before the error check so a failed fetch does not leave the spinner
                // running.
                srl_video_latest.setRefreshing(false);

                if (e != null) {
                    LogUtils.i("视频分类获取失败------->" + e.toString());
                } else {

                    LogUtils.i("get the category video size is " + list.size());

                    leanVideoList.clear();
                    // The field now refers to the server's list; leanUsers is built in the same
                    // order so both lists line up by index for the adapter.
                    leanVideoList = list;

                    for (LeanVideo leanVideo : leanVideoList) {
                        LeanUser leanUser = leanVideo.getAVUser("userList");
                        leanUsers.add(leanUser);
                    }

                    VideoChildListAdapter videoChildListAdapter = new VideoChildListAdapter(getActivity(), leanVideoList, leanUsers);
                    rv_video_latest.setAdapter(videoChildListAdapter);

                    videoChildListAdapter.notifyDataSetChanged();

                }
            }
        });

    }
}
