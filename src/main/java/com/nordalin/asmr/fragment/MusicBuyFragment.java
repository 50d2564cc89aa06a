package com.nordalin.asmr.fragment;

import android.graphics.Rect;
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
import com.nordalin.asmr.adapter.MusicChildListAdapter;
import com.nordalin.asmr.bean.LeanLYMusic;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.common.BaseFragment;
import com.nordalin.asmr.utils.DensityUtil;
import com.nordalin.asmr.views.NoClashSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the music in the current user's "buyMusic" relation, three per row, with
 * pull-to-refresh.
 */
public class MusicBuyFragment extends BaseFragment {

    private RecyclerView rv_personal_music_buy;
    private NoClashSwipeRefreshLayout srl_personal_music_buy;
    private boolean isDelete = false;
    private MusicChildListAdapter musicChildListAdapter;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_music_buy;
    }

    @Override
    protected void initViewsAndEvents(View rootView) {
        rv_personal_music_buy = (RecyclerView) rootView.findViewById(R.id.rv_personal_music_buy);
        srl_personal_music_buy = (NoClashSwipeRefreshLayout) rootView.findViewById(R.id.srl_personal_music_buy);
        // The span count of 3 must match the % 3 column math in SpaceItemDecoration.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        // 10 is applied as raw pixels, not converted from dp.
        rv_personal_music_buy.addItemDecoration(new SpaceItemDecoration(10));
        rv_personal_music_buy.setLayoutManager(layoutManager);
        srl_personal_music_buy.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMusicBuyList();
            }
        });
    }

    @Override
    protected void onFirstUserVisible() {
        getMusicBuyList();
    }

    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    public void onViewClick(View view) {

    }

    @Override
    protected void DestroyViewAndThing() {

    }

    /**
     * Adds a bottom gap and a per-column left inset. For example, position 4 gives 4 % 3 = 1, the
     * middle column, so it gets a 2dp inset. No right offset is set.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = space;
            // During layout changes this can be NO_POSITION (-1). In Java -1 % 3 is -1, which
            // matches no column, so that view gets no left inset.
            int position = parent.getChildAdapterPosition(view);
            if (position % 3 == 0) {
                outRect.left = DensityUtil.dip2px(getActivity(), 3);
            }
            if (position % 3 == 1) {
                outRect.left = DensityUtil.dip2px(getActivity(), 2);
            }
            if (position % 3 == 2) {
                outRect.left = DensityUtil.dip2px(getActivity(), 1);
            }
        }
    }

    /**
     * Loads the list once on first visibility and again on each swipe. Assumes a logged-in user,
     * since the relation is read from getCurrentUser without a null check.
     */
    private void getMusicBuyList(){
        srl_personal_music_buy.setRefreshing(true);
        AVRelation<LeanLYMusic> relation = AVUser.getCurrentUser(LeanUser.class).getRelation("buyMusic");
        AVQuery<LeanLYMusic> query = relation.getQuery();
        // Holds each track's userList user at the same index as the track, as the adapter expects.
        // A fresh list per call keeps refreshes from accumulating entries.
        final List<LeanUser> userList = new ArrayList<>();
        // Including userList makes the referenced user come back populated instead of as a bare
        // pointer.
        query.include("userList");
        query.addDescendingOrder("createdAt");
        query.limit(1000);
        // Tries the network first and falls back to the last cached result if the request fails.
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.findInBackground(new FindCallback<LeanLYMusic>() {
            @Override
            public void done(List<LeanLYMusic> list, AVException e) {
                // The spinner stops on both success and error. On error the previous adapter, if
                // any, stays in place.
                srl_personal_music_buy.setRefreshing(false);
                if (e == null) {
                    for (LeanLYMusic leanMusic:list){
                        LeanUser leanUser = leanMusic.getAVUser("userList");
                        userList.add(leanUser);
                    }
                    musicChildListAdapter = new MusicChildListAdapter(getActivity(),list,userList);
                    rv_personal_music_buy.setAdapter(musicChildListAdapter);
                }
            }
        });

    }
}
