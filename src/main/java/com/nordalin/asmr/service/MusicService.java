package com.nordalin.asmr.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.nordalin.asmr.activity.MusicLockScreenActivity;
import com.nordalin.asmr.bean.MusicSaveListBean;
import com.nordalin.asmr.event.BaseEvent;
import com.nordalin.asmr.event.MeFragmentReceiveTimerEvent;
import com.nordalin.asmr.event.MusicControlEvent;
import com.nordalin.asmr.event.MusicLockReceiveEvent;
import com.nordalin.asmr.event.MusicPlayAnimationEvent;
import com.nordalin.asmr.event.TimerEvent;
import com.nordalin.asmr.utils.JsonUtils;
import com.nordalin.asmr.utils.LogUtils;
import com.nordalin.asmr.utils.SharePreferenceUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 音乐播放服务：plays the "playList" preference through one MediaPlayer. All player work and every
 * listener call and event post happen on the main thread; play() may be called from any thread.
 * <p>
 * Events: consumes MusicControlEvent (0 pause, 1 resume, 2 next, 3 previous) and TimerEvent
 * (minutes, 0 or less cancels); posts MusicPlayAnimationEvent (1 playing, 0 stopped),
 * MusicLockReceiveEvent on every track change and MeFragmentReceiveTimerEvent (ms left, 0 when no
 * timer) every second while the sleep timer runs. With the screen turned off while playing it
 * opens MusicLockScreenActivity.
 */
public class MusicService extends Service {

    public interface OnMusicEventListener {
        /**
         * 播放进度，毫秒；每秒一次
         */
        void onPublish(int position);

        /**
         * 切换到列表中的第 position 首；-1 表示没有可播放的歌曲
         */
        void onChange(int position);

        void onPrepare(MediaPlayer mediaPlayer);

        void onBufferingUpdate(MediaPlayer mediaPlayer, int percent);
    }

    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    public MediaPlayer mediaPlayer;
    /**
     * Index in the play list of the current track, -1 when none.
     */
    public int currentPosition = -1;
    /**
     * "sequence", "single" (repeat the track when it ends) or "random".
     */
    public String playType = "sequence";

    private List<MusicSaveListBean> musicSaveListBeanList = new ArrayList<>();
    private OnMusicEventListener onMusicEventListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    /**
     * Set once the current track is prepared; the player may only be started or paused then.
     */
    private boolean isPrepared;
    private long timerEndTime;

