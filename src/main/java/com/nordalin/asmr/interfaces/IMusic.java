/*
 * Callbacks through which a music player hands its MediaPlayer to a listener at the three playback
 * stages below.
 */
package com.nordalin.asmr.interfaces;

import android.media.MediaPlayer;

public interface IMusic {

    // 播放器准备好的时候 进入这个方法
    void onPrepare(MediaPlayer mediaPlayer);

    // 播放缓冲更新的时候 执行这个方法
    void onBufferingUpdate(MediaPlayer mediaPlayer, int percent);

    // 播放完成后执行的方法
    void onComplete(MediaPlayer mediaPlayer);

}
