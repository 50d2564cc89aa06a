/*
 * Covers sign-up on the register screen, reached through the Me tab and the login screen. A
 * success stores username, display name and trimmed email, logs the user in, closes both login and
 * register, and starts the card game with a "register" extra. Each invalid input gets its own
 * toast, ending with a name the server reports as taken, and no user is created. fill types all
 * three fields and then presses register.
 */
package com.nordalin.asmr.account;

import android.app.Activity;
import android.content.Intent;

import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.CardGameActivity;
import com.nordalin.asmr.activity.LoginActivity;
import com.nordalin.asmr.activity.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AccountTestBase {

    private static void fill(RegisterActivity register, String account, String password, String email) {
        type(register, R.id.et_account, account);
        type(register, R.id.et_password, password);
        type(register, R.id.et_email, email);
        click(register, R.id.btn_register);
    }

    @Test
    public void registerLogsInAndOpensTheCardGame() throws Exception {
        Activity home = meTab();
        click(home, R.id.rl_login);
        LoginActivity login = next(home, LoginActivity.class);
        click(login, R.id.tv_register);
        RegisterActivity register = next(login, RegisterActivity.class);

        // The email has spaces around it, and the stored email is expected without them.
        fill(register, "carol", "pass12", " carol@mail.example ");
        waitUntil(register::isFinishing);

        assertEquals("注册成功～", latestToast());
        // A successful registration also finishes the login screen behind it, so the user lands
        // back on the home screen.
        assertTrue(login.isFinishing());
        Intent game = shadowOf(register).getNextStartedActivity();
        assertEquals(CardGameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("register", game.getStringExtra("register"));
        AVUser user = AVUser.getCurrentUser();
        assertEquals("carol", user.getUsername());
        // iName, the display name, is set to the username at sign-up.
        assertEquals("carol", user.getString("iName"));
        assertEquals("carol@mail.example", user.getEmail());
        assertEquals("carol", text(home, R.id.tv_user_name));
        AVUser.logOut();
        // Logging out and in again with the same password shows that it was stored.
        assertEquals("carol", AVUser.logIn("carol", "pass12").getUsername());
    }

    @Test
    public void registerRefusesMissingFieldsBadNamesAndATakenName() throws Exception {
        signUp("alice", 0);
        AVUser.logOut();
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);

        // Fields are checked in order (name, password, email), and each empty one stops the submit
        // with its own toast.
        fill(register, "", "pass12", "dan@mail.example");
        assertEquals("用户名不能为空～", latestToast());
        fill(register, "dan", "", "dan@mail.example");
        assertEquals("密码不能为空～", latestToast());
        fill(register, "dan", "pass12", "");
        assertEquals("邮箱不能为空～", latestToast());
        // An "@" and a space both count as forbidden name characters.
        fill(register, "dan@x", "pass12", "dan@mail.example");
        assertEquals("用户名不能带空格或特殊字符~", latestToast());
        fill(register, "dan dan", "pass12", "dan@mail.example");
        assertEquals("用户名不能带空格或特殊字符~", latestToast());
        // A 15-letter name is refused, so accepted names are shorter than 15 characters.
        fill(register, "abcdefghijklmno", "pass12", "dan@mail.example");
        assertEquals("字符长度不能超过15位~", latestToast());
        fill(register, "alice", "pass12", "dan@mail.example");
        // Only the taken-name check needs the server, hence the wait.
        waitUntil(() -> "用户名已经被占用".equals(latestToast()));

        assertFalse(register.isFinishing());
        assertNull(AVUser.getCurrentUser());
        // Only alice's row exists in _User, so no refused attempt created a user.
        assertEquals(1, new AVQuery<>("_User").count());
    }

    @Test
    public void backgroundVideoPlaysAgainOnReturnAndIsReleasedOnClose() {
        backgroundVideo(RegisterActivity.class, true);
    }
}
