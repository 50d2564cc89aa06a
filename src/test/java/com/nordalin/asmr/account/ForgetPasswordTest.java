/*
 * Drives the password-reset screen: a known account's email gets the success toast, while empty,
 * malformed and unknown emails each get their own toast, and the screen's background video gets
 * the shared player check.
 */
package com.nordalin.asmr.account;

import com.avos.avoscloud.AVUser;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.ForgetPasswordActivity;
import com.nordalin.asmr.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class ForgetPasswordTest extends AccountTestBase {

    @Test
    public void resetMailIsSentForAKnownEmail() throws Exception {
        signUp("alice", 0);
        // Logging out after sign-up makes the login screen open for a guest, the way a logged-out
        // user reaches the forget link.
        AVUser.logOut();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.tv_forget_pwd);
        ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);

        type(forget, R.id.et_email, "alice@mail.example");
        click(forget, R.id.btn_send_email);
        waitUntil(() -> "发送邮件成功!".equals(latestToast()));
    }

    @Test
    public void resetRefusesEmptyAndMalformedEmailAndReportsAnUnknownOne() {
        ForgetPasswordActivity forget = Robolectric.setupActivity(ForgetPasswordActivity.class);

        click(forget, R.id.btn_send_email);
        assertEquals("邮箱不能为空～", latestToast());
        // "alice@mail" lacks a dot in its domain and is refused before any request is sent.
        type(forget, R.id.et_email, "alice@mail");
        click(forget, R.id.btn_send_email);
        assertEquals("邮箱格式不正确～", latestToast());
        type(forget, R.id.et_email, "nobody@mail.example");
        click(forget, R.id.btn_send_email);
        // The unknown-email message comes back from the server, so the test waits for it instead
        // of asserting at once.
        waitUntil(() -> "Could not find user with that email.".equals(latestToast()));
    }

    @Test
    public void backgroundVideoIsReleasedOnClose() {
        backgroundVideo(ForgetPasswordActivity.class, false);
    }
}
