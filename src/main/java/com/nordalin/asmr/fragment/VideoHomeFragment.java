/*
 * Loads the video home grid. An HTTP request returns the video list, then a LeanCloud query
 * returns the banners, and a new adapter is built from both. Pull-to-refresh repeats the same
 * chain. A VideoCategoryEvent asks for one category by title and swaps four items in place,
 * located by the row position the event carries. videoListBeanList is shared by the full load, the
 * category swap and the adapter. The swap assumes the list is laid out in blocks of four, one
 * after each full-width row at 1, 6, 11 and so on.
 */
package com.nordalin.asmr.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.google.gson.reflect.TypeToken;
import com.nordalin.asmr.R;
import com.nordalin.asmr.adapter.VideoListAdapter;
import com.nordalin.asmr.bean.LeanVideoBanner;
import com.nordalin.asmr.bean.VideoListBean;
import com.nordalin.asmr.common.BaseFragment;
import com.nordalin.asmr.event.BaseEvent;
import com.nordalin.asmr.event.VideoCategoryEvent;
import com.nordalin.asmr.utils.JsonUtils;
import com.nordalin.asmr.utils.LogUtils;
import com.nordalin.asmr.views.NoClashSwipeRefreshLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;

public class VideoHomeFragment extends BaseFragment {

    private RecyclerView rv_video;
    private VideoListAdapter adapter;
    private NoClashSwipeRefreshLayout srl_video; // 下拉刷新组件
    /**
     * getVideoList replaces the whole contents; getCategoryList swaps blocks of four in place.
     */
    private List<VideoListBean> videoListBeanList = new ArrayList<>();
    /**
     * Stays empty; banners only reach the screen through the adapter rebuilt in getVideoBanner
     * with the fetched list.
     */
    private List<LeanVideoBanner> bannerList = new ArrayList<>(); // banner集合

