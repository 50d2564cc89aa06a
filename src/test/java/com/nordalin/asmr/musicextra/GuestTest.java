/*
 * Checks, with the user logged out after seeding, that each player key needing an account opens
 * LoginActivity instead of acting. assertOpened consumes the next started activity, so each check
 * sees only the start caused by the action just before it. The owner's seeded comment gives the
 * list a row to like.
 */
package com.nordalin.asmr.musicextra;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.LoginActivity;
import com.nordalin.asmr.activity.MusicPlayActivity;
import com.nordalin.asmr.utils.SharePreferenceUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** What a guest can not do on the player: each such key opens the log-in screen; an empty comment is refused first. */
public class GuestTest extends MusicExtraBase {

    @Test
    public void aGuestIsSentToLogIn() throws Exception {
        AVObject rain = track("Rain", signUp("owner", 0));
        CommentTest.comment(rain, AVUser.getCurrentUser(), "welcome", null);
        AVUser.logOut();
        MusicPlayActivity player = play(home("Rain"), "Rain");

        // An empty comment is refused with a toast before any log-in check, so no activity starts.
        player.findViewById(R.id.btn_send).performClick();
        assertEquals("评论内容不能为空", latestToast());
        assertNull(shadowOf(player).getNextStartedActivity());
        ((EditText) player.findViewById(R.id.et_comment)).setText("hi");
        player.findViewById(R.id.btn_send).performClick();
        assertOpened(player, LoginActivity.class);
        // The guest's comment is not saved; only the seeded Danmu exists.
        assertEquals(1, new AVQuery<AVObject>("Danmu").count());

        player.findViewById(R.id.iv_music_like).performClick();
        assertOpened(player, LoginActivity.class);
        RatingTest.touchStars(player, 4);
        assertOpened(player, LoginActivity.class);
        RecyclerView list = player.findViewById(R.id.rv_music_message);
        waitUntil(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.iv_praise).performClick();
        assertOpened(player, LoginActivity.class);

        // A guest's share records no share day.
        player.findViewById(R.id.iv_music_share).performClick();
        idle();
        assertEquals("", SharePreferenceUtils.get(app, "share_day", ""));
    }
}
