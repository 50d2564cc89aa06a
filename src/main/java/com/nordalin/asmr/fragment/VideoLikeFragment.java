/*
 * Shows the videos the current user collected, read through the videoCollection relation, in a
 * two-column grid. Pull-to-refresh and first visibility both run the same load. Each load builds a
 * new VideoChildListAdapter from the videos and a matching list of their users. The edit label
 * switches that adapter's delete buttons on and off once a load has succeeded.
 */
package com.nordalin.asmr.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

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

public class VideoLikeFragment extends BaseFragment {

    private RecyclerView rv_video_like;
    private TextView tv_video_like_edit;
    private NoClashSwipeRefreshLayout srl_video_like;
    private VideoChildListAdapter videoChildListAdapter;
    /**
     * True while the delete buttons are shown and the label reads 删除; only onViewClick changes it.
     */
    private boolean isDelete = false;

    /**
     * 返回喜欢列表的布局
     *
     * @return
     */
    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_video_like;
    }

    @Override
    protected void initViewsAndEvents(View view) {
        rv_video_like = (RecyclerView) view.findViewById(R.id.rv_video_like);
        srl_video_like = (NoClashSwipeRefreshLayout) view.findViewById(R.id.srl_video_like);
        tv_video_like_edit = (TextView) view.findViewById(R.id.tv_video_like_edit);

        tv_video_like_edit.setOnClickListener(this);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        rv_video_like.setLayoutManager(layoutManager);


        srl_video_like.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getVideoLikeList();
            }
        });
    }

    @Override
    protected void onFirstUserVisible() {
        getVideoLikeList(); // 刷新第一次数据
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
        switch (v.getId()) {
            case R.id.tv_video_like_edit:
                // videoChildListAdapter is only assigned in the getVideoLikeList callback; until
                // one load has succeeded the tap does nothing.
                if (videoChildListAdapter == null) {
                    break;
                }
                // Each tap flips the mode, so the label and the buttons always change together.
                if (!isDelete) {
                    isDelete = true;
                    tv_video_like_edit.setText("删除");
                    videoChildListAdapter.showDeleteButton(true);
                } else {
                    isDelete = false;
                    tv_video_like_edit.setText("编辑");
                    videoChildListAdapter.showDeleteButton(false);
                }
                break;
        }
    }

    /**
     * 获取喜欢的视频
     */
    private void getVideoLikeList() {
        srl_video_like.setRefreshing(true); // 开启刷新
        // Each load sets the label back to 编辑.
        tv_video_like_edit.setText("编辑");
        // This needs a logged-in user: without one, getCurrentUser gives null and this call
        // throws.
        AVRelation<LeanVideo> relation = AVUser.getCurrentUser(LeanUser.class).getRelation("videoCollection");
        AVQuery<LeanVideo> query = relation.getQuery();  // 获得收藏表
        // This list is made fresh on each load, so refreshes never pile up users. Its order
        // follows the result list, so video i's user sits at index i.
        final List<LeanUser> userList = new ArrayList<>();
        query.include("userList");
        query.addDescendingOrder("createdAt");
        query.limit(1000); // 最多拉取1000条
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE); // 优先从网络加载，失败则读取缓存
        query.findInBackground(new FindCallback<LeanVideo>() {
            @Override
            public void done(List<LeanVideo> list, AVException e) {
                // The spinner stops on both outcomes; on failure any earlier adapter stays in
                // place.
                srl_video_like.setRefreshing(false); // 结束刷新
                if (e == null) {
                    for (LeanVideo video : list) {
                        // This user was fetched together with the video because of
                        // include("userList").
                        LeanUser leanUser = video.getAVUser("userList");
                        userList.add(leanUser);
                    }
                    videoChildListAdapter = new VideoChildListAdapter(getActivity(), list, userList);
                    rv_video_like.setAdapter(videoChildListAdapter);
                }
            }
        });
    }
}
