/*
 * Shows another user's profile: avatar, background, name, signature, level and identity badges,
 * follower and followee counts, a follow button, and three tabs listing that user's audio, video
 * and articles. The profile id comes from the launching intent's "userObjectId" extra.
 * getPersonalShowList loads everything for that id. A FollowClickEvent can later replace the id
 * and rerun the load inside the same screen. The background callbacks share leanUser, isFollow and
 * userObjectId: the fetched user feeds the follow check, and follow() reads and flips the same
 * isFollow flag that the check sets.
 */
package com.nordalin.asmr.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FollowCallback;
import com.avos.avoscloud.GetCallback;
import com.nordalin.asmr.R;
import com.nordalin.asmr.adapter.MyFragmentPagerAdapter;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.common.BaseActivity;
import com.nordalin.asmr.event.BaseEvent;
import com.nordalin.asmr.event.FollowClickEvent;
import com.nordalin.asmr.fragment.ArticleFragment;
import com.nordalin.asmr.fragment.MusicCollectionFragment;
import com.nordalin.asmr.fragment.VideoCollectionFragment;
import com.nordalin.asmr.utils.ImageUtils;
import com.nordalin.asmr.utils.LogUtils;
import com.nordalin.asmr.views.CircleImageView;
import com.nordalin.asmr.views.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Every load reuses the same views, the fragment list and the adapter. Each field is overwritten
 * for the new user and not rebuilt.
 */
public class PersonalShowActivity extends BaseActivity {

    private ImageView iv_back;
    private TabPageIndicator indicator;
    private ViewPager viewPager;
    // 用户标识
    private String userObjectId = "";
    private MyFragmentPagerAdapter pagerAdapter;
    /**
     * The adapter gets this list instance in onCreate. The user callback refills it and then calls
     * notifyDataSetChanged, so the list is cleared and repopulated rather than replaced.
     */
    private List<Fragment> fragments = new ArrayList<>();

    // 个人信息
    private LeanUser leanUser;
    private ImageView iv_user_background;
    private CircleImageView iv_head;
    private TextView tv_user_name;
    private TextView tv_show_signature;
    private ImageView iv_user_level;
    private ImageView iv_user_identity;
    private TextView tv_follow_count;
    private TextView tv_follower_count;
    private Button btn_follow;
    /**
     * True when the logged-in user follows the shown user. It is cleared for each user shown,
     * searchCurrentUserFollow sets it and follow() flips it. follow() uses it to choose between
     * unfollow and follow.
     */
    private boolean isFollow;

    @Override
    public void onCreate() {
        setContentView(R.layout.activity_personal_show);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        indicator = (TabPageIndicator) findViewById(R.id.tab_indicator_collect);
        viewPager = (ViewPager) findViewById(R.id.vp_collect);
        tv_show_signature = (TextView) findViewById(R.id.tv_show_signature);
        iv_back.setOnClickListener(this);

        iv_user_background = (ImageView) findViewById(R.id.iv_user_background);
        iv_head = (CircleImageView) findViewById(R.id.iv_head);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_follow_count = (TextView) findViewById(R.id.tv_follow_count);
        tv_follower_count = (TextView) findViewById(R.id.tv_follower_count);
        iv_user_level = (ImageView) findViewById(R.id.iv_user_level);
        iv_user_identity = (ImageView) findViewById(R.id.iv_user_identity);
        iv_user_identity.setOnClickListener(this);
        iv_user_level.setOnClickListener(this);
        tv_follow_count.setOnClickListener(this);
        tv_follower_count.setOnClickListener(this);

        btn_follow = (Button) findViewById(R.id.btn_follow);
        btn_follow.setOnClickListener(this);
        userObjectId = getIntent().getStringExtra("userObjectId");
        LogUtils.i("get the userObjectId is " + userObjectId);
        // The adapter starts with an empty fragment list, because the tabs are only known once the
        // user record arrives.
        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // The id may be null if the extra is missing. searchFollow then skips the counts, and the
        // fetch itself gets a null id.
        getPersonalShowList(userObjectId);
    }

    /**
     * 初始化TabPageIndicator样式
     */
    private void setTabPagerIndicator() {
        indicator.setIndicatorMode(TabPageIndicator.IndicatorMode.MODE_WEIGHT_NOEXPAND_NOSAME);
        indicator.setDividerPadding(10);
        indicator.setIndicatorColorResource(R.color.blue);
        indicator.setTextColorSelected(ContextCompat.getColor(this, R.color.blue));
        indicator.setTextColorResource(R.color.white);
    }

