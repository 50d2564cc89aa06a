/*
 * Home screen of music recommendations, shown as a grid with full-width rows at adapter positions
 * 0 and 1 and at every fourth position after 1, with rows of three cells between them. A load
 * first fetches the recommendation list over HTTP, then queries the MusicBanner class, and builds
 * a new adapter from the two lists only when both succeed; the spinner stops in whichever callback
 * ends that chain. A MusicCategoryEvent received on the main thread fetches that category's items
 * and swaps them into the three cells under the tapped header. The list length stays fixed, so the
 * position arithmetic stays valid.
 */
package com.nordalin.asmr.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.google.gson.reflect.TypeToken;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.MusicPlayActivity;
import com.nordalin.asmr.activity.SearchActivity;
import com.nordalin.asmr.adapter.HomeMusicRecommendListAdapter;
import com.nordalin.asmr.bean.LeanMusicBanner;
import com.nordalin.asmr.bean.MusicListBean;
import com.nordalin.asmr.common.BaseFragment;
import com.nordalin.asmr.event.BaseEvent;
import com.nordalin.asmr.event.MusicCategoryEvent;
import com.nordalin.asmr.utils.DensityUtil;
import com.nordalin.asmr.utils.JsonUtils;
import com.nordalin.asmr.utils.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicHomeFragment extends BaseFragment {

    private RecyclerView rv_fragment_home;
    private SwipeRefreshLayout srl_fragment_home;
    private HomeMusicRecommendListAdapter musicRecommendListAdapter;
    /**
     * Parsed recommendation list, null until the first response containing "[{" arrives.
     * getCategoryList edits it in place and notifies the adapter built in getMusicBanner.
     */
    private List<MusicListBean> musicListBeanList;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_music_home;
    }

    @Override
    protected void initViewsAndEvents(View view) {
        rv_fragment_home = (RecyclerView) view.findViewById(R.id.rv_fragment_home);
        srl_fragment_home = (SwipeRefreshLayout) view.findViewById(R.id.srl_fragment_home);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions 0 and 1, and every p with (p - 1) % 4 == 0 (5, 9, 13, ...), span all
                // three columns. The rest take one column, so three cells fill each row between
                // headers. Example: 0 and 1 are full width, 2 to 4 form one row, 5 is full width,
                // and 6 to 8 form the next row.
                if (position == 1 || position == 0 || ((position - 1) % 4 == 0)) {
                    return 3;
                }
                return 1;
            }
        });


        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        rv_fragment_home.setLayoutManager(layoutManager);
        rv_fragment_home.addItemDecoration(new SpaceItemDecoration(10));
        srl_fragment_home.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMusicRecommendList();
            }
        });
    }

    @Override
    protected void onFirstUserVisible() {
        // The first load turns the spinner on itself, since no swipe gesture has started it.
        srl_fragment_home.setRefreshing(true);
        getMusicRecommendList();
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
            case R.id.iv_search:
                Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
                searchIntent.putExtra("searchFlag", "music");
                startActivity(searchIntent);
                break;
            case R.id.iv_play_music:

                Intent playMusicIntent = new Intent(getActivity(), MusicPlayActivity.class);
                startActivity(playMusicIntent);
                break;
        }
    }

    /**
     * 这里在获取到推荐列表后调用
     */
    private void getMusicBanner(final List<MusicListBean> musicList) {
        // Runs only after a recommendation list has been parsed. include makes the musicList and
        // userList pointers come back already fetched with each banner, newest banner first.
        AVQuery<LeanMusicBanner> bannerAVQuery = new AVQuery<>("MusicBanner");
        bannerAVQuery.include("musicList");
        bannerAVQuery.include("userList");
        bannerAVQuery.addDescendingOrder("createdAt");
        bannerAVQuery.findInBackground(new FindCallback<LeanMusicBanner>() {
            @Override
            public void done(List<LeanMusicBanner> list, AVException e) {
                // End of the load chain: the spinner stops here on success and on failure. Only a
                // successful query replaces the adapter, so after a failed banner query the
                // RecyclerView keeps whatever adapter it had before.
                srl_fragment_home.setRefreshing(false);
                if (e == null) {
                    LogUtils.i("get the banner list " + list.size());
                    // The last argument is true here, while MusicRecommendFragment builds the same
                    // adapter with false and no banners.
                    musicRecommendListAdapter = new HomeMusicRecommendListAdapter(getActivity(), musicList, list,
                            true);
                    rv_fragment_home.setAdapter(musicRecommendListAdapter);
                }
            }
        });
    }

    /**
     * listen the category click
     *
     * @param baseEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceive(BaseEvent baseEvent) {
        // Other BaseEvent types that reach this subscriber are ignored.
        if (baseEvent instanceof MusicCategoryEvent) {
            int position = ((MusicCategoryEvent) baseEvent).getPosition();
            String categoryName = ((MusicCategoryEvent) baseEvent).getTitle();
            getCategoryList(categoryName, position);
        }
    }

    /**
     * get the recommend list
     */
    private void getMusicRecommendList() {
        // Fetches the recommendation list. On a parsed response, the chain continues in
        // getMusicBanner, which stops the spinner.
        OkHttpUtils.get().url("https://music-api.example/leancloud/MusicCategoryController.php")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A network or HTTP failure only stops the spinner; the list and adapter stay as
                // they were.
                srl_fragment_home.setRefreshing(false);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.i("get the music response is " + response);
                // Only a body containing "[{" is parsed; anything else skips both parsing and the
                // banner query, and only stops the spinner.
                if (response != null && response.contains("[{")) {
                    // Assigns a new list object, so each refresh starts from the server's order
                    // and drops any earlier category swaps.
                    musicListBeanList = JsonUtils.jsonToList(response,new TypeToken<List<MusicListBean>>(){});
                    getMusicBanner(musicListBeanList);
                } else {
                    // No banner query follows, so the spinner is stopped here.
                    srl_fragment_home.setRefreshing(false);
                }
            }
        });
    }

    /**
     * get the category list
     *
     * @param categoryName
     */
    private void getCategoryList(String categoryName, final int position) {
        LogUtils.i("get the music list is " + categoryName + " position is " + position);
        // Uri.encode percent-encodes the category name so spaces and non-ASCII characters survive
        // in the query string.
        OkHttpUtils.get().url("https://music-api.example/leancloud/musicCategoryTag.php?categoryTag=" + Uri.encode(categoryName))
                .build().execute(new StringCallback() {
            // A failed category request changes nothing on screen.
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                List<MusicListBean> musicListBeen = JsonUtils.jsonToList(response,new TypeToken<List<MusicListBean>>(){});
                // Header p owns the three items starting at data index 3*(p-1)/4. Example: header
                // 9 owns indexes 6, 7 and 8, shown at adapter positions 10, 11 and 12. Three
                // removes at one index drop three consecutive items, because each shifts the rest
                // left. A response that doesn't hold exactly three items would change the list
                // length and shift every later header's slice, so it changes nothing. Positions
                // other than 1, 5, 9, 13, 17 and 21 are ignored.
                if (musicListBeen.size() != 3) {
                    return;
                }
                // Data index i is shown at adapter position i + 2 + i / 3: two leading full-width
                // rows, plus one header for each earlier group of three. That is why header p's
                // three items are notified from position p + 1. For example, header 13 owns
                // indexes 9 to 11, shown at positions 14 to 16.
                switch (position) {
                    case 1:
                        musicListBeanList.remove(0);
                        musicListBeanList.remove(0);
                        musicListBeanList.remove(0);
                        musicListBeanList.addAll(0, musicListBeen);
                        musicRecommendListAdapter.notifyItemRangeChanged(2, 3);
                        break;
                    case 5:
                        musicListBeanList.remove(3);
                        musicListBeanList.remove(3);
                        musicListBeanList.remove(3);
                        musicListBeanList.addAll(3, musicListBeen);
                        musicRecommendListAdapter.notifyItemRangeChanged(6, 3);
                        break;
                    case 9:
                        musicListBeanList.remove(6);
                        musicListBeanList.remove(6);
                        musicListBeanList.remove(6);
                        musicListBeanList.addAll(6, musicListBeen);
                        musicRecommendListAdapter.notifyItemRangeChanged(10, 3);
                        break;
                    case 13:
                        musicListBeanList.remove(9);
                        musicListBeanList.remove(9);
                        musicListBeanList.remove(9);
                        musicListBeanList.addAll(9, musicListBeen);
                        musicRecommendListAdapter.notifyItemRangeChanged(14, 3);
                        break;
                    case 17:
                        musicListBeanList.remove(12);
                        musicListBeanList.remove(12);
                        musicListBeanList.remove(12);
                        musicListBeanList.addAll(12, musicListBeen);
                        musicRecommendListAdapter.notifyItemRangeChanged(18, 3);
                        break;
                    case 21:
                        musicListBeanList.remove(15);
                        musicListBeanList.remove(15);
                        musicListBeanList.remove(15);
                        musicListBeanList.addAll(15, musicListBeen);
                        musicRecommendListAdapter.notifyItemRangeChanged(22, 3);
                        break;
                }
            }
        });
    }

    /**
     * Offsets for the home grid: the raw space value in pixels under every item, and a left inset
     * by column that skips the two leading full-width rows.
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

            if (position == 0 || position == 1) {
                return;
            }
            // (position - 2) % 4 gives the slot within each group of three cells plus one header.
            // Slots 0, 1 and 2 are cells and get 3, 2 and 1 dp; slot 3 is a header and gets no
            // left inset. Example: position 5 gives slot 3 (a header), position 6 gives slot 0 (3
            // dp), and position 8 gives slot 2 (1 dp).
            if ((position - 2) % 4 == 0) {
                outRect.left = DensityUtil.dip2px(getActivity(), 3);
            }

            if ((position - 2) % 4 == 1) {
                outRect.left = DensityUtil.dip2px(getActivity(), 2);
            }

            if ((position - 2) % 4 == 2) {
                outRect.left = DensityUtil.dip2px(getActivity(), 1);
            }
        }
    }
}
