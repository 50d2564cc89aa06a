/*
 * Shows recommended videos in a pull-to-refresh list where every row plays through one shared
 * ListVideoUtil player. The first time the page becomes visible, and on each pull, getVideoList
 * fetches recommendations and puts them at the top of the list. Scrolling to the bottom calls
 * slide, which sends the same request and adds the results at the end. Both requests pause and
 * release the player and show the spinner until they finish, and that spinner state also stops a
 * second bottom load from starting. The first scroll listener tracks which rows are on screen, and
 * the player callback reads those positions.
 */
package com.nordalin.asmr.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.avos.avoscloud.AVUser;
import com.google.gson.reflect.TypeToken;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.SampleListener;
import com.nordalin.asmr.adapter.VideoRecommendAdapter;
import com.nordalin.asmr.bean.VideoRecommendBean;
import com.nordalin.asmr.common.BaseFragment;
import com.nordalin.asmr.utils.JsonUtils;
import com.nordalin.asmr.utils.LogUtils;
import com.nordalin.asmr.views.NoClashSwipeRefreshLayout;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.ListVideoUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

//视频推荐页面
public class VideoRecommendFragment extends BaseFragment {
    private NoClashSwipeRefreshLayout srl_video_recommend;
    private RecyclerView rv_video_recommend;
    private VideoRecommendAdapter videoRecommendAdapter;
    private LinearLayoutManager linearLayoutManager;

    /**
     * Adapter positions of the first and last rows on screen, updated on every scroll by the first
     * scroll listener and read by onQuitSmallWidget.
     */
    int firstVisibleItem, lastVisibleItem;


