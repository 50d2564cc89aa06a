/*
 * Runs a text search over reviewed music or video records, sorted by like count with the highest
 * first, and shows the hits in a grid. A caller passes the query and a "music" or "video" flag to
 * setValue. setValue first reshapes the RecyclerView, giving three spaced columns for music or two
 * plain columns for video, and then starts the background query in getSearchList. The query
 * callback builds a user list parallel to the results and installs a fresh adapter, so each search
 * replaces what the previous one showed.
 */
package com.nordalin.asmr.fragment;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.nordalin.asmr.R;
import com.nordalin.asmr.adapter.HomeMusicListAdapter;
import com.nordalin.asmr.adapter.VideoChildListAdapter;
import com.nordalin.asmr.bean.LeanLYMusic;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.bean.LeanVideo;
import com.nordalin.asmr.common.BaseFragment;
import com.nordalin.asmr.utils.DensityUtil;
import com.nordalin.asmr.utils.LogUtils;
import com.nordalin.asmr.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchHotFragment extends BaseFragment {

    private RecyclerView rv_search_hot;
    private HomeMusicListAdapter musicListAdapter;
    private VideoChildListAdapter videoChildListAdapter;
    // The music grid's one spacing: each search takes it off first, so it never stacks.
    private SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(10);

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_search_hot;
    }

    @Override
    protected void initViewsAndEvents(View rootView) {
        rv_search_hot = (RecyclerView) rootView.findViewById(R.id.rv_search_hot);
    }

    @Override
    protected void onFirstUserVisible() {
    }

    /**
     * Must run after initViewsAndEvents, since it touches rv_search_hot at once. flag must not be
     * null, because switching on a null String throws NullPointerException. An unknown flag leaves
     * the layout unchanged, and getSearchList then sends no query.
     */
    public void setValue(String query, String flag){
        switch (flag){
            case "music":
                GridLayoutManager musicGridlayoutManager = new GridLayoutManager(getActivity(), 3);
                rv_search_hot.removeItemDecoration(spaceItemDecoration);
                rv_search_hot.addItemDecoration(spaceItemDecoration);
                rv_search_hot.setLayoutManager(musicGridlayoutManager);
                break;
            case "video":
                GridLayoutManager videoLayoutManager = new GridLayoutManager(getActivity(),2);
                // Video mode drops the spacing because its inset math assumes three columns. In a
                // two-column grid, position 3 would sit in the second column yet still get the
                // first column's 3dp inset.
                rv_search_hot.removeItemDecoration(spaceItemDecoration);
                rv_search_hot.setLayoutManager(videoLayoutManager);
                break;
            default:break;
        }

        // The layout is set before the request starts, so the grid already has the right column
        // count when the callback attaches the adapter.
        getSearchList(query,flag);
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


    private void getSearchList(String query,final String flag) {

        // The callback fills this so that users.get(i) is the user pointed to by result i. A new
        // list for each search keeps earlier results out of it.
        final List<LeanUser> users = new ArrayList<>();
        // An empty or null query only shows a toast and sends no request, so the results already
        // on screen stay.
        if (TextUtils.isEmpty(query)) {
            ToastUtils.TextToast(getActivity(), "查询内容不能为空！", Toast.LENGTH_SHORT);
        } else {

            switch (flag){
                case "music":
                    final AVQuery<LeanLYMusic> musicNameQuery = new AVQuery<>("LYMusic");
                    final AVQuery<LeanLYMusic> musicSingerNameQuery = new AVQuery<>("LYMusic");
                    musicNameQuery.whereContains(LeanLYMusic.MUSIC_NAME, query);
                    musicSingerNameQuery.whereContains(LeanLYMusic.SINGER_NAME, query);
                    // A record matches when its name or its singer name contains the query text.
                    // The include, limit, sort and review filter go on the combined query so they
                    // apply to the merged result.
                    final AVQuery<LeanLYMusic> musicQuery = AVQuery.or(Arrays.asList(musicNameQuery, musicSingerNameQuery));
                    // include asks the server to return the pointed-to user inside each record, so
                    // getAVUser below can read it without a second request.
                    musicQuery.include("userList");
                    // At most 1000 rows come back, and there is no paging, so any further matches
                    // are not shown.
                    musicQuery.limit(1000);
                    musicQuery.addDescendingOrder("likeCount");
                    // Only records whose review field equals 1 are listed.
                    musicQuery.whereEqualTo("review",1);
                    musicQuery.findInBackground(new FindCallback<LeanLYMusic>() {
                        @Override
                        public void done(List<LeanLYMusic> list, AVException e) {
                            if (e == null) {
                                // An empty result still falls through to an adapter over the empty
                                // list, which clears the grid left by the previous search.
                                if (list.size() == 0){
                                    ToastUtils.TextToast(getActivity(),"没有搜到相关内容～",Toast.LENGTH_SHORT);
                                }
                                for (LeanLYMusic leanLYMusic : list) {
                                    // Each result adds exactly one entry, keeping users aligned
                                    // with list index for index.
                                    LeanUser leanUser = leanLYMusic.getAVUser("userList");
                                    users.add(leanUser);
                                }

                                musicListAdapter = new HomeMusicListAdapter(getActivity(), list, users,null);
                                rv_search_hot.setAdapter(musicListAdapter);
                            } else {
                                // A failure only writes a log line. The grid keeps its previous
                                // adapter, and the user sees no message.
                                LogUtils.i("get the error is " + e.toString());
                            }
                        }
                    });

                    break;
                case "video":
                    LogUtils.i(" the video search is onClick ");
                    final AVQuery<LeanVideo> nameQuery = new AVQuery<>("Video");
                    nameQuery.whereContains(LeanVideo.VIDEO_NAME, query);
                    final AVQuery<LeanVideo> singerNameQuery = new AVQuery<>("Video");
                    singerNameQuery.whereContains(LeanVideo.SINGER_NAME, query);
                    // This is the same name-or-singer match as the music branch, but against the
                    // Video class and its own field constants.
                    final AVQuery<LeanVideo> videoQuery = AVQuery.or(Arrays.asList(nameQuery, singerNameQuery));
                    videoQuery.include("userList");
                    videoQuery.limit(1000);
                    videoQuery.whereEqualTo("review",1);
                    videoQuery.addDescendingOrder("likeCount");
                    videoQuery.findInBackground(new FindCallback<LeanVideo>() {
                        @Override
                        public void done(List<LeanVideo> list, AVException e) {
                            if (e == null) {
                                if (list.size() == 0){
                                    ToastUtils.TextToast(getActivity(),"没有搜到相关内容～",Toast.LENGTH_SHORT);
                                }
                                for (LeanVideo leanVideo : list) {
                                    LeanUser leanUser = leanVideo.getAVUser("userList");
                                    users.add(leanUser);
                                }
                                videoChildListAdapter = new VideoChildListAdapter(getActivity(), list, users);
                                rv_search_hot.setAdapter(videoChildListAdapter);
                            } else {
                                LogUtils.i("get the error is " + e.toString());
                            }
                        }
                    });

                    break;

                default:break;
            }



        }


    }

    /**
     * Gives each cell a bottom gap plus a left inset chosen by column in a three-column grid.
     * Positions 0, 3 and 6 get 3dp, positions 1, 4 and 7 get 2dp, and positions 2, 5 and 8 get
     * 1dp; for example, position 7 gives 7 % 3 = 1, so it gets 2dp. It is an inner class because
     * it calls the fragment's getActivity() for the dp conversion, so it needs the fragment to be
     * attached.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * The bottom gap in raw pixels. Unlike the left inset, it goes into outRect without dp
         * conversion.
         */
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = space;
            // A view being removed can report -1 here. In Java, -1 % 3 is -1, so no branch matches
            // and only the bottom gap applies.
            int itemIndex = parent.getChildAdapterPosition(view);

            if (itemIndex % 3 == 0) {
                outRect.left = DensityUtil.dip2px(getActivity(), 3);
            }
            if (itemIndex % 3 == 1) {
                outRect.left = DensityUtil.dip2px(getActivity(), 2);
            }
            if (itemIndex % 3 == 2) {
                outRect.left = DensityUtil.dip2px(getActivity(), 1);
            }


        }
    }

}
