/*
 * Starts Rain, backs out to home, opens the Me tab and sets the sleep timer through
 * TimerSelectActivity. The countdown on the Me tab and the shared MusicService are then checked as
 * the main looper clock moves forward in whole minutes.
 */
package com.nordalin.asmr.musicextra;

import android.app.Activity;
import android.os.Looper;

import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.TimerSelectActivity;
import com.nordalin.asmr.service.MusicService;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sleep timer, set from the Me tab while a track plays. */
public class TimerTest extends MusicExtraBase {

    private Activity home;
    private MusicService service;

    private void playingWithTheMeTabOpen() throws Exception {
        track("Rain", signUp("owner", 0));
        home = home("Rain");
        play(home, "Rain").findViewById(R.id.iv_back).performClick();
        service = musicService();
        waitUntil(service::isPlaying);
        home.findViewById(R.id.iv_me).performClick();
        idle();
    }

    private void chooseTimer(int row) {
        home.findViewById(R.id.rl_timer).performClick();
        TimerSelectActivity timer = next(home, TimerSelectActivity.class);
        timer.findViewById(row).performClick();
        // Choosing any row, cancel included, closes the timer screen at once.
        assertTrue(timer.isFinishing());
    }

    private static void minutesPass(int minutes) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }

    @Test
    public void theTimerCountsDownOnTheMeTabAndStopsPlayback() throws Exception {
        playingWithTheMeTabOpen();
        chooseTimer(R.id.rl_ten_min);
        assertEquals("10:00", text(home, R.id.tv_count_time));
        minutesPass(4);
        // After 4 of 10 minutes the label reads 06:00 and playback continues.
        assertEquals("06:00", text(home, R.id.tv_count_time));
        assertTrue(service.isPlaying());
        minutesPass(6);
        // One more second lets the tick after the last minute run; then the label is empty and
        // playback has stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("", text(home, R.id.tv_count_time));
        assertFalse(service.isPlaying());
    }

    @Test
    public void cancelClearsTheTimer() throws Exception {
        playingWithTheMeTabOpen();
        chooseTimer(R.id.rl_thirty_min);
        assertEquals("30:00", text(home, R.id.tv_count_time));
        chooseTimer(R.id.btn_cancel_time);
        assertEquals("", text(home, R.id.tv_count_time));
        // 31 minutes runs past the cancelled 30, and the music still plays.
        minutesPass(31);
        assertEquals("", text(home, R.id.tv_count_time));
        assertTrue(service.isPlaying());
    }
}
