/*
 * Plays audio from a URL through one MediaPlayer and keeps a SeekBar and two time labels in step
 * with it. playUrl resets the player and prepares it asynchronously. onPrepared then starts
 * playback, hands the player to the IMusic listener and attaches buffering updates. Every second a
 * Timer task on a background thread checks the player; while it plays and the seek bar is not
 * held, the task posts message 0 to the Handler, which reads position and duration and updates the
 * views on the thread that built this object. setiMusic must be called before a track prepares,
 * since the callbacks use iMusic without a null check.
 */
package com.nordalin.asmr.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nordalin.asmr.interfaces.IMusic;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerUtils implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    private TextView tv_music_length;
    private TextView tv_current_length;
    public MediaPlayer mediaPlayer;
    private SeekBar seekBar;

    public PlayerUtils(SeekBar seekBar, TextView tv_current_length, TextView tv_music_length) {
        this.seekBar = seekBar;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            this.tv_current_length = tv_current_length;
            this.tv_music_length = tv_music_length;
            seekBar.setProgress(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // mTimer and timerTask are field initializers, so they already exist here; polling starts
        // at once and repeats every 1000 ms, even before any track is set.
        mTimer.schedule(timerTask, 0, 1000);
    }

    IMusic iMusic;

    public void setiMusic(IMusic iMusic) {
        this.iMusic = iMusic;
    }

    public void play() {
        mediaPlayer.start();
    }

    public void playUrl(String url) {
        if (null == mediaPlayer) mediaPlayer = new MediaPlayer();
        // A player made after stop() has none of the constructor's listeners yet.
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        // stop() cancelled the polling; it starts again with the next track.
        if (mTimer == null) {
            mTimer = new Timer();
            // A TimerTask can be scheduled only once, so the original timerTask is wrapped in a
            // fresh task for the new Timer.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timerTask.run();
                }
            }, 0, 1000);
        }
        try {
            // reset returns a player that already played to the idle state so setDataSource is
            // allowed; prepareAsync returns at once and onPrepared fires later. The exceptions are
            // only printed, so on failure no callback follows.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        mediaPlayer.pause();
    }

    public void stop() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.stop();
        try {
            mediaPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After release the field is null. play() and pause() need a player again, so call playUrl
        // first; it also starts the polling that is cancelled here.
        mediaPlayer = null;
        mTimer.cancel();
        mTimer = null;
        // Drops view updates that the timer queued before the release.
        handler.removeMessages(0);
    }
    private Timer mTimer = new Timer();
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {

            if (mediaPlayer == null) ;
            else {
                // probe the player; recreate it if it is in a broken state
                try {
                    if (mediaPlayer.isPlaying()) ;
                } catch (Exception e) {
                    LogUtils.i("mediaPlayer exception is " + e.toString());
                    mediaPlayer = new MediaPlayer();
                }
                // Skipping updates while the seek bar is pressed keeps the timer from moving the
                // thumb under the user's finger.
                if (mediaPlayer.isPlaying() && !seekBar.isPressed()) {
                    handler.sendEmptyMessage(0); // 发送消息
                }
            }
        }
    };
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mediaPlayer == null)
                mediaPlayer = new MediaPlayer();
            int position = mediaPlayer.getCurrentPosition();
            int duration = mediaPlayer.getDuration();
            LogUtils.i("get the duration is " + duration);
            if (duration / 1000 > 60 * 60 * 60) {
            }
            tv_music_length.setText(DateUtils.calculateMusicLength(duration));
            tv_current_length.setText(DateUtils.calculateMusicLength(position));

            if (duration > 0) {
                // Scales position to the seek bar's range, e.g. max 100, position 30000 ms and
                // duration 120000 ms give 100 * 30000 / 120000 = 25; the duration check avoids
                // dividing while duration is zero or negative.
                long pos = seekBar.getMax() * position / duration;
                seekBar.setProgress((int) pos);
            }
        }
    };

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        Log.e("mediaPlayer", "onPrepared");
        iMusic.onPrepare(mp);
        // The buffering listener is attached only once a track is prepared, not in the
        // constructor.
        mediaPlayer.setOnBufferingUpdateListener(this);

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.e("mediaPlayer", "onCompletion");
        iMusic.onComplete(mp);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        LogUtils.i("缓冲中....");
        iMusic.onBufferingUpdate(mp, percent);
        LogUtils.i("get the duration is " + mediaPlayer.getDuration());
        if (mediaPlayer.getDuration() != 0) {
            // percent is used directly as secondary progress, so it lines up with the played
            // position only when the seek bar's max is 100; currentProgress is computed just for
            // the log.
            seekBar.setSecondaryProgress(percent);
            int currentProgress = seekBar.getMax()
                    * mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration();
            Log.e(currentProgress + "% play", percent + " buffer");
        }
    }
}
