/*
 * Shows the reviewed videos published by one given user, newest first, in a two-column grid with
 * pull-to-refresh. A caller supplies that user's object id and user object through
 * setUserObjectId. The first-visible hook loads only once an id is set, and each swipe reloads.
 * getPersonalVideoShowList empties the shared videoList, queries videos whose userList pointer is
 * that user, refills the list and passes it to a new adapter along with the single user object.
 */
package com.nordalin.asmr.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.nordalin.asmr.R;
import com.nordalin.asmr.adapter.PersonalShowVideoListAdapter;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.bean.LeanVideo;
import com.nordalin.asmr.common.BaseFragment;
import com.nordalin.asmr.utils.LogUtils;
import com.nordalin.asmr.views.NoClashSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 作品
 */

public class VideoCollectionFragment extends BaseFragment {

    private RecyclerView rv_personal_video_show;
    private NoClashSwipeRefreshLayout srl_personal_video_show;
    private String userObjectId;
    private List<LeanVideo> videoList = new ArrayList<>();
    private PersonalShowVideoListAdapter personalShowVideoListAdapter;
    private LeanUser leanUser;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_video_collection;
    }

    @Override
    protected void initViewsAndEvents(View view) {
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        srl_personal_video_show = (NoClashSwipeRefreshLayout) view.findViewById(R.id.srl_personal_video_show);
        rv_personal_video_show = (RecyclerView) view.findViewById(R.id.rv_personal_video_show);
        srl_personal_video_show.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPersonalVideoShowList();
            }
        });
        rv_personal_video_show.setLayoutManager(layoutManager);
    }

    /**
     * Must be called before the fragment first becomes visible; otherwise onFirstUserVisible skips
     * the load. leanUser goes to every adapter built later as the user shown for all rows.
     */
    public void setUserObjectId(String userObjectId, LeanUser leanUser){
        this.userObjectId = userObjectId;
        this.leanUser = leanUser;
    }

    @Override
    protected void onFirstUserVisible() {
        if (userObjectId != null){
            getPersonalVideoShowList();
        }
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

    private void getPersonalVideoShowList(){
        // videoList is the same list object held by the current adapter. Clearing it at the start
        // makes a reload replace the old rows instead of adding to them.
        videoList.clear();
        srl_personal_video_show.setRefreshing(true);

        AVQuery<LeanVideo> videoAVQuery = new AVQuery<>("Video");

        // Matches against a pointer built from the id alone, so the user does not have to be
        // fetched before the query runs.
        videoAVQuery.whereEqualTo("userList", AVObject.createWithoutData("_User",userObjectId));
        videoAVQuery.addDescendingOrder("createdAt");
        // Up to 10000 rows in one request, with no paging.
        videoAVQuery.setLimit(10000);
        videoAVQuery.whereEqualTo("review",1);
        // Network first, falling back to cached results if the request fails.
        videoAVQuery.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        videoAVQuery.findInBackground(new FindCallback<LeanVideo>() {
            @Override
            public void done(List<LeanVideo> list, AVException e) {
                // The spinner is stopped before the error check, so it ends on both success and
                // failure.
                srl_personal_video_show.setRefreshing(false);
                if (e == null){
                    videoList.addAll(list);
                    LogUtils.i("get the personal music list size is " + videoList.size());
                    personalShowVideoListAdapter = new PersonalShowVideoListAdapter(getActivity(),videoList,leanUser);
                    rv_personal_video_show.setAdapter(personalShowVideoListAdapter);
                }
            }
        });

    }

}
