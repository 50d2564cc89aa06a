/*
 * Hosts the main screen: a pager of four fragments (home, video, dynamic, me) driven by a bottom
 * row of icons, plus a fifth icon that opens a card game instead of a page. Clicks arrive in
 * onViewClick, which updates the icons through changeTabIcon and then jumps the pager to the same
 * index, so the fragment order in the list must match those indices. A message-count event from
 * the bus drives a badge, and the back key goes through a two-press exit check kept in exitTime.
 */
package com.nordalin.asmr.activity;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVUser;
import com.nordalin.asmr.R;
import com.nordalin.asmr.adapter.MyFragmentPagerAdapter;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.common.BaseActivity;
import com.nordalin.asmr.common.Constants;
import com.nordalin.asmr.event.BaseEvent;
import com.nordalin.asmr.event.MessageCountEvent;
import com.nordalin.asmr.fragment.DynamicFragment;
import com.nordalin.asmr.fragment.HomeFragment;
import com.nordalin.asmr.fragment.MeFragment;
import com.nordalin.asmr.fragment.VideoFragment;
import com.nordalin.asmr.utils.AnalyticUtils;
import com.nordalin.asmr.utils.LogUtils;
import com.nordalin.asmr.utils.ToastUtils;
import com.nordalin.asmr.views.EnableScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class HomeActivity extends BaseActivity {
    private EnableScrollViewPager vp_home;
    private ImageView iv_home, iv_video, iv_music, iv_dynamic, iv_me;
    private List<Fragment> fragments;
    MyFragmentPagerAdapter homeFragmentPagerAdapter;
    private String game_bg;
    private TextView tv_message_count;

    @Override
    public void onCreate() {
        setContentView(R.layout.activity_home);
        vp_home = (EnableScrollViewPager) findViewById(R.id.vp_home);
        iv_video = (ImageView) findViewById(R.id.iv_video);
        iv_me = (ImageView) findViewById(R.id.iv_me);
        iv_home = (ImageView) findViewById(R.id.iv_home);
        iv_dynamic = (ImageView) findViewById(R.id.iv_dynamic);
        iv_music = (ImageView) findViewById(R.id.iv_music);
        tv_message_count = (TextView) findViewById(R.id.tv_message_count);

        // The add order fixes the page indices: 0 home, 1 video, 2 dynamic, 3 me. Both onViewClick
        // and changeTabIcon hard-code these indices.
        fragments = new ArrayList<Fragment>();
        MeFragment meFragment = new MeFragment();
        VideoFragment videoFragment = new VideoFragment();
        HomeFragment homeFragment = new HomeFragment();
        DynamicFragment dynamicFragment = new DynamicFragment();
        fragments.add(homeFragment);
        fragments.add(videoFragment);
        fragments.add(dynamicFragment);
        fragments.add(meFragment);
        homeFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        vp_home.setAdapter(homeFragmentPagerAdapter);
        // With four pages, a limit of 4 keeps every fragment alive beside the current one, so tab
        // jumps do not rebuild pages; any limit of 3 or more would keep all four here.
        vp_home.setOffscreenPageLimit(4);
        iv_me.setOnClickListener(this);
        iv_video.setOnClickListener(this);
        iv_home.setOnClickListener(this);
        iv_dynamic.setOnClickListener(this);
        iv_music.setOnClickListener(this);
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_home:
                changeTabIcon(0);
                // Passing false skips the scroll animation, so the pager jumps straight to the
                // page.
                vp_home.setCurrentItem(0, false);
                break;
            case R.id.iv_video:
                changeTabIcon(1);
                vp_home.setCurrentItem(1, false);
                break;
            // This icon opens a separate activity rather than a page, so changeTabIcon is not
            // called and the current page and icons stay as they were.
            case R.id.iv_music:
                if (!isLogin()) {
                    openActivity(LoginActivity.class);
                } else {
                    // The logged-in user's integral must be at least 500; at 499 the toast shows
                    // and nothing opens.
                    if (AVUser.getCurrentUser(LeanUser.class).getIntegral() < 500) {
                        ToastUtils.TextToast(this, "积分小于500无法进入游戏", Toast.LENGTH_SHORT);
                    } else {
                        LogUtils.i("玩游戏次数为----》" + AnalyticUtils.getTimes(Constants.SP_GAME_DAY, Constants.SP_GAME_TIME));
                        // The game opens only while the value getTimes returns for the game day
                        // and time keys is below 1; the same call is made twice, once for the log
                        // and once for this test.
                        if (AnalyticUtils.getTimes(Constants.SP_GAME_DAY, Constants.SP_GAME_TIME) < 1) {
                            openActivity(CardGameActivity.class);
                        } else {
                            ToastUtils.TextToast(this, "一天只能玩一次哦", Toast.LENGTH_SHORT);
                        }
                    }
                }
                break;
            case R.id.iv_me:
                changeTabIcon(3);
                vp_home.setCurrentItem(3, false);
                break;
            case R.id.iv_dynamic:
                // Page 2 needs a login; a logged-out click opens LoginActivity and leaves the
                // pager on its current page.
                if (!isLogin()) {
                    openActivity(LoginActivity.class);
                } else {
                    changeTabIcon(2);
                    vp_home.setCurrentItem(2, false);
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    @Override
    public void onEventReceive(BaseEvent baseEvents) {
        if (baseEvents instanceof MessageCountEvent) {
            int messageCount = ((MessageCountEvent) baseEvents).getMessageCount();
            // Any non-zero count, including a negative one, shows the badge; the text is still set
            // to the count when the badge is hidden at 0.
            if (messageCount == 0) {
                tv_message_count.setVisibility(View.GONE);
            } else {
                tv_message_count.setVisibility(View.VISIBLE);
            }
            tv_message_count.setText("" + messageCount);
        }
    }

    /**
     * Sets the four page icons so that only the one at index shows its selected image. The music
     * icon is not part of this set, and an index outside 0..3 changes nothing.
     */
    private void changeTabIcon(int index) {
        switch (index) {
            case 0:
                iv_home.setImageResource(R.mipmap.home);
                iv_video.setImageResource(R.mipmap.video_normal);
                iv_dynamic.setImageResource(R.mipmap.dynamic_normal);
                iv_me.setImageResource(R.mipmap.me_normal);
                break;
            case 1:
                iv_home.setImageResource(R.mipmap.home_normal);
                iv_video.setImageResource(R.mipmap.video);
                iv_dynamic.setImageResource(R.mipmap.dynamic_normal);
                iv_me.setImageResource(R.mipmap.me_normal);
                break;
            case 2:
                iv_home.setImageResource(R.mipmap.home_normal);
                iv_video.setImageResource(R.mipmap.video_normal);
                iv_dynamic.setImageResource(R.mipmap.dynamic);
                iv_me.setImageResource(R.mipmap.me_normal);
                break;
            case 3:
                iv_home.setImageResource(R.mipmap.home_normal);
                iv_video.setImageResource(R.mipmap.video_normal);
                iv_dynamic.setImageResource(R.mipmap.dynamic_normal);
                iv_me.setImageResource(R.mipmap.me);
                break;
            default:
                break;
        }
    }

    /**
     * Time of the last back press that showed the exit toast; 0 means there has been none yet, so
     * the first press always lands in the toast branch.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never reaches the base handler, so it cannot close the screen directly and exit()
        // decides instead; other keys keep the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            exit();
            return false;
        } else {

            return super.onKeyDown(keyCode, event);
        }

    }

    public void exit() {
        // Example: a press at 10000 ms shows the toast and stores 10000. A press at 11500 (1500 ms
        // later, not over 2000) finishes and ends the process, while one at 12500 (2500 ms) shows
        // the toast again and restarts the window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序",
                    Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            // System.exit(0) ends the whole process after finish(), not only this activity.
            System.exit(0);
        }
    }

    @Override
    public void finish() {
        super.finish();
        LogUtils.i("HomeActivity is on finish");
    }

}