       ListVideoUtil listVideoUtil;
    /**
     * The same list object is given to the adapter, so both loaders change it in place and then
     * call notifyDataSetChanged instead of swapping adapters.
     */
    List<VideoRecommendBean> videoRecommendBeanList=new ArrayList<>();


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_video_recommend;
    }

    @Override
    protected void initViewsAndEvents(View view) {
        srl_video_recommend = (NoClashSwipeRefreshLayout) view.findViewById(R.id.srl_video_recommend);
        rv_video_recommend = (RecyclerView) view.findViewById(R.id.rv_video_recommend);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        rv_video_recommend.setLayoutManager(linearLayoutManager);


        srl_video_recommend.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getVideoList();
            }
        });

        //初始化汇总的视频播放器类
        listVideoUtil = new ListVideoUtil(getActivity());
        // Full-screen playback is placed in a container from the hosting activity's layout, not
        // the fragment's, so the host must contain R.id.video_full_container.
        listVideoUtil.setFullViewContainer((FrameLayout) getActivity().findViewById(R.id.video_full_container));
        listVideoUtil.setHideStatusBar(true);
        listVideoUtil.setNeedShowWifiTip(false);
        //Adapter传入当前播放器类
        videoRecommendAdapter=new VideoRecommendAdapter(getActivity(),videoRecommendBeanList);
        // The adapter gets the same player helper that the callbacks below pause and release, so
        // only one video in the list plays at a time.
        videoRecommendAdapter.setListVideoUtil(listVideoUtil);
        rv_video_recommend.setAdapter(videoRecommendAdapter);

        rv_video_recommend.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // These positions are computed before any player check so the callback further
                // down always compares against the latest visible range.
                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                Debuger.printfLog("firstVisibleItem " + firstVisibleItem + " lastVisibleItem " + lastVisibleItem);

                // Only goes further when a row is actually playing (position 0 or above) and the
                // play tag matches this list.
                if (listVideoUtil.getPlayPosition() >= 0 && listVideoUtil.getPlayTAG().equals("RecyclerView2List")) {
                    //当前播放的位置
                    int position = listVideoUtil.getPlayPosition();
                    if (position >= firstVisibleItem && position <= lastVisibleItem) {
                        if (listVideoUtil.isSmall()) {
                        }
                    } else if (!listVideoUtil.isSmall() && !listVideoUtil.isFull()) {
                    }
                }
            }
        });
        listVideoUtil.setVideoAllCallBack(new SampleListener() {

            @Override
            public void onPrepared(String url, Object... objects) {
                super.onPrepared(url, objects);
                Debuger.printfLog("Duration " + listVideoUtil.getDuration() + " CurrentPosition " + listVideoUtil.getCurrentPositionWhenPlaying());
            }


            @Override
            public void onQuitSmallWidget(String url, Object... objects) {
                super.onQuitSmallWidget(url, objects);
                //不小于0说明之前播放过视频
                if (listVideoUtil.getPlayPosition() >= 0) {
                    //当前播放的下标
                    int position = listVideoUtil.getPlayPosition();
                    //当前播放列表
                    if (listVideoUtil.getPlayTAG().equals("TT2")) {
                        //当前播放的位置 不在 显示的 item内 ，如果滑出去了上面和下面就是 < 和 >
                        if (position < firstVisibleItem || position > lastVisibleItem) {
                            // The small window closed while its row is above or below the screen,
                            // so the player is released and the rows are rebound without it; for
                            // example, playing row 2 with rows 5 to 9 visible gives 2 < 5.
                            listVideoUtil.releaseVideoPlayer();
                            videoRecommendAdapter.notifyDataSetChanged();
                        }
                    }
                }

            }
        });

        rv_video_recommend.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Before the first load the empty list fits on screen, so isSlideToBottom would be
                // true; this return keeps slide from firing then.
                if (videoRecommendBeanList.size()==0)
                    return;
                // Fires on scroll events that end at the bottom while no load is running (the
                // spinner shows one), so a fling past the end calls slide() once.
                if (isSlideToBottom(recyclerView) && !srl_video_recommend.isRefreshing()) {
                    slide();
                }
            }
        });
    }


    @Override
    protected void onFirstUserVisible() {
        getVideoList();

    }

    @Override
    protected void onUserVisible() {
    }

    public void fragmentIsInVisible() {
        // Public pause hook for callers outside the fragment; it does the same pause as
        // onUserInvisible.
        listVideoUtil.getGsyVideoPlayer().onVideoPause();
    }

    @Override
    protected void onUserInvisible() {
        //视频暂停 当切换页面到其他后
        LogUtils.i("视频推荐页面不可见");
        listVideoUtil.getGsyVideoPlayer().onVideoPause();
    }

    @Override
    protected void DestroyViewAndThing() {

    }

    @Override
    public void onViewClick(View v) {

    }

    /**
     * Loads recommendations and puts them in front of the current rows. It is called on first
     * visibility and on every pull-to-refresh.
     */
    private void getVideoList() {
        Map<String, String> params = new HashMap<>();
        // The user id is sent only when logged in; otherwise the request has no parameters.
        if (isLogin())
            params.put("userid", AVUser.getCurrentUser().getObjectId());

        //暂停并释放当前播放器
        listVideoUtil.getGsyVideoPlayer().onVideoPause();
        // The player is released before the list changes, because the inserted rows shift every
        // position and would make the stored play position point at the wrong row.
        listVideoUtil.releaseVideoPlayer();


        // Setting the spinner here also blocks slide until this request ends, because the
        // bottom-scroll listener checks isRefreshing.
        srl_video_recommend.setRefreshing(true);
        OkHttpUtils.get()
                .url("https://api.videoapp.example/leancloud/recommendVideoLove.php")
                .params(params)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

                // Clearing the spinner on failure too is what lets later pulls and bottom loads
                // run again.
                srl_video_recommend.setRefreshing(false);
            }

            @Override
            public void onResponse(String response, int id) {
                srl_video_recommend.setRefreshing(false);
                List<VideoRecommendBean> beanList = JsonUtils.jsonToList(response, new TypeToken<List<VideoRecommendBean>>() {
                });
                // Inserts at index 0; for example, 10 existing rows plus 5 results puts the new
                // ones at 0 to 4 and moves the old ones to 5 to 14. Rows already shown are not
                // filtered out.
                videoRecommendBeanList.addAll(0,beanList);
                videoRecommendAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Bottom-of-list load: the same request and player release as getVideoList, but the results
     * are appended instead of put in front.
     */
    private void slide() {
        Map<String, String> params = new HashMap<>();
        if (isLogin())
            params.put("userid", AVUser.getCurrentUser().getObjectId());

        //暂停并释放当前播放器
        listVideoUtil.getGsyVideoPlayer().onVideoPause();
        listVideoUtil.releaseVideoPlayer();

        // Turning the spinner on makes later scroll events skip slide until the response or error
        // clears it.
        srl_video_recommend.setRefreshing(true);
        OkHttpUtils.get()
                .url("https://api.videoapp.example/leancloud/recommendVideoLove.php")
                .params(params)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

                srl_video_recommend.setRefreshing(false);
            }

            @Override
            public void onResponse(String response, int id) {
                srl_video_recommend.setRefreshing(false);
                List<VideoRecommendBean> beanList = JsonUtils.jsonToList(response, new TypeToken<List<VideoRecommendBean>>() {
                });
                // Appends at the end; for example, 10 rows plus 5 results fills positions 10 to 14
                // and leaves the earlier rows where they are.
                videoRecommendBeanList.addAll(beanList);
                videoRecommendAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * 滑动到底部
     * true 表示已经滑动到底部
     */
    public boolean isSlideToBottom(RecyclerView recyclerView) {
        // A null view counts as not at the bottom.
        if (recyclerView == null) return false;
        // Bottom means the visible height plus the scrolled distance reaches the full content
        // height; for example, extent 1000 and offset 2000 against range 3000 gives 3000 >= 3000,
        // which is true.
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange())
            return true;
        return false;
    }
}