    /**
     * 视频首页的布局
     *
     * @return
     */
    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_video_home;
    }

    @Override
    protected void initViewsAndEvents(View view) {

        rv_video = (RecyclerView) view.findViewById(R.id.rv_video);
        srl_video = (NoClashSwipeRefreshLayout) view.findViewById(R.id.srl_video);

        srl_video.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reruns the full load, banners included.
                getVideoList(); // 刷新视频列表
            }
        });

        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        adapter = new VideoListAdapter(getActivity(), videoListBeanList, bannerList);

        // 根据不同情况设置
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // For example, position 6 gives (6 - 1) % 5 = 0, so it spans two columns, and 7
                // gives 1, so it spans one. Position 0 needs its own check because (0 - 1) % 5 is
                // -1 in Java. The wide rows at 1, 6, 11 … 36 are the positions getCategoryList
                // handles.
                if (position == 1 || position == 0 || (position - 1) % 5 == 0) { // 第0、1项及之后每隔5项占满两列
                    return 2;
                } else {
                    return 1;
                }
            }
        });

        rv_video.setLayoutManager(gridLayoutManager);
        // The grid shows at once with empty lists and is replaced once banners load.
        rv_video.setAdapter(adapter);
    }

    @Override
    protected void onFirstUserVisible() {
        // The first load runs on first visibility only; later loads come from pull-to-refresh.
        getVideoList();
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

    /**
     * 传递分类信息过来
     * @param baseEvent
     */
    @Subscribe
    public void onCategoryEventReceive(BaseEvent baseEvent) {
        // Other BaseEvent types are ignored.
        if (baseEvent instanceof VideoCategoryEvent) {
            LogUtils.i("视频分类信息-----" + ((VideoCategoryEvent) baseEvent).getTitle() + "  " + ((VideoCategoryEvent) baseEvent).getPosition());
            // The title is sent as categoryTag, and the position picks which block of four is
            // replaced.
            getCategoryList(((VideoCategoryEvent) baseEvent).getTitle(), ((VideoCategoryEvent) baseEvent).getPosition());
        }
    }

    @Override
    public void onViewClick(View v) {

    }

    @Override
    public void onEventReceive(BaseEvent event) {

    }

    private void getVideoList() {
        // The spinner is also shown for the first load, not only for a pull.
        srl_video.setRefreshing(true);
        OkHttpUtils
                .get()
                .url("https://video-api.example/leancloud/VideoCategoryController.php")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure the list and adapter stay as they were.
                        srl_video.setRefreshing(false); // 结束刷新
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        srl_video.setRefreshing(false);
                        // Only a body containing "[{", as in an array with at least one object, is
                        // parsed. Anything else keeps the current list and skips the banner query.
                        if (response != null && response.contains("[{")) {
                            List<VideoListBean> videoListBeen = JsonUtils.jsonToList(response, new TypeToken<List<VideoListBean>>() {
                            }); // 转换json为对象
                            videoListBeanList.clear(); // 先清空数据
                            videoListBeanList.addAll(videoListBeen); // 更新数据
                            // Banners are queried only after a good video list, so the rebuilt
                            // adapter gets both.
                            getVideoBanner(videoListBeanList);
                        }
                    }

                });
    }

    /**
     * 获取banner
     */
    private void getVideoBanner(final List<VideoListBean> videoListBeanList) {
        AVQuery<LeanVideoBanner> bannerAVQuery = new AVQuery<LeanVideoBanner>("VideoBanner"); // 多表关联查找
        bannerAVQuery.include("videoList"); // 对应VideoBanner数据下的videoList字段
        bannerAVQuery.include("userList"); // 对应VideoBanner数据下的userList字段
        bannerAVQuery.addDescendingOrder("createdAt"); // 按创建时间降序
        // 查询所有数据
        bannerAVQuery.findInBackground(new FindCallback<LeanVideoBanner>() {
            @Override
            public void done(List<LeanVideoBanner> list, AVException e) {
                if (e == null) {
                    // On success the adapter field itself is replaced, so later notify calls in
                    // getCategoryList reach this new adapter. On error nothing is rebuilt.
                    adapter = new VideoListAdapter(getActivity(), videoListBeanList, list);
                    rv_video.setAdapter(adapter);
                }
            }
        });
    }

    /**
     * 改变分类对应的列表
     *
     * @param categoryName
     * @param position
     */
    private void getCategoryList(String categoryName, final int position) {
        // There is no spinner here, and a failed request leaves the grid unchanged.
        OkHttpUtils
                .get()
                .url("https://video-api.example/leancloud/videoCategoryTag.php?categoryTag=" + categoryName)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.i("获得视频分类具体数据为----" + response);
                        List<VideoListBean> videoListBeen = JsonUtils.jsonToList(response, new TypeToken<List<VideoListBean>>() {
                        });
                        // Every block holds four items; a batch of any other size (an empty or
                        // unreadable answer included) would shift all later blocks, so the grid
                        // keeps what it shows.
                        if (videoListBeen.size() != 4) {
                            return;
                        }
                        // indexStart is (position - 1) / 5 * 4, because each wide row owns the
                        // next four data items; for example, position 16 gives 15 / 5 * 4 = 12.
                        int indexStart;
                        switch (position) {
                            case 1:
                                indexStart = 0;
                                // Removing four times at the same index takes out items indexStart
                                // to indexStart + 3, since each removal shifts the rest left. The
                                // list must hold at least indexStart + 4 items or remove throws.
                                // For a list of 32, indices 0 to 3 go, it drops to 28, and addAll
                                // brings it back to 32.
                                videoListBeanList.remove(indexStart);
                                videoListBeanList.remove(indexStart);
                                videoListBeanList.remove(indexStart);
                                videoListBeanList.remove(indexStart);
                                // The four new items take the place of the four removed ones.
                                videoListBeanList.addAll(indexStart, videoListBeen);
                                LogUtils.i("get the video change list is " + videoListBeanList.size());
                                // The four items right after the category row are redrawn; for
                                // position 6 that is adapter positions 7 to 10.
                                adapter.notifyItemRangeChanged(position + 1, 4);
                                break;
                            case 6:
                                indexStart = 4;
                                videoListBeanList.remove(indexStart);
                                videoListBeanList.remove(indexStart);
                                videoListBeanList.remove(indexStart);
                                videoListBeanList.remove(indexStart);
                                videoListBeanList.addAll(indexStart, videoListBeen);
                                LogUtils.i("get the video change list is " + videoListBeanList.size());
                                adapter.notifyItemRangeChanged(position + 1, 4);
                                break;
                            case 11:
                                indexStart = 8;
                                videoListBeanList.remove(indexStart);
                                videoListBeanList.remove(indexStart);
                                videoListBeanList.remove(indexStart);
                                videoListBeanList.remove(indexStart);
                                videoListBeanList.addAll(indexStart, videoListBeen);
                                LogUtils.i("get the video change list is " + videoListBeanList.size());
                                adapter.notifyItemRangeChanged(position + 1, 4);
                                break;
                            case 16:
                                indexStart = 12;
                                videoListBeanList.remove(indexStart);
                                videoListBeanList.remove(indexStart);
                                videoListBeanList.remove(indexStart);
                                videoListBeanList.remove(indexStart);
                                videoListBeanList.addAll(indexStart, videoListBeen);
                                LogUtils.i("get the video change list is " + videoListBeanList.size());
                                adapter.notifyItemRangeChanged(position + 1, 4);
                                break;
                            // For position 21 the block is data items 16 to 19, and adapter
                            // positions 22 to 25 are redrawn.
                            case 21:
                                indexStart = 16;
                                videoListBeanList.remove(indexStart);
                                videoListBeanList.remove(indexStart);
                                videoListBeanList.remove(indexStart);
                                videoListBeanList.remove(indexStart);
                                videoListBeanList.addAll(indexStart, videoListBeen);
                                LogUtils.i("get the video change list is " + videoListBeanList.size());
                                adapter.notifyItemRangeChanged(position + 1, 4);
                                break;
                            case 26:
                                indexStart = 20;
                                videoListBeanList.remove(indexStart);
                                videoListBeanList.remove(indexStart);
                                videoListBeanList.remove(indexStart);
                                videoListBeanList.remove(indexStart);
                                videoListBeanList.addAll(indexStart, videoListBeen);
                                LogUtils.i("get the video change list is " + videoListBeanList.size());
                                adapter.notifyItemRangeChanged(position + 1, 4);
                                break;
                            case 31:
                                indexStart = 24;
                                videoListBeanList.remove(indexStart);
                                videoListBeanList.remove(indexStart);
                                videoListBeanList.remove(indexStart);
                                videoListBeanList.remove(indexStart);
                                videoListBeanList.addAll(indexStart, videoListBeen);
                                LogUtils.i("get the video change list is " + videoListBeanList.size());
                                adapter.notifyItemRangeChanged(position + 1, 4);
                                break;
                            // This case needs at least 32 items. Any position not listed, such as
                            // 0 or 41, matches no case and changes nothing.
                            case 36:
                                indexStart = 28;
                                videoListBeanList.remove(indexStart);
                                videoListBeanList.remove(indexStart);
                                videoListBeanList.remove(indexStart);
                                videoListBeanList.remove(indexStart);
                                videoListBeanList.addAll(indexStart, videoListBeen);
                                LogUtils.i("get the video change list is " + videoListBeanList.size());
                                adapter.notifyItemRangeChanged(position + 1, 4);
                                break;

                        }
                    }
                });

    }


}
