/*
 * Shows a feed of statuses from one user's inbox in a vertical list with pull-to-refresh, and
 * pairs each status with its like and message counts. getAVStatus is the only loader. Pulling down
 * asks for statuses after the first one shown and puts them in front. Scrolling to the bottom asks
 * for statuses below the last one shown and appends them. After each non-empty page it fetches the
 * StatusCount objects the statuses point to, then rebuilds statusCountList in leanStatusList
 * order, so the adapter, which holds both lists, can read them by the same position.
 */
package com.nordalin.asmr.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVStatus;
import com.avos.avoscloud.AVStatusQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.InboxStatusFindCallback;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.SendDynamicActivity;
import com.nordalin.asmr.adapter.DynamicDynamicAdapter;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.bean.StatusCount;
import com.nordalin.asmr.common.BaseFragment;
import com.nordalin.asmr.utils.LogUtils;
import com.nordalin.asmr.utils.ToastUtils;
import com.nordalin.asmr.views.NoClashSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class DynamicDynamicFragment extends BaseFragment {

    private NoClashSwipeRefreshLayout srl_dynamic_dynamic;
    private RecyclerView rv_dynamic_dynamic;
    private ImageView iv_send_message;
    private DynamicDynamicAdapter dynamicDynamicAdapter;
    /**
     * Statuses shown, shared with the adapter. Pages are added to this same list object, so the
     * adapter keeps seeing it.
     */
    private List<AVStatus> leanStatusList = new ArrayList<AVStatus>();
    /**
     * Count objects passed to fetchAllInBackground. On a successful fetch its content is replaced
     * by the fetched objects.
     */
    private List<AVObject> leanStatusCountList = new ArrayList<AVObject>();
    /**
     * Rebuilt after every count fetch with exactly one entry per status, in leanStatusList order.
     * Shared with the adapter.
     */
    private List<StatusCount> statusCountList = new ArrayList<StatusCount>();

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_dynamic_dynamic;
    }

    @Override
    protected void initViewsAndEvents(View view) {
        srl_dynamic_dynamic = (NoClashSwipeRefreshLayout) view.findViewById(R.id.srl_dynamic_dynamic);

        rv_dynamic_dynamic = (RecyclerView) view.findViewById(R.id.rv_dynamic_dynamic);
        iv_send_message = (ImageView) view.findViewById(R.id.iv_send_message);
        iv_send_message.setOnClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        rv_dynamic_dynamic.setLayoutManager(linearLayoutManager);
        // The adapter gets the list objects themselves, so later changes appear once
        // notifyDataSetChanged is called.
        dynamicDynamicAdapter = new DynamicDynamicAdapter(getActivity(), leanStatusList, statusCountList);
        rv_dynamic_dynamic.setAdapter(dynamicDynamicAdapter);

        srl_dynamic_dynamic.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                                     @Override
                                                     public void onRefresh() {
                                                         // Uses the first status's message id as the since
                                                         // id, or 0 when nothing is shown yet. For example,
                                                         // if the first shown id is 120, only statuses after
                                                         // 120 are asked for.
                                                         getAVStatus(leanStatusList.size() == 0 ? 0 : leanStatusList.get(0).getMessageId(), true);
                                                     }
                                                 }
        );

        rv_dynamic_dynamic.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // No load-more before the first page arrives. This also keeps get(size - 1) from
                // being called on an empty list.
                if (leanStatusList.size() != 0) {
                    if (isSlideToBottom(recyclerView)) {
                        // Asks for statuses up to one below the last shown id, so the last row is
                        // not fetched again. For example, a last id of 120 gives 119, and a last
                        // id of 1 stays 1.
                        getAVStatus(leanStatusList.get(leanStatusList.size() - 1).getMessageId() == 1 ? 1 : leanStatusList.get(leanStatusList.size() - 1).getMessageId() - 1, false);
                    }
                }
            }
        });
    }

    @Override
    protected void onFirstUserVisible() {
        // The first page is loaded as a top load with since id 0, so it goes into the empty list.
        getAVStatus(0, true);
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
            case R.id.iv_send_message:
                openActivity(SendDynamicActivity.class);
                break;
        }
    }

    /**
     * Loads one page. When isTop is true, id is a since id and results go in front. Otherwise id
     * is a max id and results are appended.
     */
    private void getAVStatus(long id, final boolean isTop) {
        // The spinner is turned off on every path that ends in the callbacks below.
        srl_dynamic_dynamic.setRefreshing(true);
        AVStatusQuery inboxQuery = null;
        try {
            // Reads the "all" inbox of the user with this object id. The user object is only a
            // reference and is not fetched first.
            inboxQuery = AVStatus.inboxQuery(AVUser.createWithoutData(LeanUser.class, "572c815871cfe40057968179"), "all");
        } catch (AVException e) {
            e.printStackTrace();
        }
        // At most 50 statuses per page.
        inboxQuery.setLimit(50);
        // Has the status's "source" pointer returned along with each status.
        inboxQuery.include("source");

        if (isTop) {
            inboxQuery.setSinceId(id);
        } else {
            inboxQuery.setMaxId(id);
            LogUtils.i(id + "");
        }


        inboxQuery.findInBackground(new InboxStatusFindCallback() {
            @Override
            public void done(List<AVStatus> list, AVException e) {
                if (e == null) {
                    //获得数据成功
                    if (list.size() != 0) {
                        if (isTop) {
                            // Newer results go before the rows already shown.
                            leanStatusList.addAll(0, list);
                        } else {
                            //判断是否加载重复数据
                            if (leanStatusList.get(leanStatusList.size() - 1).getMessageId() != list.get(list.size() - 1).getMessageId()) {
                                leanStatusList.addAll(list);
                            } else {
                                ToastUtils.TextToast(getActivity().getApplicationContext(), "没有更多数据了~", Toast.LENGTH_SHORT);
                            }
                        }


                        //获取消息的字段信息 messageCount
                        LogUtils.i("更新存数量的列表");

                        //从每个消息中获取存数量对象id 并创建新的列表
                        for (AVStatus avStatus : leanStatusList) {
                            if (avStatus.getData().get("statusCountId") != null) {
                                leanStatusCountList.add(AVObject.createWithoutData("StatusCount", (String) avStatus.getData().get("statusCountId")));
                            }
                        }

                        //获取存数量对象
                        AVObject.fetchAllInBackground(leanStatusCountList, new FindCallback<AVObject>() {
                            @Override
                            public void done(List<AVObject> list, AVException e) {
                                // When this is called again from the error branch with an empty
                                // list, this branch runs with no count objects.
                                if (e == null) {
                                    //获取StatusCount成功
                                    leanStatusCountList.clear();
                                    leanStatusCountList.addAll(list);
                                    statusCountList.clear();

                                    //建立与status的对应关系
                                    for (AVStatus avStatus : leanStatusList) {
                                        boolean isFind = false;
                                        //循环对应关系
                                        for (AVObject avObject : leanStatusCountList) {
                                            if (avStatus.getData().get("statusCountId") != null)
                                                if (avObject.getObjectId() != null && avObject.getObjectId().equals(avStatus.getData().get("statusCountId").toString())) {
                                                    StatusCount statusCount = new StatusCount();
                                                    isFind = true;
                                                    statusCount.setLikeCount(avObject.getInt("likeCount"));
                                                    statusCount.setMessageCount(avObject.getInt("messageCount"));
                                                    statusCount.setStatusCountId(avObject.getObjectId());
                                                    statusCountList.add(statusCount);
                                                    break;
                                                }

                                        }
                                        // Statuses with no id, or whose count object was not
                                        // returned, get zero counts and the id string "null". This
                                        // keeps one entry per status.
                                        if (!isFind) {//未发现对应关系
                                            StatusCount statusCount = new StatusCount();
                                            statusCount.setLikeCount(0);
                                            statusCount.setMessageCount(0);
                                            statusCount.setStatusCountId("null");
                                            statusCountList.add(statusCount);
                                        }
                                    }
                                    // Called only after both lists are rebuilt, so the adapter
                                    // never reads them at different sizes after a load.
                                    dynamicDynamicAdapter.notifyDataSetChanged();
                                    srl_dynamic_dynamic.setRefreshing(false);
                                } else {
                                    // No count could be fetched: the error is shown and the rows
                                    // are paired again with no count objects, so every status shows
                                    // without counts and the spinner stops.
                                    ToastUtils.TextToast(getActivity(), "网络错误", Toast.LENGTH_SHORT);
                                    done(new ArrayList<AVObject>(), null);
                                }
                            }
                        });
                    } else {
                        // An empty page changes nothing; only the toast is shown and the spinner
                        // is stopped.
                        ToastUtils.TextToast(getActivity(), "没有更多数据了~", Toast.LENGTH_SHORT);
                        srl_dynamic_dynamic.setRefreshing(false);
                    }
                } else {
                    // The status query failed: nothing is changed and no counts are fetched.
                    ToastUtils.TextToast(getActivity(), "网络错误", Toast.LENGTH_SHORT);
                    srl_dynamic_dynamic.setRefreshing(false);
                }
            }
        });
    }

    /**
     * True when the visible part reaches the end of the content. For example, with a range of
     * 2000, an extent of 800 and an offset of 1200, the sum 2000 reaches the range. A null view
     * returns false.
     */
    public boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) return false;
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                >= recyclerView.computeVerticalScrollRange())
            return true;
        return false;
    }
}
