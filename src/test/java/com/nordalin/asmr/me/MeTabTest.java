/*
 * Checks the Me tab's actions: daily sign-in, the login gate for guests, cache cleaning, the about
 * page, feedback and the update check. Each test opens the tab through openMeTab() and then taps
 * rows by id. Where an action writes to the backend, the Sign or Feedback class is queried
 * directly. Guests are sent to LoginActivity either by the tab itself or, for the exchange,
 * through PayActivity.
 */
package com.nordalin.asmr.me;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.feedback.FeedbackActivity;
import com.nordalin.asmr.AppTestBase;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.AboutActivity;
import com.nordalin.asmr.activity.LoginActivity;
import com.nordalin.asmr.activity.PayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Me tab's own jobs: daily sign-in, clean cache, about, feedback, update check. */
public class MeTabTest extends AppTestBase {

    /**
     * The tab is opened by tapping the me icon; idling afterwards lets the tab's views be attached
     * before tests look them up.
     */
    private Activity openMeTab() throws Exception {
        Activity home = launch();
        home.findViewById(R.id.iv_me).performClick();
        idle();
        return home;
    }

    @Test
    public void signInOnceADay() throws Exception {
        signUp("alice", 0);
        Activity home = openMeTab();
        Button sign = home.findViewById(R.id.btn_sign);
        assertEquals("签到", sign.getText().toString());
        sign.performClick();
        // The label changes only after the sign-in is saved, so it is polled; contentEquals is
        // used because getText returns a CharSequence.
        waitUntil(() -> "已签".contentEquals(sign.getText()));
        assertEquals(1, new AVQuery<>("Sign").count());
        // A second tap gives the "already signed" toast, and the Sign count staying at 1 shows no
        // second row is written.
        sign.performClick();
        waitUntil(() -> "已签过".equals(latestToast()));
        assertEquals(1, new AVQuery<>("Sign").count());
    }

    @Test
    public void guestIsSentToLogInToSignExchangeOrWriteFeedback() throws Exception {
        // No signUp here, so the user is a guest.
        Activity home = openMeTab();
        home.findViewById(R.id.btn_sign).performClick();
        next(home, LoginActivity.class);
        // The guest's tap on sign-in stores no Sign row.
        assertEquals(0, new AVQuery<>("Sign").count());
        home.findViewById(R.id.rl_feed).performClick();
        next(home, LoginActivity.class);
        home.findViewById(R.id.rl_collect_money).performClick();
        // For a guest the exchange screen opens and then finishes itself, and it is that screen
        // which starts the login.
        PayActivity pay = next(home, PayActivity.class);
        assertTrue(pay.isFinishing());
        next(pay, LoginActivity.class);
    }

    @Test
    public void cleanCacheAfterConfirming() throws Exception {
        File junk = new File(app.getCacheDir(), "junk");
        try (RandomAccessFile f = new RandomAccessFile(junk, "rw")) {
            // 2 * 1024 * 1024 bytes is exactly 2 MiB, which the label below shows as "2M".
            f.setLength(2 * 1024 * 1024);
        }
        Activity home = openMeTab();
        TextView size = home.findViewById(R.id.tv_cache);
        assertEquals("2M", size.getText().toString());

        home.findViewById(R.id.rl_clean_cache).performClick();
        // Cancelling keeps both the file and the label unchanged.
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(junk.exists());
        assertEquals("2M", size.getText().toString());

        home.findViewById(R.id.rl_clean_cache).performClick();
        // Confirming deletes the file, shows "0M" and a success toast.
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertFalse(junk.exists());
        assertEquals("0M", size.getText().toString());
        assertEquals("清除成功！", latestToast());
    }

    /**
     * Takes the newest dialog and checks its title through the appcompat alertTitle id, because it
     * is a support AlertDialog. It then clicks the given button and idles so the click handler has
     * run before the caller asserts.
     */
    private static void confirm(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定是否删除？", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        Activity home = openMeTab();
        home.findViewById(R.id.rl_about).performClick();
        AboutActivity about = next(home, AboutActivity.class);
        String shown = visibleText(about.getWindow().getDecorView());
        // The shown text is passed as the message, so a failure prints what the page displayed.
        assertTrue(shown, shown.contains("关于") && shown.contains("版本 1.0.5"));
    }

    @Test
    public void feedbackIsStored() throws Exception {
        String id = signUp("critic", 0).getObjectId();
        Activity home = openMeTab();
        home.findViewById(R.id.rl_feed).performClick();
        FeedbackActivity feedback = next(home, FeedbackActivity.class);
        // The feedback screen comes from the library, so its form is found by position: the field
        // is child 0 and the send button is child 1 of the content's first child.
        ViewGroup form = (ViewGroup) ((ViewGroup) feedback.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("请加个夜间模式");
        form.getChildAt(1).performClick();
        // The screen finishing is the signal that sending is done.
        waitUntil(feedback::isFinishing);
        List<AVObject> stored = new AVQuery<AVObject>("Feedback").find();
        assertEquals(1, stored.size());
        assertEquals("请加个夜间模式", stored.get(0).getString("content"));
        // The stored feedback points at the signed-up user.
        assertEquals(id, stored.get(0).getAVUser("user").getObjectId());
    }

    @Test
    public void updateCheckShowsTheAnswer() throws Exception {
        Activity home = openMeTab();
        home.findViewById(R.id.rl_version_update).performClick();
        assertEquals("未发现新版本", latestToast());
    }
}
