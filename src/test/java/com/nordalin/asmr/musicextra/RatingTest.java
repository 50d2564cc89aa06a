/*
 * Rates a track by touching the player's rating bar and checks the effects: the score saved on the
 * LYMusic record, the my-score label, a toast and the integral earned. The second test seeds a
 * ScoreMusic record so the player starts already rated; a new touch must then be refused with
 * nothing changed, and the face icon must open and close the rating dialog. touchStars is shared
 * with GuestTest.
 */
package com.nordalin.asmr.musicextra;

import android.app.DialogFragment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;

import com.avos.avoscloud.AVObject;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.MusicPlayActivity;
import com.nordalin.asmr.bean.LeanUser;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rating a track with the rating bar, and the rating dialog. */
public class RatingTest extends MusicExtraBase {

    @Test
    public void aRatingIsSavedShownAndEarnsIntegral() throws Exception {
        AVObject rain = track("Rain", signUp("owner", 0));
        LeanUser me = signUp("me", 10);
        MusicPlayActivity player = play(home("Rain"), "Rain");
        View myScore = player.findViewById(R.id.tv_my_score);
        // Before any rating the my-score label is gone.
        waitUntil(() -> myScore.getVisibility() == View.GONE);
        touchStars(player, 4);
        waitUntil(() -> "打分成功~".equals(latestToast()));
        assertEquals("我评分:4", text(player, R.id.tv_my_score));
        assertTrue(myScore.isShown());
        assertEquals(4, stored("LYMusic", rain.getObjectId()).getInt("score"));
        // A rating of 4 earns 4 integral, taking the user from the 10 given at sign-up to 14.
        waitUntil(() -> integral(me) == 14);
    }

    @Test
    public void aRatedTrackShowsBothScoresRefusesASecondRatingAndExplainsTheFaces() throws Exception {
        AVObject rain = track("Rain", signUp("owner", 0));
        // The track's overall score 3 is saved before the player opens, so the header shows it
        // next to the user's own 3 from ScoreMusic.
        rain.put("score", 3);
        rain.save();
        LeanUser me = signUp("me", 10);
        AVObject score = new AVObject("ScoreMusic");
        score.put("userId", me.getObjectId());
        score.put("musicId", rain.getObjectId());
        score.put("score", 3);
        score.save();
        MusicPlayActivity player = play(home("Rain"), "Rain");
        waitUntil(() -> "我评分:3".equals(text(player, R.id.tv_my_score)));
        assertEquals("舒适度=温和", text(player, R.id.tv_rating_score));
        assertEquals(3f, ((RatingBar) player.findViewById(R.id.rating_music)).getRating(), 0f);
        assertEquals(R.mipmap.normal_c, imageOf(player.findViewById(R.id.iv_rating_status)));

        touchStars(player, 5);
        waitUntil(() -> "已经评过分~".equals(latestToast()));
        assertEquals("我评分:3", text(player, R.id.tv_my_score));
        // A refused second rating leaves the user's integral and the track's score as they were.
        assertEquals(10, integral(me));
        assertEquals(3, stored("LYMusic", rain.getObjectId()).getInt("score"));

        player.findViewById(R.id.iv_rating_status).performClick();
        idle();
        // The dialog is found by the tag the player shows it under.
        DialogFragment dialog = (DialogFragment) player.getFragmentManager().findFragmentByTag("PasswordDialogFragment");
        assertTrue(dialog.getDialog().isShowing());
        dialog.getView().findViewById(R.id.btn_rating_close).performClick();
        idle();
        assertFalse(dialog.isAdded());
    }

    /** A tap on the rating bar at the given star, as a finger does; the player reads it 100 ms later. */
    static void touchStars(MusicPlayActivity player, int stars) {
        RatingBar bar = player.findViewById(R.id.rating_music);
        // Aims 0.3 of a star left of the chosen star's right edge inside the padding: for stars 4
        // that is 3.7/5, or 74%, of the content width, within the fourth star's 60 to 80%.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (stars - 0.3f) / 5;
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Moves the main looper clock forward 100 ms so the delayed read runs before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
