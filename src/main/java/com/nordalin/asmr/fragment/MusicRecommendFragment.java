/*
 * Shows a three-column grid of recommended music fetched over HTTP, with pull-to-refresh. Unlike
 * the home screen, the adapter is created once in initViewsAndEvents, with no banners and false as
 * its last argument, around musicListBeanList. Each load empties and refills that same list
 * object, then calls notifyDataSetChanged. The spinner turns on when a load starts and off in both
 * the error and the response callback.
 */
package com.nordalin.asmr.fragment;

import android.graphics.Rect;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.nordalin.asmr.R;
import com.nordalin.asmr.adapter.HomeMusicRecommendListAdapter;
import com.nordalin.asmr.bean.MusicListBean;
import com.nordalin.asmr.common.BaseFragment;
import com.nordalin.asmr.utils.DensityUtil;
import com.nordalin.asmr.utils.JsonUtils;
import com.nordalin.asmr.utils.LogUtils;
import com.nordalin.asmr.views.NoClashSwipeRefreshLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MusicRecommendFragment extends BaseFragment {

    private RecyclerView rv_music_recommend;
    private NoClashSwipeRefreshLayout srl_music_recommend;
    private HomeMusicRecommendListAdapter musicRecommendListAdapter;
    /**
     * Created with the fragment and never reassigned, so the list handed to the adapter stays the
     * one that each load refills.
     */
    private List<MusicListBean> musicListBeanList = new ArrayList<>();

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_music_recommend;
    }

    @Override
    protected void initViewsAndEvents(View view) {
        rv_music_recommend = (RecyclerView) view.findViewById(R.id.rv_music_recommend);
        srl_music_recommend = (NoClashSwipeRefreshLayout) view.findViewById(R.id.srl_music_recommend);

        //create the layout manager
        rv_music_recommend.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        rv_music_recommend.addItemDecoration(new SpaceItemDecoration(10));
        // The adapter exists before any load, so the response callback only has to notify it, not
        // create it.
        musicRecommendListAdapter = new HomeMusicRecommendListAdapter(getActivity(), musicListBeanList, null, false);
        rv_music_recommend.setAdapter(musicRecommendListAdapter);
        srl_music_recommend.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getRecommendList();
            }
        });
    }

    @Override
    protected void onFirstUserVisible() {
        // Only the first visit loads; after that, the shown code reloads only on pull-to-refresh.
        getRecommendList();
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
     * get the recommend list
     */
    private void getRecommendList() {
        // Turned on here for both the first load and pull-to-refresh; both callbacks below turn it
        // off.
        srl_music_recommend.setRefreshing(true);
        OkHttpUtils.get().url("https://music-api.example/leancloud/recommendMusicLove.php")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On failure the current list is kept unchanged.
                srl_music_recommend.setRefreshing(false);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.i("get the recommend list is " + response);
                srl_music_recommend.setRefreshing(false);
                // Emptied on every response. Only a body containing "[{" is parsed; either way the
                // adapter is told, so an answer with no items empties the shown list.
                musicListBeanList.clear();
                if (response != null && response.contains("[{")) {
                    List<MusicListBean> musicListBeen = JsonUtils.jsonToList(response, new TypeToken<List<MusicListBean>>() {});
                    musicListBeanList.addAll(musicListBeen);
                }
                musicRecommendListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Plain grid spacing with no header rows: bottom space in raw pixels and a left inset of 3, 2
     * or 1 dp by position % 3. For example, position 4 is column 1 and gets 2 dp.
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
