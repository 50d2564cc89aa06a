/*
 * Buys tracks with integral from the music home grid. A paid track shows a confirm dialog with its
 * title and price. Confirming subtracts the price, adds the track to the user's buyMusic relation
 * and opens the player. A too-small balance is refused. Free or already-bought tracks play without
 * a dialog, and guests go to login. Balances are read back through stored(), so they reflect what
 * the app saved.
 */
package com.nordalin.asmr.music;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.LoginActivity;
import com.nordalin.asmr.activity.MusicPlayActivity;
import com.nordalin.asmr.bean.LeanUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Buy music with integral from the music home grid. */
public class MusicBuyTest extends MusicTestBase {

    @Test
    public void paidTrackIsConfirmedPaidForAndPlayed() throws Exception {
        // Price 30, as the dialog shows "30 积分"; a 100 balance ends at 100 - 30 = 70.
        AVObject music = music("深海", "小林", "音声", 30);
        LeanUser user = signUp("buyer", 100);
        Activity home = launchHome();
        tap(homeGrid(home), 2);
        Dialog dialog = confirmDialog();
        assertEquals("深海", ((TextView) dialog.findViewById(R.id.tv_confirm_title)).getText().toString());
        assertEquals("30 积分", ((TextView) dialog.findViewById(R.id.tv_confirm_price)).getText().toString());
        dialog.findViewById(R.id.confirm).performClick();
        // The player starts only after the purchase is saved, so the test waits for it.
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);

        MusicPlayActivity player = cover(MusicPlayActivity.class);
        // The length label fills in once the player has read the track, so it is polled.
        waitUntil(() -> "01:00".equals(text(player, R.id.tv_music_length)));
        assertEquals("深海", text(player, R.id.tv_music_name));
        assertEquals(70, stored(user).getInt("integral"));
        // Filtering the relation by the track's id shows that this exact track was recorded as
        // bought.
        assertEquals(1, user.getRelation("buyMusic").getQuery().whereEqualTo("objectId", music.getObjectId()).count());
    }

    @Test
    public void tooLittleIntegralIsRefused() throws Exception {
        music("深海", "小林", "音声", 30);
        // 10 is below the price of 30, so the purchase is refused and the balance stays 10.
        LeanUser user = signUp("poor", 10);
        Activity home = launchHome();
        tap(homeGrid(home), 2);
        confirmDialog().findViewById(R.id.confirm).performClick();
        waitUntil(() -> "积分不够~".equals(latestToast()));
        assertNull(lastStarted(home));
        assertEquals(10, stored(user).getInt("integral"));
    }

    @Test
    public void freeOrBoughtTrackPlaysAtOnceAndAGuestIsSentToLogIn() throws Exception {
        AVObject paid = music("深海", "小林", "音声", 30);
        AVObject free = music("微风", "小林", "脑波", 0);
        Activity home = launchHome();
        RecyclerView grid = homeGrid(home);
        // Row 10 holds the free track and row 2 the paid one; the free one starts the player at
        // once with its file URL.
        tap(grid, 10);
        Intent started = lastStarted(home);
        assertEquals(MusicPlayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(free.getAVFile("musicUrl").getUrl(), started.getStringExtra("musicUrl"));
        tap(grid, 2);
        // A guest tapping the paid track goes to login instead of a dialog.
        assertEquals(LoginActivity.class.getName(), lastStarted(home).getComponent().getClassName());

        LeanUser user = signUp("owner", 100);
        // Adding the track to buyMusic marks it as already bought.
        user.getRelation("buyMusic").add(paid);
        user.save();
        tap(grid, 2);
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(paid.getAVFile("musicUrl").getUrl(), lastStarted(home).getStringExtra("musicUrl"));
        // An owned track opens without any dialog and without charging, so the balance stays 100.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(100, stored(user).getInt("integral"));
    }

    /**
     * The dialog appears only after an asynchronous check, so the test waits for it.
     */
    private static Dialog confirmDialog() {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Fetches a fresh _User row, because the local user object would not show what the app saved.
     */
    private static AVObject stored(LeanUser user) throws Exception {
        return new AVQuery<AVObject>("_User").get(user.getObjectId());
    }
}
