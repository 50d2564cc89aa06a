/*
 * Checks login and logout as the main screen shows them. Logging in from the Me tab updates the
 * name and integral there. The login gate reached from the dynamic tab refuses each bad input in
 * turn and leaves no current user. The background video survives a surface recreation, and logging
 * out resets the Me tab's views.
 */
package com.nordalin.asmr.account;

import android.app.Activity;
import android.view.View;

import com.avos.avoscloud.AVUser;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.LoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class LoginTest extends AccountTestBase {

    @Test
    public void logInFromTheMeTabShowsTheUser() throws Exception {
        // The 300 passed to signUp is what the Me tab later shows as the integral.
        signUp("alice", 300);
        AVUser.logOut();
        Activity home = meTab();
        assertEquals("未登录", text(home, R.id.tv_user_name));

        click(home, R.id.rl_login);
        LoginActivity login = next(home, LoginActivity.class);
        type(login, R.id.et_account, "alice");
        type(login, R.id.et_password, "secret1");
        click(login, R.id.btn_login);
        // Login is asynchronous, and the login screen finishing marks that the request came back
        // with success.
        waitUntil(login::isFinishing);

        assertEquals("登录成功～", latestToast());
        assertEquals("alice", AVUser.getCurrentUser().getUsername());
        // home is the activity still behind the login screen, so these checks show that it
        // refreshed itself without being recreated.
        assertEquals("alice", text(home, R.id.tv_user_name));
        assertEquals("积分:  300", text(home, R.id.tv_integral));
    }

    @Test
    public void loginGateRefusesEmptyFieldsWrongPasswordAndUnknownUser() throws Exception {
        signUp("alice", 0);
        AVUser.logOut();
        Activity home = launch();
        // While logged out, tapping the dynamic tab opens the login screen instead of the tab.
        click(home, R.id.iv_dynamic);
        LoginActivity login = next(home, LoginActivity.class);

        click(login, R.id.btn_login);
        assertEquals("用户名不能为空～", latestToast());
        type(login, R.id.et_account, "alice");
        click(login, R.id.btn_login);
        assertEquals("密码不能为空～", latestToast());
        type(login, R.id.et_password, "wrong");
        click(login, R.id.btn_login);
        // Wrong-password and unknown-user answers come from the server, hence waitUntil, while the
        // empty-field toasts are shown synchronously.
        waitUntil(() -> "密码错误".equals(latestToast()));
        // Only the account changes here, and the wrong password stays in its field.
        type(login, R.id.et_account, "nobody");
        click(login, R.id.btn_login);
        waitUntil(() -> "用户不存在".equals(latestToast()));

        assertFalse(login.isFinishing());
        assertNull(AVUser.getCurrentUser());
    }

    @Test
    public void backgroundVideoPlaysAgainOnReturnAndIsReleasedOnClose() {
        backgroundVideo(LoginActivity.class, true);
    }

    @Test
    public void logOutGivesTheMeTabItsLoggedOutLook() throws Exception {
        // With 6000 as the integral, the level icon is expected to appear, and waiting for it
        // ensures the logged-in look is drawn before logout.
        signUp("alice", 6000);
        Activity home = meTab();
        waitUntil(() -> home.findViewById(R.id.iv_user_level).isShown());
        assertEquals("alice", text(home, R.id.tv_user_name));

        click(home, R.id.tv_logout);

        assertNull(AVUser.getCurrentUser());
        assertEquals("未登录", text(home, R.id.tv_user_name));
        assertEquals(View.GONE, home.findViewById(R.id.tv_integral).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.iv_user_level).getVisibility());
    }
}
