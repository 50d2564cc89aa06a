/*
 * Lists either the followers or the followees of one user, chosen by the "tag" extra, for the user
 * whose id comes in "userObjectId". onCreate loads the list once, and the swipe gesture loads it
 * again. Each load builds a new adapter from the fetched users, which replaces the list on screen.
 */
package com.nordalin.asmr.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.nordalin.asmr.R;
import com.nordalin.asmr.adapter.FollowListAdapter;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.common.BaseActivity;
import com.nordalin.asmr.event.BaseEvent;
import com.nordalin.asmr.utils.LogUtils;
import com.nordalin.asmr.views.NoClashSwipeRefreshLayout;

import java.util.List;

public class FollowListActivity extends BaseActivity {

    private NoClashSwipeRefreshLayout srl_follow_list;
    private RecyclerView rv_follow_list;
    private TextView tv_title;
    private ImageView iv_back;

    @Override
    public void onCreate() {
        setContentView(R.layout.activity_follow_list);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);

        iv_back.setOnClickListener(this);

        srl_follow_list = (NoClashSwipeRefreshLayout) findViewById(R.id.srl_follow_list);
        rv_follow_list = (RecyclerView) findViewById(R.id.rv_follow_list);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        rv_follow_list.setLayoutManager(linearLayoutManager);

        tag = getIntent().getStringExtra("tag");
        userObjectId = getIntent().getStringExtra("userObjectId");
        LogUtils.i("get the follow tag is " + tag);

        getUserList(tag,userObjectId);

        srl_follow_list.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getUserList(tag,userObjectId);
            }
        });


    }

    private FollowListAdapter followListAdapter;
    /**
     * Both are read from the intent in onCreate and reused by every refresh.
     */
    private String tag = "";
    private String userObjectId = "";

    @Override
    public void onViewClick(View v) {

        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            default:break;
        }

    }

    @Override
    public void onEventReceive(BaseEvent event) {

    }

    /**
     * Does nothing unless both tag and id are non-empty, so the spinner is not shown either.
     * "follower" queries the users who follow userObjectId, and "followee" the users it follows;
     * each case also sets the title.
     */
    private void getUserList(String tag,String userObjectId){

        if(!tag.equals("") && !userObjectId.equals("")){
            srl_follow_list.setRefreshing(true);
            AVQuery<LeanUser> userAVQuery = null;

            switch (tag){
                case "follower":
                    // 带入用户从而获取用户的粉丝列表
                    userAVQuery = AVUser.followerQuery(userObjectId,LeanUser.class);
                    // Loads the full user records rather than bare pointers.
                    userAVQuery.include("follower");
                    tv_title.setText("粉丝列表");
                    break;
                case "followee":
                    // 带入用户从而获取用户正在关注的人列表
                    userAVQuery = AVUser.followeeQuery(userObjectId,LeanUser.class);
                    userAVQuery.include("followee");
                    tv_title.setText("关注列表");
                    break;
                default:break;

            }
            // Returns at most 1000 users, newest first by createdAt.
            userAVQuery.limit(1000);
            userAVQuery.addDescendingOrder("createdAt");
            userAVQuery.findInBackground(new FindCallback<LeanUser>() {
                @Override
                public void done(List<LeanUser> list, AVException e) {

                    // The spinner stops on both success and failure.
                    srl_follow_list.setRefreshing(false);

                    if(e == null){
                        for(LeanUser leanUser : list){
                            LogUtils.i("get the leanUser " + leanUser.getiName());
                        }
                        LogUtils.i("get the follower list size is " + list.size());
                        followListAdapter = new FollowListAdapter(FollowListActivity.this,list);
                        rv_follow_list.setAdapter(followListAdapter);
                    }else{
                        // On failure the previous list stays on screen and a network toast
                        // appears.
                        showToast(getString(R.string.network_is_unavailable));
                    }
                }
            });


        }

    }
}
