/*
 * Shows the current track on top of the lock screen. onCreate fills the background image, title,
 * singer and clock from a track list and index passed in the launching intent, and later
 * MusicLockReceiveEvent deliveries refresh the same views. The buttons post MusicControlEvent
 * codes on the default EventBus for whatever plays the music, and a local isPlay flag chooses
 * between pause and resume. Back is ignored, so swiping the SlidingFinishLayout is the way out,
 * and finishing runs without a transition animation.
 */
package com.nordalin.asmr.activity;

import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordalin.asmr.R;
import com.nordalin.asmr.bean.MusicSaveListBean;
import com.nordalin.asmr.common.BaseActivity;
import com.nordalin.asmr.event.BaseEvent;
import com.nordalin.asmr.event.MusicControlEvent;
import com.nordalin.asmr.event.MusicLockReceiveEvent;
import com.nordalin.asmr.utils.DateUtils;
import com.nordalin.asmr.utils.ImageUtils;
import com.nordalin.asmr.utils.LogUtils;
import com.nordalin.asmr.views.SlidingFinishLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 进入锁屏界面显示的界面
 */
public class MusicLockScreenActivity extends BaseActivity {

    private ImageView iv_start_play, iv_music_background;
    private TextView tv_music_name, tv_music_singer, tv_now_time;

    private SlidingFinishLayout finishLayout;
    /**
     * Starts true, so the first tap on the play button pauses. Only this activity's own taps
     * change it; incoming events never reset it.
     */
    private boolean isPlay = true;
    private ImageView iv_next_music;
    private ImageView iv_pre_music;

    public void onCreate() {
        // Lets the window appear over the keyguard and dismiss it, so the player is usable without
        // unlocking first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        setContentView(R.layout.activity_music_lock_screen);

        finishLayout = (SlidingFinishLayout) findViewById(R.id.sildingFinishLayout);
        finishLayout.setOnSlidingFinishListener(new SlidingFinishLayout.OnSlidingFinishListener() {
            @Override
            public void onSlidingFinish() {
                finish();
            }
        });


        iv_next_music = (ImageView) findViewById(R.id.iv_next_music);
        iv_start_play = (ImageView) findViewById(R.id.iv_start_play);
        iv_pre_music = (ImageView) findViewById(R.id.iv_pre_music);

        tv_music_name = (TextView) findViewById(R.id.tv_music_name);
        tv_music_singer = (TextView) findViewById(R.id.tv_music_singer);
        tv_now_time = (TextView) findViewById(R.id.tv_now_time);

        iv_next_music.setOnClickListener(this);
        iv_pre_music.setOnClickListener(this);
        iv_start_play.setOnClickListener(this);

        iv_music_background = (ImageView) findViewById(R.id.iv_music_background);

        finishLayout.setTouchView(iv_music_background);

        // The position defaults to 0 when the extra is absent. The list extra must be present and
        // hold at least position + 1 entries, because the index is not range-checked before get().
        int position = getIntent().getIntExtra("position", 0);

        List<MusicSaveListBean> musicSaveListBeanList = (List<MusicSaveListBean>) getIntent().getSerializableExtra("musicSaveListBeanList");

        MusicSaveListBean musicSaveListBean = musicSaveListBeanList.get(position);

        LogUtils.i("get the url is " + musicSaveListBean.getMusicUrl());

        ImageUtils.setNetImage(getApplicationContext(), musicSaveListBean.getBackgroundUrl(), iv_music_background);

        tv_music_singer.setText(musicSaveListBean.getMusicSingerName());

        tv_music_name.setText(musicSaveListBean.getMusicName());

        // The clock text is set once here and is not refreshed while the screen stays open.
        tv_now_time.setText(DateUtils.getNowTime("HH:mm"));

    }

    public void onViewClick(View v) {

        switch (v.getId()) {
            case R.id.iv_pre_music:
                // 上一首
                EventBus.getDefault().post(new MusicControlEvent(3));
                break;
            case R.id.iv_start_play:
                LogUtils.i("the play key is onclick");
                // Trace: with isPlay true a tap posts code 0 (pause), shows the play icon and
                // clears the flag. The next tap posts code 1 (resume), shows the pause icon and
                // sets the flag again.
                if (isPlay) {
                    // 暂停播放
                    EventBus.getDefault().post(new MusicControlEvent(0));
                    iv_start_play.setImageResource(R.mipmap.music_play);
                    isPlay = false;
                } else {
                    // 继续播放
                    EventBus.getDefault().post(new MusicControlEvent(1));
                    iv_start_play.setImageResource(R.mipmap.music_pause);
                    isPlay = true;
                }
                break;
            case R.id.iv_next_music:
                // 下一首
                EventBus.getDefault().post(new MusicControlEvent(2));
                break;
        }
    }

    @Override
    @Subscribe
    public void onEventReceive(BaseEvent baseEvent) {

        // Any other event type is ignored. The entry at the event's position replaces the
        // background, singer and name, while the clock and play icon keep their current state.
        if (baseEvent instanceof MusicLockReceiveEvent) {

            MusicLockReceiveEvent musicLockReceiveEvent = (MusicLockReceiveEvent) baseEvent;

            MusicSaveListBean musicSaveListBean = musicLockReceiveEvent.getMusicSaveListBeanList().get(musicLockReceiveEvent.getPosition());

            LogUtils.i("get the url is " + musicSaveListBean.getMusicUrl());

            ImageUtils.setNetImage(getApplicationContext(), musicSaveListBean.getBackgroundUrl(), iv_music_background);

            tv_music_singer.setText(musicSaveListBean.getMusicSingerName());

            tv_music_name.setText(musicSaveListBean.getMusicName());
        }
    }

    @Override
    public void onBackPressed() {
        // 锁屏界面不响应返回键
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
