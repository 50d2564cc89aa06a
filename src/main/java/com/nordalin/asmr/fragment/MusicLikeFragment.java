/*
 * Shows the current user's collected music in a three-column grid, with pull-to-refresh and an
 * edit label that toggles delete buttons in the adapter. Each load resets the label and delete
 * state, then queries the user's musicCollection relation in the background. On success it builds
 * a new adapter from the results and from a list of their userList users kept at matching indexes.
 */
package com.nordalin.asmr.fragment;

import android.graphics.Rect;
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
import com.nordalin.asmr.adapter.MusicChildListAdapter;
import com.nordalin.asmr.bean.LeanLYMusic;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.common.BaseFragment;
import com.nordalin.asmr.utils.DensityUtil;
import com.nordalin.asmr.views.NoClashSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class MusicLikeFragment extends BaseFragment {

    private RecyclerView rv_music_like;
    private NoClashSwipeRefreshLayout srl_music_like;
    private MusicChildListAdapter musicChildListAdapter;
    private TextView tv_music_like_edit;
    /**
     * True while the adapter has been told to show delete buttons; reset to false at the start of
     * each load.
     */
    private boolean isDelete;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_music_like;
    }

    @Override
    protected void initViewsAndEvents(View view) {
        rv_music_like = (RecyclerView) view.findViewById(R.id.rv_music_like);
        srl_music_like = (NoClashSwipeRefreshLayout) view.findViewById(R.id.srl_music_like);
        tv_music_like_edit = (TextView) view.findViewById(R.id.tv_music_like_edit);
        tv_music_like_edit.setOnClickListener(this);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        rv_music_like.addItemDecoration(new SpaceItemDecoration(10));
        rv_music_like.setLayoutManager(layoutManager);

        srl_music_like.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMusicLikeList();
            }
        });
    }

    @Override
    protected void onFirstUserVisible() {
        getMusicLikeList();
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
        switch (v.getId()){
            case R.id.tv_music_like_edit:
                // musicChildListAdapter is assigned only after a successful load; until then the
                // tap does nothing.
                if (musicChildListAdapter == null) {
                    break;
                }
                // Each tap flips between showing and hiding the delete buttons and switches the
                // label to match.
                if (!isDelete) {
                    musicChildListAdapter.showDeleteButton(true);
                    tv_music_like_edit.setText("删除");
                    isDelete = true;
                }else {
                    tv_music_like_edit.setText("编辑");
                    isDelete = false;
                    musicChildListAdapter.showDeleteButton(false);
                }
                break;
        }
    }


    private void getMusicLikeList(){
        srl_music_like.setRefreshing(true);
        // The edit state is reset before each load, so the next tap after a refresh asks the
        // adapter to show the delete buttons.
        tv_music_like_edit.setText("编辑");
        isDelete = false;
        // Reads the relation from the logged-in user, so a user must be signed in before this
        // runs.
        AVRelation<LeanLYMusic> relation = AVUser.getCurrentUser(LeanUser.class).getRelation("musicCollection");
        AVQuery<LeanLYMusic> query = relation.getQuery();
        // Built anew for each load; entry i is the user of list entry i, so the adapter gets two
        // lists of equal length.
        final List<LeanUser> userList = new ArrayList<>();
        query.include("userList");
        query.addDescendingOrder("createdAt");
        // At most 1000 records in one query, with the network tried first and the local cache as
        // fallback.
        query.limit(1000);
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.findInBackground(new FindCallback<LeanLYMusic>() {
            @Override
            public void done(List<LeanLYMusic> list, AVException e) {
                srl_music_like.setRefreshing(false);
                if (e == null){
                    for (int i = 0; i < list.size(); i++) {
                        // getAVUser reads the userList pointer that include fetched together with
                        // the music record.
                        LeanUser leanUser = list.get(i).getAVUser("userList");
                        userList.add(leanUser);
                    }
                    musicChildListAdapter = new MusicChildListAdapter(getActivity(), list,userList);
                    rv_music_like.setAdapter(musicChildListAdapter);
                }
            }
        });
    }


    /**
     * Same three-column spacing as the other plain grids: raw bottom space in pixels and a left
     * inset of 3, 2 or 1 dp by position % 3. For example, position 5 is column 2 and gets 1 dp.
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

            if ((position) % 3 == 0) {
                outRect.left = DensityUtil.dip2px(getActivity(), 3);
            }

            if ((position) % 3 == 1) {
                outRect.left = DensityUtil.dip2px(getActivity(), 2);
            }

            if ((position) % 3 == 2) {
                outRect.left = DensityUtil.dip2px(getActivity(), 1);
            }
        }
    }
}
