/*
 * Checks the integral earned by sharing: openRainAsMe signs up a fresh user and opens Rain, and
 * share taps the share key and returns the toast it caused. The share_day preference decides
 * whether shares start a new daily count.
 */
package com.nordalin.asmr.musicextra;

import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.MusicPlayActivity;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.utils.SharePreferenceUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Sharing a track through the sharing stand-in: the first five shares of a day earn 5 integral each. */
public class ShareTest extends MusicExtraBase {

    private LeanUser me;
    private MusicPlayActivity player;

    private void openRainAsMe() throws Exception {
        track("Rain", signUp("owner", 0));
        me = signUp("me", 0);
        player = play(home("Rain"), "Rain");
    }

    private String share() {
        player.findViewById(R.id.iv_music_share).performClick();
        idle();
        return latestToast();
    }

    @Test
    public void sharingATrackEarnsIntegral() throws Exception {
        openRainAsMe();
        assertEquals("分享成功 +5", share());
        waitUntil(() -> integral(me) == 5);
    }

    @Test
    public void onlyTheFirstFiveSharesOfADayEarnIntegral() throws Exception {
        openRainAsMe();
        for (int i = 1; i <= 5; i++) {
            assertEquals("分享成功 +5", share());
        }
        waitUntil(() -> integral(me) == 25);
        // The sixth share that day shows the plain success toast and earns nothing.
        assertEquals("分享成功", share());
        // a new day counts anew
        SharePreferenceUtils.put(app, "share_day", "2000-01-01");
        assertEquals("分享成功 +5", share());
        // 30 is the 25 earned before plus 5 for the first share of the new day.
        waitUntil(() -> integral(me) == 30);
    }
}
