/*
 * Shows one circle: its image, title and text come from the CircleBean passed in the intent, and
 * its posts are loaded from the cloud "Circle" class by matching this circle's id. The "post"
 * button opens SendPostActivity with that id. A SendPostEvent reporting a sent post reloads the
 * list with the same id. Each load replaces the shared circleList and attaches a new
 * PostListAdapter.
 */
package com.nordalin.asmr.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.nordalin.asmr.R;
import com.nordalin.asmr.adapter.PostListAdapter;
import com.nordalin.asmr.bean.CircleBean;
import com.nordalin.asmr.bean.LeanCircle;
import com.nordalin.asmr.common.BaseActivity;
import com.nordalin.asmr.event.BaseEvent;
import com.nordalin.asmr.event.SendPostEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 圈子内帖子列表
 */
public class CircleActivity extends BaseActivity{

    private TextView  tv_title;
    private TextView  tv_right;
    private ImageView iv_back;

    private ImageView iv_circle_head;
    private TextView  tv_circle_content;
    private TextView  tv_circle_title;

    private RecyclerView rv_post_list;

    private PostListAdapter   postListAdapter;
    private List<LeanCircle>  circleList = new ArrayList<>();
    /**
     * Circle id saved in onCreate so that a post-sent event can reload the same list.
     */
    private String            tagObjectId;

    private CircleBean        circleBean;


    @Override
    public void onCreate() {
        setContentView(R.layout.activity_circle);


        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_right = (TextView) findViewById(R.id.tv_right);

        iv_circle_head = (ImageView) findViewById(R.id.iv_circle_head);
        tv_circle_content = (TextView) findViewById(R.id.tv_circle_content);
        tv_circle_title = (TextView) findViewById(R.id.tv_circle_title);

        rv_post_list = (RecyclerView) findViewById(R.id.rv_post_list);
        rv_post_list.setLayoutManager(new LinearLayoutManager(this));



        tv_title.setText("圈子");

        tv_right.setText("发帖");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);



        iv_back.setOnClickListener(this);

        // The intent must carry a CircleBean under "circleBean". The next lines read it directly,
        // so without the extra they fail.
        circleBean = getIntent().getParcelableExtra("circleBean");
        iv_circle_head.setImageResource(circleBean.getBitmap());
        tv_circle_content.setText(circleBean.getContent());
        tv_circle_title.setText(circleBean.getTitle());

        tagObjectId = circleBean.getObjectId();

        getPostList(circleBean.getObjectId());


    }

    @Override
    public void onViewClick(View view) {
            switch (view.getId()){
                case R.id.iv_back:
                    finish();
                    break;

                case R.id.tv_right:

                    Intent intent = new Intent(this,SendPostActivity.class);//发帖

                    // Gives the post screen this circle's id under the "circleTag" key.
                    intent.putExtra("circleTag",circleBean.getObjectId());

                    startActivity(intent);
                    break;

            }
    }

    private void getPostList(String tagObjectId){

        // A pointer built from the id alone, with no fetch, is enough to match the circleTag field
        // of Circle rows.
        AVObject parentTag = AVObject.createWithoutData("CircleTag", tagObjectId);

        AVQuery<LeanCircle> query = new AVQuery<>("Circle");
        query.whereEqualTo("circleTag", parentTag);
        query.include("userList");
        // Newest posts come first, and the result is capped at 1000 rows, so older posts beyond
        // that are not shown.
        query.addDescendingOrder("createdAt");
        query.limit(1000);


        query.findInBackground(new FindCallback<LeanCircle>() {
            @Override
            public void done(List<LeanCircle> list, AVException e) {
                // On error the current list and adapter stay as they are. On success the list is
                // refilled in place and a new adapter is attached each time, rather than notifying
                // the old one.
                if (e == null){
                    circleList.clear();
                    circleList.addAll(list);
                    postListAdapter = new PostListAdapter(CircleActivity.this, circleList);
                    rv_post_list.setAdapter(postListAdapter);

                }
            }
        });
    }

    /**
     * 发帖成功回调
     */
    @Subscribe
    @Override
    public void onEventReceive(BaseEvent baseEvent) {
        // Only a SendPostEvent whose isSend is true triggers a reload. Every other event is
        // ignored here.
        if (baseEvent instanceof SendPostEvent){
            if (((SendPostEvent) baseEvent).isSend()){
                getPostList(tagObjectId);
            }
        }
    }
}