    private final Runnable publishRunnable = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                if (onMusicEventListener != null) {
                    onMusicEventListener.onPublish(mediaPlayer.getCurrentPosition());
                }
                handler.postDelayed(this, 1000);
            }
        }
    };

    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            long timeLeft = timerEndTime - SystemClock.elapsedRealtime();
            if (timeLeft > 0) {
                EventBus.getDefault().post(new MeFragmentReceiveTimerEvent(timeLeft));
                handler.postDelayed(this, 1000);
            } else {
                EventBus.getDefault().post(new MeFragmentReceiveTimerEvent(0));
                pause();
            }
        }
    };

    /**
     * 锁屏时若正在播放则打开锁屏播放界面
     */
    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isPlaying()) {
                Intent lockIntent = new Intent(context, MusicLockScreenActivity.class);
                lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                lockIntent.putExtra("position", currentPosition);
                lockIntent.putExtra("musicSaveListBeanList", new ArrayList<>(musicSaveListBeanList));
                startActivity(lockIntent);
            }
        }
    };

    /**
     * A new player on every call, for the card game, which releases each one it is given.
     */
    public static MediaPlayer getMediaPlayer(Context context) {
        return new MediaPlayer();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            isPrepared = true;
            if (onMusicEventListener != null) {
                onMusicEventListener.onPrepare(mp);
            }
            startPlayback();
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            handler.removeCallbacks(publishRunnable);
            if ("single".equals(playType)) {
                // Started again from the completed state, the track plays from its beginning.
                startPlayback();
            } else {
                next();
            }
        });
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            if (onMusicEventListener != null) {
                onMusicEventListener.onBufferingUpdate(mp, percent);
            }
        });
        // Handled here so a broken track does not end in onCompletion and skip on by itself.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            LogUtils.i("music player error " + what + " " + extra);
            isPrepared = false;
            handler.removeCallbacks(publishRunnable);
            EventBus.getDefault().post(new MusicPlayAnimationEvent(0));
            return true;
        });
        EventBus.getDefault().register(this);
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MusicBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(screenOffReceiver);
        handler.removeCallbacksAndMessages(null);
        mediaPlayer.release();
    }

    public void setOnMusicEventListener(OnMusicEventListener onMusicEventListener) {
        this.onMusicEventListener = onMusicEventListener;
    }

    public int getPlayingPosition() {
        return currentPosition;
    }

    /**
     * 重新读取播放列表 "playList"
     */
    public List<MusicSaveListBean> notifyMusicListChanged() {
        String playList = (String) SharePreferenceUtils.get(this, "playList", "");
        musicSaveListBeanList = JsonUtils.jsonToList(playList, new TypeToken<List<MusicSaveListBean>>() {
        });
        return musicSaveListBeanList;
    }

    /**
     * Plays track position of the stored play list (read again first). The work is handed to the
     * main thread, so this returns at once with the position.
     */
    public int play(final int position) {
        handler.post(() -> {
            notifyMusicListChanged();
            start(position);
        });
        return position;
    }

    public void next() {
        int size = notifyMusicListChanged().size();
        if (size == 0) {
            start(-1);
        } else if ("random".equals(playType)) {
            start(randomPosition(size));
        } else {
            start(currentPosition + 1 >= size ? 0 : currentPosition + 1);
        }
    }

    public void last() {
        int size = notifyMusicListChanged().size();
        if (size == 0) {
            start(-1);
        } else if ("random".equals(playType)) {
            start(randomPosition(size));
        } else {
            start(currentPosition <= 0 || currentPosition > size ? size - 1 : currentPosition - 1);
        }
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(publishRunnable);
            EventBus.getDefault().post(new MusicPlayAnimationEvent(0));
        }
    }

    public void resume() {
        if (isPrepared && !mediaPlayer.isPlaying()) {
            startPlayback();
        }
    }

    public boolean isPlaying() {
        return isPrepared && mediaPlayer.isPlaying();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceive(BaseEvent event) {
        if (event instanceof MusicControlEvent) {
            switch (((MusicControlEvent) event).getTag()) {
                case 0:
                    pause();
                    break;
                case 1:
                    resume();
                    break;
                case 2:
                    next();
                    break;
                case 3:
                    last();
                    break;
            }
        } else if (event instanceof TimerEvent) {
            setTimer(((TimerEvent) event).getTime());
        }
    }

    /**
     * Loads track position of the list held now and starts preparing it; an index outside the
     * list stops playback and reports -1.
     */
    private void start(int position) {
        handler.removeCallbacks(publishRunnable);
        isPrepared = false;
        mediaPlayer.reset();
        if (position < 0 || position >= musicSaveListBeanList.size()) {
            currentPosition = -1;
            EventBus.getDefault().post(new MusicPlayAnimationEvent(0));
            if (onMusicEventListener != null) {
                onMusicEventListener.onChange(-1);
            }
            return;
        }
        currentPosition = position;
        MusicSaveListBean musicSaveListBean = musicSaveListBeanList.get(position);
        if (onMusicEventListener != null) {
            onMusicEventListener.onChange(position);
        }
        EventBus.getDefault().post(new MusicLockReceiveEvent(musicSaveListBeanList, position));
        // A downloaded track plays from its file; an entry marked downloaded without a path
        // (copied from the download list) falls back to the address.
        String source = musicSaveListBean.isDownload() && !TextUtils.isEmpty(musicSaveListBean.getFilePath())
                ? musicSaveListBean.getFilePath() : musicSaveListBean.getMusicUrl();
        try {
            mediaPlayer.setDataSource(source);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            LogUtils.i("music play error " + e);
        }
    }

    private void startPlayback() {
        mediaPlayer.start();
        handler.removeCallbacks(publishRunnable);
        handler.post(publishRunnable);
        EventBus.getDefault().post(new MusicPlayAnimationEvent(1));
    }

    private int randomPosition(int size) {
        int position;
        do {
            position = random.nextInt(size);
        } while (size > 1 && position == currentPosition);
        return position;
    }

    /**
     * 定时关闭：minutes 分钟后暂停播放；0 或负数取消定时
     */
    private void setTimer(int minutes) {
        handler.removeCallbacks(timerRunnable);
        if (minutes <= 0) {
            EventBus.getDefault().post(new MeFragmentReceiveTimerEvent(0));
            return;
        }
        timerEndTime = SystemClock.elapsedRealtime() + minutes * 60 * 1000L;
        timerRunnable.run();
    }
}
