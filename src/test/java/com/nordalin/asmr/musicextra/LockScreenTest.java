/*
 * Plays Wind after Rain, turns the screen off with a broadcast, and drives the lock screen that
 * opens over the player. Its play, previous and next keys must change the same MusicService the
 * player uses, back must not close it, and a slide across the background must finish it.
 */
package com.nordalin.asmr.musicextra;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.MusicLockScreenActivity;
import com.nordalin.asmr.activity.MusicPlayActivity;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.service.MusicService;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The screen goes off while music plays: the lock screen's keys reach the player, a slide closes it. */
public class LockScreenTest extends MusicExtraBase {

    @Test
    public void lockScreenKeysReachThePlayerAndASlideClosesIt() throws Exception {
        LeanUser owner = signUp("owner", 0);
        track("Rain", owner);
        track("Wind", owner);
        Activity home = home("Rain", "Wind");
        // Rain is opened and left first, so the previous key from Wind has Rain to go to.
        play(home, "Rain").findViewById(R.id.iv_back).performClick();
        MusicPlayActivity player = play(home, "Wind");
        MusicService service = musicService();
        waitUntil(service::isPlaying);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        MusicLockScreenActivity lock = next(player, MusicLockScreenActivity.class);
        assertEquals("Wind", text(lock, R.id.tv_music_name));
        lock.findViewById(R.id.iv_start_play).performClick();
        assertFalse(service.isPlaying());
        assertEquals(R.mipmap.music_play, imageOf(lock.findViewById(R.id.iv_start_play)));
        lock.findViewById(R.id.iv_start_play).performClick();
        assertTrue(service.isPlaying());
        lock.findViewById(R.id.iv_pre_music).performClick();
        idle();
        assertEquals("Rain", text(lock, R.id.tv_music_name));
        // After going back to Rain, the service's currentPosition is 0.
        assertEquals(0, service.currentPosition);
        lock.findViewById(R.id.iv_next_music).performClick();
        idle();
        assertEquals("Wind", text(lock, R.id.tv_music_name));
        waitUntil(service::isPlaying);

        // Back is ignored on the lock screen.
        lock.onBackPressed();
        assertFalse(lock.isFinishing());
        View background = lock.findViewById(R.id.iv_music_background);
        int width = lock.findViewById(R.id.sildingFinishLayout).getWidth();
        // A down near the left edge, a move to the middle and an up 10 px from the right edge, all
        // at y 300 and sharing one downTime, form a slide across the layout's whole width.
        long t = SystemClock.uptimeMillis();
        background.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        background.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, width / 2f, 300, 0));
        background.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, width - 10, 300, 0));
        assertTrue(lock.isFinishing());
    }
}