    /**
     * Three background requests run here. Follower and followee counts start first and fill their
     * labels on their own schedule. The user record is fetched by id with NETWORK_ELSE_CACHE, so
     * cached data is used only when the network fails. On a fetch error the callback does nothing
     * and the previous contents stay on screen.
     */
    private void getPersonalShowList(final String userObjectId) {
        AVQuery<LeanUser> avQuery = new AVQuery<>("_User");
        avQuery.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        searchFollow(userObjectId);
        avQuery.getInBackground(userObjectId, new GetCallback<LeanUser>() {
            @Override
            public void done(final LeanUser user, AVException e) {
                if (e == null) {
                    leanUser = user;
                    // The user's integral is mapped to a level. LEVEL_NONE hides the badge, and
                    // the two named levels show their icon. Any other value leaves the badge
                    // exactly as the previous user left it.
                    switch (LeanUser.getLevel(leanUser.getIntegral())) {
                        case LeanUser.LEVEL_NONE:
                            iv_user_level.setVisibility(View.GONE);
                            break;
                        case LeanUser.LEVEL_BI:
                            iv_user_level.setVisibility(View.VISIBLE);
                            iv_user_level.setImageResource(R.mipmap.icon_level_bi);
                            break;
                        case LeanUser.LEVEL_AI:
                            iv_user_level.setVisibility(View.VISIBLE);
                            iv_user_level.setImageResource(R.mipmap.icon_level_ai);
                            break;
                        default:
                            break;
                    }
                    LeanUser.setIdentityImage(leanUser.getIdentity(), iv_user_identity);
                    // On your own profile the button is labelled and made unclickable, and the
                    // follow state is never queried. For anyone else it starts as not followed
                    // (also after switching users) until the query finds the user.
                    if (AVUser.getCurrentUser() != null && AVUser.getCurrentUser().getObjectId().equals(userObjectId)) {
                        btn_follow.setText("自己");
                        btn_follow.setClickable(false);
                    } else {
                        isFollow = false;
                        btn_follow.setText("关注");
                        btn_follow.setClickable(true);
                        searchCurrentUserFollow();
                    }
                    // A missing head or background image keeps whatever image the view already
                    // shows. The same holds for an empty name below. After switching users, the
                    // old user's picture or name can therefore remain.
                    if (leanUser.getHeadImageUrl() != null) {
                        ImageUtils.setNetImage(PersonalShowActivity.this, leanUser.getHeadImageUrl().getUrl(), iv_head);
                    }
                    if (leanUser.getBackgroundImageUrl() != null) {
                        ImageUtils.setNetImage(PersonalShowActivity.this, leanUser.getBackgroundImageUrl().getUrl(), iv_user_background);
                    }
                    // A null name passes this test, since only the empty string is excluded.
                    if (!"".equals(leanUser.getiName())) {
                        tv_user_name.setText(leanUser.getiName());
                    }
                    // The signature is cleared explicitly when null, so a switched-to user never
                    // shows the previous signature.
                    if (leanUser.getSignature()!=null) {
                        tv_show_signature.setText(leanUser.getSignature());
                    } else {
                        tv_show_signature.setText("");
                    }
                    // ViewPager初始化数据
                    fragments.clear();
                    MusicCollectionFragment musicCollectionFragment = new MusicCollectionFragment();
                    VideoCollectionFragment videoCollectionFragment = new VideoCollectionFragment();
                    ArticleFragment articleFragment = new ArticleFragment();
                    LogUtils.i("get the userObject id is " + userObjectId);
                    // Each fragment receives both the id and the fetched user object before it is
                    // added to the pager.
                    videoCollectionFragment.setUserObjectId(userObjectId, user);
                    musicCollectionFragment.setUserObjectId(userObjectId,user);
                    articleFragment.setUserObjectId(userObjectId,user);

                    // The insertion order must match the titles order below, because the adapter
                    // pairs them by position: audio, video, articles.
                    fragments.add(musicCollectionFragment);
                    fragments.add(videoCollectionFragment);
                    fragments.add(articleFragment);
                    List<String> titles = new ArrayList<>();
                    titles.add("音频");
                    titles.add("视频");
                    titles.add("文章");
                    pagerAdapter.setTitles(titles);
                    // The indicator is attached and styled only after titles exist, and the
                    // adapter is notified last so the tabs and pages appear together.
                    indicator.setViewPager(viewPager);
                    setTabPagerIndicator();
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 点击事件处理
     *
     * @param v
     */
    @Override
    public void onViewClick(View v) {
        // Only the listeners registered in onCreate reach here.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_user_level:
                // 点击加入会员
                openActivity(PayActivity.class);
                break;
            case R.id.btn_follow:
                // 关注
                if (leanUser != null) {
                    follow();
                }
                break;
            // Both list screens receive the current userObjectId. After a FollowClickEvent they
            // list the switched-to user, not the one first opened.
            case R.id.tv_follower_count:
                // 粉丝列表
                Intent followerIntent = new Intent(this,FollowListActivity.class);
                followerIntent.putExtra("tag","follower");
                followerIntent.putExtra("userObjectId",userObjectId);
                startActivity(followerIntent);
                break;
            case R.id.tv_follow_count:
                // 关注列表
                Intent followeeIntent = new Intent(this,FollowListActivity.class);
                followeeIntent.putExtra("tag","followee");
                followeeIntent.putExtra("userObjectId",userObjectId);
                startActivity(followeeIntent);
                break;
        }
    }

    @Override
    @Subscribe
    public void onEventReceive(BaseEvent event) {
        // Other event types are ignored. The field is updated before reloading, so later button
        // clicks and list screens use the new id.
        if (event instanceof FollowClickEvent) {
            // 切换到被点击的用户
            FollowClickEvent followClickEvent = (FollowClickEvent) event;
            String userObjectId = followClickEvent.getUserObjectId();
            this.userObjectId = userObjectId;
            getPersonalShowList(userObjectId);
        }
    }

    /**
     * 关注
     */
    private void follow() {
        // 判断是否登陆
        if (!isLogin()) {
            // 如果未登录，跳转登录页面
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            // isFollow decides the direction. With a follow check still running or failed it is
            // false, so a click then tries to follow.
            if (isFollow) {
                AVUser.getCurrentUser().unfollowInBackground(leanUser.getObjectId(), new FollowCallback() {
                    @Override
                    public void done(AVObject object, AVException e) {
                        // On failure the flag and label stay unchanged, so the next click repeats
                        // the same request.
                        if (e == null) {
                            // 取消关注成功
                            isFollow = false;
                            btn_follow.setText("关注");
                        }
                    }
                });
            } else {
                AVUser.getCurrentUser().followInBackground(leanUser.getObjectId(), new FollowCallback() {
                    @Override
                    public void done(AVObject object, AVException e) {
                        if (e == null) {
                            // 关注成功
                            btn_follow.setText("已关注");
                            isFollow = true;
                        } else if (e.getCode() == 137) {
                            // 137 是唯一性索引冲突的错误码
                            LogUtils.i("Already followed.");
                        }
                    }
                });
            }
        }
    }

    /**
     * 查询当前用户是否关注此用户
     */
    private void searchCurrentUserFollow() {
        // When not logged in, no query runs and the button keeps the not-followed text. Otherwise it
        // fetches the current user's whole followee list and scans it for the shown user's id.
        if (isLogin()) {
            AVQuery<LeanUser> followeeQuery = AVUser.followeeQuery(AVUser.getCurrentUser().getObjectId(), LeanUser.class);
            followeeQuery.findInBackground(new FindCallback<LeanUser>() {
                @Override
                public void done(List<LeanUser> avObjects, AVException avException) {
                    if (avException == null) {
                        // An empty followee list changes nothing. The button keeps the
                        // not-followed text set before this query.
                        if (avObjects.size() != 0) {
                            for (int i = 0; i < avObjects.size(); i++) {
                                // The scan compares against leanUser as it is when the answer
                                // arrives. For example, with followees [a, b, c] and shown user b,
                                // the loop stops at index 1 and marks the user followed.
                                if (avObjects.get(i).getObjectId().equals(leanUser.getObjectId())) {
                                    isFollow = true;
                                    btn_follow.setText("已关注");
                                    break;
                                }
                            }
                            if (!isFollow) {
                                btn_follow.setText("关注");
                            }
                        }
                    } else {
                        // On error isFollow stays false, so the button behaves as not followed.
                        LogUtils.i("get the videoActivity error is " + avException.toString());
                    }
                }
            });
        }
    }


    /**
     * 查询用户关注数和粉丝数
     */
    private void searchFollow(String userObjectId) {
        // Null or empty ids are skipped, and the count labels then keep their previous text. Each
        // count is formatted as its label followed by the number, for example 12 followers gives
        // the label, four spaces, then 12.
        if (userObjectId != null && !userObjectId.equals("")) {
            AVQuery<LeanUser> followerQuery = AVUser.followerQuery(userObjectId, LeanUser.class);
            followerQuery.countInBackground(new CountCallback() {
                                                @Override
                                                public void done(int i, AVException e) {
                                                    if (e == null) {
                                                        tv_follower_count.setText("粉丝    " + i);
                                                    }
                                                }
                                            }
            );
            AVQuery<LeanUser> followeeQuery = AVUser.followeeQuery(userObjectId, LeanUser.class);
            followeeQuery.countInBackground(new CountCallback() {
                @Override
                public void done(int i, AVException e) {
                    if (e == null) {
                        tv_follow_count.setText("关注    " + i);
                    }
                }
            });
        }
    }
}
