/*
 * Lists the reply messages addressed to the logged-in user. onCreate posts MessageCountEvent(0) so
 * listeners clear the unread count, then loads the list, and a swipe-to-refresh loads it again.
 * Each load queries "Reply" objects whose userList points to the current user, newest first, with
 * related objects included, and installs a new adapter on success. In parallel it sends an HTTP
 * GET that marks the user's messages as read.
 */
package com.nordalin.asmr.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.nordalin.asmr.R;
import com.nordalin.asmr.adapter.MyMessageAdapter;
import com.nordalin.asmr.bean.LeanReply;
import com.nordalin.asmr.common.BaseActivity;
import com.nordalin.asmr.event.BaseEvent;
import com.nordalin.asmr.event.MessageCountEvent;
import com.nordalin.asmr.utils.LogUtils;
import com.nordalin.asmr.views.NoClashSwipeRefreshLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 展示所有的消息信息
 */
public class MyMessageActivity extends BaseActivity {

    private RecyclerView rv_my_message;
    private NoClashSwipeRefreshLayout srl_my_message;
    private MyMessageAdapter messageAdapter;

    private ImageView iv_back;
    private TextView tv_title;

    @Override
    public void onCreate() {
        setContentView(R.layout.activity_my_message);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        srl_my_message = (NoClashSwipeRefreshLayout) findViewById(R.id.srl_my_message);
        rv_my_message = (RecyclerView) findViewById(R.id.rv_my_message);
        rv_my_message.setLayoutManager(new LinearLayoutManager(this));

        iv_back.setOnClickListener(this);
        tv_title.setText("我的消息");

        // 进入我的消息界面就证明消息计数被清零
        EventBus.getDefault().post(new MessageCountEvent(0));
        getReplyList();
        srl_my_message.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getReplyList();
            }
        });

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onEventReceive(BaseEvent baseEvent) {

    }


    /**
     * Needs a logged-in user, since AVUser.getCurrentUser() is dereferenced for both the query and
     * the read request.
     */
    private void getReplyList() {
          //开始加載的動畫
        srl_my_message.setRefreshing(true);
        // A fresh list is made on each call, so a refresh replaces the shown messages instead of
        // appending duplicates.
        final List<LeanReply> replyList = new ArrayList<>();
        // Query 消息列表
        AVQuery<LeanReply> replyAVQuery = new AVQuery<>("Reply");
        replyAVQuery.whereEqualTo("userList", AVObject.createWithoutData("_User", AVUser.getCurrentUser().getObjectId()));
        // At most 1000 replies are fetched. NETWORK_ELSE_CACHE falls back to a cached result when
        // the network request fails.
        replyAVQuery.limit(1000);
        replyAVQuery.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        replyAVQuery.addDescendingOrder("createdAt");
        // 详情
        replyAVQuery.include("userList");
        replyAVQuery.include("replyUserList");
        replyAVQuery.include("musicList.userList");
        replyAVQuery.include("videoList.userList");
        replyAVQuery.include("statusList.source");
        replyAVQuery.include("circleList");
        replyAVQuery.include("circleList.userList");
        replyAVQuery.findInBackground(new FindCallback<LeanReply>() {
            @Override
            public void done(List<LeanReply> list, AVException e) {
                // The spinner stops on both success and error. On error the previous adapter and
                // its rows stay in place.
                srl_my_message.setRefreshing(false);
                if (e == null) {
                    replyList.addAll(list);
                    LogUtils.i("get the replyMessageList is " + replyList.size());
                    messageAdapter = new MyMessageAdapter(MyMessageActivity.this, replyList);
                    rv_my_message.setAdapter(messageAdapter);
                }
            }
        });



        // 标记消息为已读
        OkHttpUtils.get().url("https://www.app-host.example/api/readMessage/" + AVUser.getCurrentUser().getObjectId()).build().
                execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.i("读取成功");
                    }
                });

    }

}
