/*
 * Shows, in a three-column grid with pull-to-refresh, the LYMusic records linked to one user
 * through their userList field that have a cover image and a review value of 1, newest first.
 * setUserObjectId has to be called before the fragment first becomes visible, or the first load is
 * skipped. Each load clears musicList and queries the cloud in the background. On success it fills
 * the list and builds a new adapter around it with the stored user.
 */
package com.nordalin.asmr.fragment;

import android.graphics.Rect;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.nordalin.asmr.R;
import com.nordalin.asmr.adapter.PersonalShowMusicListAdapter;
import com.nordalin.asmr.bean.LeanLYMusic;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.common.BaseFragment;
import com.nordalin.asmr.utils.DensityUtil;
import com.nordalin.asmr.utils.LogUtils;
import com.nordalin.asmr.views.NoClashSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class MusicCollectionFragment extends BaseFragment {

    /**
     * Filled only by the query callback, and cleared at the start of every load, so a refresh
     * replaces the previous result instead of appending to it.
     */
    private List<LeanLYMusic> musicList = new ArrayList<>();
    private PersonalShowMusicListAdapter personalShowMusicListAdapter;
    private RecyclerView rv_personal_music_show;
    private NoClashSwipeRefreshLayout srl_personal_music_show;
    /**
     * Id of the user whose records are listed; the query matches it as a _User pointer. The
     * LeanUser beside it is passed to the adapter as given.
     */
    private String userObjectId;
    private LeanUser leanUser;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_music_collection;
    }

    @Override
    protected void initViewsAndEvents(View view) {
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);

        srl_personal_music_show = (NoClashSwipeRefreshLayout) view.findViewById(R.id.srl_personal_music_show);
        rv_personal_music_show = (RecyclerView) view.findViewById(R.id.rv_personal_music_show);
        rv_personal_music_show.addItemDecoration(new SpaceItemDecoration(10));
        srl_personal_music_show.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPersonalMusicShowList();
            }
        });
        rv_personal_music_show.setLayoutManager(layoutManager);
    }

    @Override
    protected void onFirstUserVisible() {
        // A null id means setUserObjectId hasn't been called yet, so no query is sent.
        if (userObjectId != null) {
            getPersonalMusicShowList();
        }
    }

    @Override
    protected void onUserVisible() {

    }

    public void setUserObjectId(String userObjectId, LeanUser leanUser) {
        this.userObjectId = userObjectId;
        this.leanUser = leanUser;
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

    private void getPersonalMusicShowList() {
        musicList.clear();
        srl_personal_music_show.setRefreshing(true);
        AVQuery<LeanLYMusic> musicAVQuery = new AVQuery<>("LYMusic");
        musicAVQuery.whereEqualTo("userList", AVObject.createWithoutData("_User", userObjectId));
        musicAVQuery.addDescendingOrder("createdAt");
        musicAVQuery.whereExists("coverImageUrl");
        // Asks for up to 10000 rows in a single query; no paging follows.
        musicAVQuery.setLimit(10000);
        musicAVQuery.whereEqualTo("review", 1);
        // Tries the network first and falls back to the local cache when the request fails.
        musicAVQuery.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        musicAVQuery.findInBackground(new FindCallback<LeanLYMusic>() {
            @Override
            public void done(List<LeanLYMusic> list, AVException e) {
                // The spinner stops whether the query succeeded or failed; on failure musicList
                // stays empty from the clear at the top.
                srl_personal_music_show.setRefreshing(false);
                if (e == null) {
                    musicList.addAll(list);
                    LogUtils.i("get the personal music list size is " + musicList.size());
                    // A new adapter is built on every successful load rather than updating an
                    // existing one.
                    personalShowMusicListAdapter = new PersonalShowMusicListAdapter(getActivity(), musicList, leanUser);
                    rv_personal_music_show.setAdapter(personalShowMusicListAdapter);
                }
            }
        });
    }

    /**
     * Spaces the grid cells: the raw space value in pixels below each item, and a left inset that
     * shrinks from the first column to the last.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = space;
            int position = parent.getChildAdapterPosition(view);
            // The column is position % 3: column 0 gets 3 dp, column 1 gets 2 dp and column 2 gets
            // 1 dp. For example, position 7 gives 7 % 3 = 1, so 2 dp. A view with no adapter
            // position (-1) gives -1 % 3 = -1 in Java, matches no branch and gets no left inset.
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
}
