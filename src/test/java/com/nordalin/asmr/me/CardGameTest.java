/*
 * Drives the card game reached from the home screen's music icon, against one seeded Game record.
 * The @Before method saves that record with four options, a result index and two saved files, so
 * every test meets the same question. Each test signs up or registers a user, launches home and
 * taps the icon. The entry gate checks integral and whether the user has already played today.
 * Answers go through answer(), which turns the card and idles the main looper so the flips finish.
 * Integral is read back from the _User record, so the asserts check the stored value as well as
 * the screen.
 */
package com.nordalin.asmr.me;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.nordalin.asmr.AppTestBase;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.CardGameActivity;
import com.nordalin.asmr.activity.LoginActivity;
import com.nordalin.asmr.activity.RegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The card game from the main screen's middle icon: the gate, a game, the daily record. */
public class CardGameTest extends AppTestBase {

    @Before
    public void seedGame() throws Exception {
        // the host's media player knows every sound
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The tests treat option c as the right answer with result 2, so the index counts from
        // zero: a, b, c.
        AVObject game = new AVObject("Game");
        game.put("a", "风");
        game.put("b", "雨");
        game.put("c", "水");
        game.put("d", "火");
        game.put("result", 2);
        // Both files are saved by file() before the Game itself, so the record points at stored
        // files.
        game.put("music", file("water.mp3"));
        game.put("cove", file("water.png"));
        game.save();
    }

    @Test
    public void playTodaysGame() throws Exception {
        // 600 clears the 500 gate, and a right answer adds 100, which gives the 700 awaited below.
        String id = signUp("gamer", 600).getObjectId();
        Activity home = launch();
        home.findViewById(R.id.iv_music).performClick();
        CardGameActivity game = next(home, CardGameActivity.class);
        // The card front is looked up by id, so waiting for it ensures the game layout is in place
        // before the first answer.
        waitUntil(() -> game.findViewById(R.id.main_fl_card_front) != null);
        assertEquals("C:水", text(game, R.id.tv_q_c));

        answer(game, R.id.rl_c);
        assertEquals(R.mipmap.card_true, imageRes(game, R.id.iv_card_panduan));
        assertEquals("得分:100", text(game, R.id.tv_game_score));
        // The integral write lands after the screen updates, so it is polled: 600 + 100 = 700.
        waitUntil(() -> integral(id) == 700);

        // A second entry on the same day shows the once-a-day toast and starts no activity.
        home.findViewById(R.id.iv_music).performClick();
        assertEquals("一天只能玩一次哦", latestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void belowFiveHundredIsRefused() throws Exception {
        // 499 is one below the threshold, so entry is refused with a toast and nothing is started.
        signUp("poor", 499);
        Activity home = launch();
        home.findViewById(R.id.iv_music).performClick();
        assertEquals("积分小于500无法进入游戏", latestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void wrongAnswerCostsAndAnswersOnce() throws Exception {
        // 500 is exactly the threshold and is let in, so the gate needs at least 500; a wrong
        // answer then takes 500 - 100 = 400.
        String id = signUp("loser", 500).getObjectId();
        Activity home = launch();
        home.findViewById(R.id.iv_music).performClick();
        CardGameActivity game = next(home, CardGameActivity.class);
        waitUntil(() -> game.findViewById(R.id.main_fl_card_front) != null);

        answer(game, R.id.rl_a);
        assertEquals(R.mipmap.card_false, imageRes(game, R.id.iv_card_panduan));
        assertEquals("得分:-100", text(game, R.id.tv_game_score));
        waitUntil(() -> integral(id) == 400);

        // The card is already turned, so answer() skips the front and only taps the option; the
        // toast says the question was already answered and the score stays -100.
        answer(game, R.id.rl_c);
        assertEquals("已经答过这道题了！", latestToast());
        assertEquals("得分:-100", text(game, R.id.tv_game_score));
        // Idling and then sleeping gives any late background save time to land, so the final check
        // shows the integral really stayed at 400.
        idle();
        Thread.sleep(300);
        assertEquals(400, integral(id));
    }

    /** A guest is sent to log in; one who registers there plays at once and loses nothing by a wrong answer. */
    @Test
    public void guestRegistersThenPlaysWithoutLoss() throws Exception {
        Activity home = launch();
        home.findViewById(R.id.iv_music).performClick();
        LoginActivity login = next(home, LoginActivity.class);
        login.findViewById(R.id.tv_register).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        ((EditText) register.findViewById(R.id.et_account)).setText("newbie");
        ((EditText) register.findViewById(R.id.et_password)).setText("secret1");
        ((EditText) register.findViewById(R.id.et_email)).setText("newbie@mail.example");
        register.findViewById(R.id.btn_register).performClick();
        waitUntil(() -> shadowOf(register).peekNextStartedActivity() != null);
        // After registering, the game opens straight from the register screen rather than going
        // back to home.
        CardGameActivity game = next(register, CardGameActivity.class);
        waitUntil(() -> game.findViewById(R.id.main_fl_card_front) != null);
        String id = AVUser.getCurrentUser().getObjectId();

        // Option b is wrong, but the new user starts at 0 and the score and stored integral both
        // stay 0, with no -100.
        answer(game, R.id.rl_b);
        assertEquals(R.mipmap.card_false, imageRes(game, R.id.iv_card_panduan));
        assertEquals("得分:0", text(game, R.id.tv_game_score));
        Thread.sleep(300);
        idle();
        assertEquals(0, integral(id));
    }

    /** Turns the card over, picks an option once the flip has ended, and lets the card turn back. */
    private static void answer(Activity game, int option) {
        // The front is clickable only while the card is face down; on a second answer it is
        // skipped.
        View front = game.findViewById(R.id.main_fl_card_front);
        if (front.isClickable()) {
            front.performClick();
            flip();
        }
        View choice = game.findViewById(option);
        // A clickable option proves the flip has ended; tapping earlier could hit a view that
        // ignores clicks.
        assertTrue(choice.isClickable());
        choice.performClick();
        flip();
    }

    /**
     * Runs three seconds of simulated time on the main looper, which the tests rely on to complete
     * a card flip.
     */
    private static void flip() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /**
     * Reads the resource id the ImageView's drawable was created from, so the test can compare it
     * with R.mipmap ids.
     */
    private static int imageRes(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Fetches a fresh _User row each time and wraps the checked AVException in an AssertionError,
     * so the call can sit in a lambda and a backend failure fails the test.
     */
    private static int integral(String userId) {
        try {
            return new AVQuery<AVObject>("_User").get(userId).getInt("integral");
        } catch (AVException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Writes three bytes to a temp file named with the given suffix and saves it as an AVFile, so
     * the Game links to an uploaded file.
     */
    private static AVFile file(String name) throws Exception {
        File f = File.createTempFile("game", name);
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        AVFile file = AVFile.withAbsoluteLocalPath(name, f.getAbsolutePath());
        file.save();
        return file;
    }
}
