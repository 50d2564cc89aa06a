package com.nordalin.asmr.me;

import android.app.Activity;
import android.widget.Button;

import com.avos.avoscloud.AVQuery;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.LoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The Me tab's own jobs: daily sign-in, clean cache, about, feedback, update check. */
public class MeTabTest extends MeTestBase {

    @Test
    public void signInOnceADay() throws Exception {
        signUp("alice", 0);
        Activity home = launch();
        home.findViewById(R.id.iv_me).performClick();
        idle();
        Button sign = home.findViewById(R.id.btn_sign);
        assertEquals("签到", sign.getText().toString());
        sign.performClick();
        waitUntil(() -> "已签".contentEquals(sign.getText()));
        assertEquals(1, new AVQuery<>("Sign").count());
        sign.performClick();
        waitUntil(() -> "已签过".equals(latestToast()));
        assertEquals(1, new AVQuery<>("Sign").count());
    }
}
