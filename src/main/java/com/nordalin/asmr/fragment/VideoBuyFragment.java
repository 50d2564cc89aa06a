/*
 * Lists the videos the signed-in user has bought, newest first, in a two-column grid with
 * pull-to-refresh. getVideoBuyList reads the current user's "buyVideo" relation. It runs from the
 * first-visible hook and on every swipe refresh. Its callback stops the spinner and replaces the
 * adapter with one built from the results and a parallel list of each video's user.
 */
package com.nordalin.asmr.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.nordalin.asmr.R;
import com.nordalin.asmr.adapter.VideoChildListAdapter;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.bean.LeanVideo;
import com.nordalin.asmr.common.BaseFragment;
import com.nordalin.asmr.views.NoClashSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class VideoBuyFragment extends BaseFragment {
    private RecyclerView rv_personal_video_buy;
    private VideoChildListAdapter videoChildListAdapter;
    private NoClashSwipeRefreshLayout srl_personal_video_buy;
    private boolean isDelete;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_video_buy;
    }

    @Override
    protected void initViewsAndEvents(View view) {
        rv_personal_video_buy = (RecyclerView) view.findViewById(R.id.rv_personal_video_buy);
        srl_personal_video_buy = (NoClashSwipeRefreshLayout) view.findViewById(R.id.srl_personal_video_buy);

        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);


        rv_personal_video_buy.setLayoutManager(layoutManager);
        srl_personal_video_buy.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getVideoBuyList();
            }
        });
    }

    @Override
    protected void onFirstUserVisible() {
        getVideoBuyList();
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
    public void onViewClick(View view) {

    }


    private void getVideoBuyList() {
        // The spinner is switched on here so it also shows on the first load, not only on a swipe.
        // The callback always turns it off, whether or not the query failed.
        srl_personal_video_buy.setRefreshing(true);
        // Needs a signed-in user, as the relation is read straight from the current user object.
        AVRelation<LeanVideo> relation = AVUser.getCurrentUser(LeanUser.class).getRelation("buyVideo");
        AVQuery<LeanVideo> query = relation.getQuery();

        final List<LeanUser> userList = new ArrayList<>();
        query.include("userList");
        query.addDescendingOrder("createdAt");
        query.limit(1000);
        // Tries the network first and falls back to a cached copy of the results when the request
        // fails.
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.findInBackground(new FindCallback<LeanVideo>() {
            @Override
            public void done(List<LeanVideo> list, AVException e) {
                srl_personal_video_buy.setRefreshing(false);
                // On error nothing else happens, so any previous adapter stays on screen.
                if (e == null) {
                    for (LeanVideo leanVideo : list) {
                        LeanUser leanUser = leanVideo.getAVUser("userList");
                        // One entry per video in the same order, which is how the adapter pairs
                        // each video with its user.
                        userList.add(leanUser);
                    }
                    videoChildListAdapter = new VideoChildListAdapter(getActivity(), list, userList);
                    rv_personal_video_buy.setAdapter(videoChildListAdapter);

                }
            }
        });


    }


}
