/*
 * Drives buying a video with integral through the app's screens, against the in-process store. The
 * first test seeds a 30-point video, a user with 100 points and music already playing. It then
 * checks the price shown, the charge, the file URL handed to the player and the play count. It
 * also checks that the music stops and that back leaves full screen before it closes the screen.
 * The second test taps the same video as a guest, as a user short of points, after a top-up, and
 * once more when the video is already bought.
 */
package com.nordalin.asmr.video;

import android.app.Activity;
import android.view.ViewGroup;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.LoginActivity;
import com.nordalin.asmr.activity.VideoActivity;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.service.MusicService;
import com.nordalin.asmr.utils.SharePreferenceUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buying a video with integral from the Video tab and watching it on VideoActivity. */
public class VideoWatchTest extends VideoTestBase {

    /** Music plays in the app's music service, as after the user started a track. */
    private MusicService playMusic() {
        String url = "http://127.0.0.1/music/rain.mp3";
        SharePreferenceUtils.put(app, "playList", "[{\"musicUrl\":\"" + url + "\",\"musicName\":\"rain\"}]");
        // Registers the URL with Robolectric's shadow player as a 60000 ms track with no
        // preparation delay, so that playback of it can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MusicService service = musicService();
        service.play(0);
        waitUntil(service::isPlaying);
        return service;
    }

    @Test
    public void buyAVideoAndWatchIt() throws Exception {
        AVObject rain = video("rain", "耳搔", 30, uploader("ann"));
        rain.put("playAmount", 3);
        rain.save();
        // 100 points against the 30-point price leaves 70, the value awaited after the purchase is
        // confirmed.
        LeanUser vic = signUp("vic", 100);
        MusicService music = playMusic();
        Activity home = launch();

        tapVideo(home, "rain");
        waitUntil(() -> home.getFragmentManager().findFragmentByTag("PasswordDialogFragment") != null);
        assertEquals("30 积分", confirmBuy(home));
        waitUntil(() -> stored(vic, "integral") == 70);
        VideoActivity video = next(home, VideoActivity.class);
        StandardGSYVideoPlayer player = (StandardGSYVideoPlayer) video.findViewById(R.id.rl_wv_content);
        waitUntil(() -> playing(player) != null);
        assertEquals(rain.getAVFile("videoFile").getUrl(), playing(player));
        waitUntil(() -> stored(rain, "playAmount") == 4);
        assertFalse(music.isPlaying());

        // full screen; back leaves it first, then the screen
        player.getFullscreenButton().performClick();
        ViewGroup content = video.findViewById(android.R.id.content);
        // Full screen puts the player into the window's content view as a second child, so the
        // child count tells which mode is on.
        assertEquals(2, content.getChildCount());
        video.onBackPressed();
        assertEquals(1, content.getChildCount());
        assertFalse(video.isFinishing());
        video.onBackPressed();
        assertTrue(video.isFinishing());
    }

    @Test
    public void buyingSendsAGuestToLogInRefusesTooFewPointsAndSkipsABoughtVideo() throws Exception {
        video("rain", "耳搔", 30, uploader("ann"));
        AVUser.logOut();
        Activity home = launch();
        // With no one logged in, this tap must start LoginActivity.
        tapVideo(home, "rain");
        started(home, LoginActivity.class);

        // 10 points are short of the 30-point price, so the purchase must end in a toast, with
        // nothing charged and no screen started.
        LeanUser poor = signUp("poor", 10);
        tapVideo(home, "rain");
        waitUntil(() -> home.getFragmentManager().findFragmentByTag("PasswordDialogFragment") != null);
        confirmBuy(home);
        waitUntil(() -> "积分不够~".equals(latestToast()));
        assertEquals(10, stored(poor, "integral"));
        assertNull(shadowOf(home).getNextStartedActivity());

        // Topping up to 40 lets the purchase through and leaves 10 after the 30-point charge.
        poor.setIntegral(40);
        poor.save();
        tapVideo(home, "rain");
        waitUntil(() -> home.getFragmentManager().findFragmentByTag("PasswordDialogFragment") != null);
        confirmBuy(home);
        // Peeking leaves the started intent queued, so started() on the next line can still check
        // it.
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        started(home, VideoActivity.class);
        assertEquals(10, stored(poor, "integral"));
        // bought: it opens at once
        tapVideo(home, "rain");
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        started(home, VideoActivity.class);
        assertNull(home.getFragmentManager().findFragmentByTag("PasswordDialogFragment"));
    }
}
