/*
 * Shows a grid of music items for one category, reloaded on pull-to-refresh, when the view is
 * built, and when the category is changed. Each load runs one query and, on success, builds a new
 * adapter from the results and the user each item points to. Replies are dropped if the category
 * changed after the load started. SpaceItemDecoration sets per-column left margins and a bottom
 * gap.
 */
package com.nordalin.asmr.fragment;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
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
 * Three-column grid of LYMusic items in one category that have review equal to 1 and a cover
 * image, most played first.
 */
public class FragmentMusicHot extends BaseFragment {

    private RecyclerView rv_music_hot;
    private String categoryName;
    /**
     * Replaced by each successful result list, not filled in place.
     */
    private List<LeanLYMusic> musicList = new ArrayList<>();
    private NoClashSwipeRefreshLayout srl_music_hot;


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_music_hot;
    }

    @Override
    protected void initViewsAndEvents(View view) {
        rv_music_hot = (RecyclerView) view.findViewById(R.id.rv_music_hot);
        srl_music_hot = (NoClashSwipeRefreshLayout) view.findViewById(R.id.srl_music_hot);
        rv_music_hot.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        rv_music_hot.addItemDecoration(new SpaceItemDecoration(10));
        // A pull-down reloads the current category.
        srl_music_hot.setOnRefreshListener(this::getMusicList);

        // The fragment must be given arguments holding "categoryName" before its view is built,
        // since getArguments() is read without a check.
        categoryName = getArguments().getString("categoryName");
        getMusicList();

    }

    /**
     * Changes the category and starts a new load right away. The spinner and list widgets are
     * used, so the view must already exist.
     */
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
        getMusicList();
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

    private void getMusicList() {
        srl_music_hot.setRefreshing(true);
        final List<LeanUser> userList = new ArrayList<>();
        // The category this load is for: a reply that comes after the category changed again is
        // not shown.
        final String category = categoryName;
        AVQuery<LeanLYMusic> query = new AVQuery<>("LYMusic");
        // Matches items whose categoryTag contains the category name.
        query.whereContains("categoryTag", categoryName);
        // Fetches the "userList" pointer along with each item, so getAVUser below returns a filled
        // user object.
        query.include("userList");
        query.whereEqualTo("review", 1);
        query.orderByDescending("playAmount");
        query.whereExists("coverImageUrl");
        query.findInBackground(new FindCallback<LeanLYMusic>() {
            @Override
            public void done(List<LeanLYMusic> list, AVException e) {
                // The spinner stops for errors and dropped replies as well.
                srl_music_hot.setRefreshing(false);
                if (e == null && category.equals(categoryName)) {
                    //查询成功
                    musicList.clear();
                    musicList = list;
                    // userList is filled in the same order as musicList, so the adapter can pair
                    // item and user by position.
                    for (LeanLYMusic leanLYMusic : musicList) {
                        LeanUser leanUser = leanLYMusic.getAVUser("userList");
                        userList.add(leanUser);
                    }
                    // A new adapter is set for each load instead of updating the old one.
                    MusicChildListAdapter childListAdapter = new MusicChildListAdapter(getActivity(), musicList, userList);
                    rv_music_hot.setAdapter(childListAdapter);
                }
            }
        });
    }

    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Bottom gap in raw pixels; the value passed in is not converted from dp.
            outRect.bottom = space;

            //解决间隙不一致
            int pos = parent.getChildAdapterPosition(view);
            if (pos % 3 == 0) {
                outRect.left = DensityUtil.dip2px(getActivity(), 3);
            }
            if (pos % 3 == 1) {
                outRect.left = DensityUtil.dip2px(getActivity(), 2);
            }
            if (pos % 3 == 2) {
                outRect.left = DensityUtil.dip2px(getActivity(), 1);
            }
        }
}
}
