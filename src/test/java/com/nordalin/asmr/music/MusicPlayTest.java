/*
 * Drives the player screen through tracks stored by music, each with 60 s of audio. Time moves
 * with advance, which idles the main looper for the given span, and playedSeconds reads progress
 * back from the shown played time. The tests cover play and pause with the spinning disc on the
 * Home tab, stepping, seeking, the three repeat modes, the stored play count after reopening from
 * the disc, and the timer thread of PlayerUtils.
 */
package com.nordalin.asmr.music;

import android.app.Activity;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.MusicPlayActivity;
import com.nordalin.asmr.interfaces.IMusic;
import com.nordalin.asmr.utils.PlayerUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Play music: the tapped track plays in MusicPlayActivity through MusicService; controls, modes, the play count, the disc. */
public class MusicPlayTest extends MusicTestBase {

    @Test
    public void tappedTrackPlaysPausesAndResumesWithTheHomeDisc() throws Exception {
        music("雨声", "小林", "音声", 0);
        Activity home = launchHome();
        tap(homeGrid(home), 2);
        MusicPlayActivity player = cover(MusicPlayActivity.class);
        waitUntil(() -> "01:00".equals(text(player, R.id.tv_music_length)));
        assertEquals("雨声", text(player, R.id.tv_music_name));
        assertEquals("小林", text(player, R.id.tv_music_singer));
        // The disc on the Home tab carries an animation while a track plays and none while it is
        // paused.
        View disc = musicTab(home).findViewById(R.id.iv_play_music);
        assertNotNull(disc.getAnimation());
        int played = playedSeconds(player);
        advance(3000);
        // Checked as at least three more seconds, since the earlier reading may have been taken
        // part way through a second.
        assertTrue(playedSeconds(player) >= played + 3);

        // The same button toggles: this first click pauses, the next one resumes.
        player.findViewById(R.id.iv_start_play).performClick();
        assertNull(disc.getAnimation());
        played = playedSeconds(player);
        advance(3000);
        assertEquals(played, playedSeconds(player));

        player.findViewById(R.id.iv_start_play).performClick();
        assertNotNull(disc.getAnimation());
        advance(3000);
        assertTrue(playedSeconds(player) >= played + 3);
    }

    @Test
    public void nextPreviousSeekAndTheThreeModes() throws Exception {
        for (String name : new String[]{"一", "二", "三"}) {
            music(name, "歌手", "音声", 0);
        }
        Activity home = launchHome();
        RecyclerView grid = homeGrid(home);
        assertEquals("[三, 二, 一]", names(grid, 2, 5).toString());
        // Taps 三, 二 and 一 in that order, so the player opens on 一, the last tap.
        for (int row = 2; row < 5; row++) {
            tap(grid, row);
        }
        MusicPlayActivity player = cover(MusicPlayActivity.class);
        waitUntil(() -> "一".equals(text(player, R.id.tv_music_name)));
        // Next from 一 gives 三, and two previous steps from 三 give 一 then 二, so stepping wraps
        // around at both ends of the tapped tracks.
        player.findViewById(R.id.iv_next_music).performClick();
        waitUntil(() -> "三".equals(text(player, R.id.tv_music_name)));
        player.findViewById(R.id.iv_pre_music).performClick();
        player.findViewById(R.id.iv_pre_music).performClick();
        waitUntil(() -> "二".equals(text(player, R.id.tv_music_name)));

        SeekBar seek = player.findViewById(R.id.music_progress);
        waitUntil(() -> seek.getMax() == 60000);
        // Puts the finger on the left edge of the track and drags it by half the track's width,
        // about 30000 of the 60000 ms; a check for at least 29 s after one more second leaves
        // slack below the expected 31.
        drag(seek, seek.getPaddingLeft(), seek.getHeight() / 2f, (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight()) / 2f, 0);
        advance(1000);
        assertTrue(playedSeconds(player) >= 29);

        // First mode change: from about 31 s, another 31 s passes the 60 s end, yet 二 is still
        // shown at under 5 s, so this mode starts the same track again.
        player.findViewById(R.id.iv_recycle_type).performClick();
        advance(31000);
        assertEquals("二", text(player, R.id.tv_music_name));
        assertTrue(playedSeconds(player) < 5);

        // Second mode change: next then picks some track other than 二, kept because the choice is
        // random.
        player.findViewById(R.id.iv_recycle_type).performClick();
        player.findViewById(R.id.iv_next_music).performClick();
        waitUntil(() -> !"二".equals(text(player, R.id.tv_music_name)));
        String random = text(player, R.id.tv_music_name);

        // Third mode change: when the track ends within 61 s the following one plays, wrapping as
        // above, so 一 is followed by 三 and 三 by 二.
        player.findViewById(R.id.iv_recycle_type).performClick();
        advance(61000);
        assertEquals("一".equals(random) ? "三" : "二", text(player, R.id.tv_music_name));
    }

    @Test
    public void reopeningFromTheHomeDiscCountsAPlay() throws Exception {
        AVObject music = music("雨声", "小林", "音声", 0);
        Activity home = launchHome();
        tap(homeGrid(home), 2);
        MusicPlayActivity player = cover(MusicPlayActivity.class);
        waitUntil(() -> "01:00".equals(text(player, R.id.tv_music_length)));
        player.findViewById(R.id.iv_start_play).performClick();
        player.findViewById(R.id.iv_back).performClick();
        assertTrue(player.isFinishing());
        backHome();

        musicTab(home).findViewById(R.id.iv_play_music).performClick();
        MusicPlayActivity again = cover(MusicPlayActivity.class);
        assertEquals("雨声", text(again, R.id.tv_music_name));
        assertNotEquals("00:00", text(again, R.id.tv_music_length));
        waitUntil(() -> playAmount(music) == 1);
    }

    /**
     * Reads the row back from the store by its id, so the count saved by the app is seen rather
     * than the local object's; any query failure fails the test.
     */
    private static int playAmount(AVObject music) {
        try {
            return new AVQuery<AVObject>("LYMusic").get(music.getObjectId()).getInt("playAmount");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The PlayerUtils constructor must start a thread named Timer, found by comparing the threads
     * alive before and after; stop must end it, and playing a new URL afterwards must still
     * prepare and play.
     */
    @Test
    public void playerUtilsStopsPollingAtStopAndPlaysTheNextTrackAfterIt() throws Exception {
        String next = "http://127.0.0.1/next.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(next), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        PlayerUtils player = new PlayerUtils(new SeekBar(app), new TextView(app), new TextView(app));
        Thread timer = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !before.contains(t) && t.getName().startsWith("Timer")).findFirst().get();
        List<String> heard = new ArrayList<>();
        player.setiMusic(new IMusic() {
            @Override
            public void onPrepare(MediaPlayer mediaPlayer) {
                heard.add("prepared");
            }

            @Override
            public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
            }

            @Override
            public void onComplete(MediaPlayer mediaPlayer) {
            }
        });
        player.stop();
        waitUntil(() -> !timer.isAlive());
        player.playUrl(next);
        waitUntil(() -> heard.contains("prepared"));
        assertTrue(player.mediaPlayer.isPlaying());
        player.stop();
    }
}
