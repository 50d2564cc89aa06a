/*
 * Tests the profile editor: name and signature edits, head and background images picked through
 * the gallery and crop screens, validation toasts, and failed saves. The back button saves. On
 * success the screen finishes; otherwise it shows a toast, hides its dialog and stays open. stored
 * reads the user fresh from _User, so the checks see what the server holds rather than the current
 * user in memory.
 */
package com.nordalin.asmr.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LocalStore;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.UserInfoActivity;
import com.nordalin.asmr.bean.LeanUser;
import com.soundcloud.android.crop.CropImageActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserInfoTest extends AccountTestBase {

    private static LeanUser stored(String id) throws AVException {
        return new AVQuery<LeanUser>("_User").get(id);
    }

    /** Taps the view that picks an image, answers the gallery with a picture and the crop screen with its saved file. */
    private void pickImage(UserInfoActivity info, int id) throws IOException {
        click(info, id);
        ShadowActivity screen = shadowOf(info);
        // The first intent started for a result is the gallery pick, and it is answered with a
        // real 40×40 PNG so the image can be decoded.
        Intent pick = screen.getNextStartedActivityForResult().intent;
        File picture = new File(app.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
        // Once the picked image arrives, the screen starts the crop screen. The crop intent's
        // EXTRA_OUTPUT names where the result goes, so the PNG is written there before the crop is
        // answered.
        Intent crop = screen.getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        screen.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        idle();
    }

    @Test
    public void editNameSignatureHeadAndBackgroundFromTheMeTab() throws Exception {
        String id = signUp("alice", 0).getObjectId();
        Activity home = meTab();
        click(home, R.id.tv_edit);
        UserInfoActivity info = next(home, UserInfoActivity.class);
        assertEquals("alice", text(info, R.id.et_user_name));
        // A user without a signature sees the placeholder text in the signature field.
        assertEquals("我的签名", text(info, R.id.et_user_signature));

        type(info, R.id.et_user_name, "alicia");
        type(info, R.id.et_user_signature, "good night, all");
        pickImage(info, R.id.iv_head);
        pickImage(info, R.id.rl_change_bg);
        click(info, R.id.iv_back);
        waitUntil(info::isFinishing);

        assertEquals("保存成功！", latestToast());
        LeanUser user = stored(id);
        assertEquals("alicia", user.getiName());
        assertEquals("good night, all", user.getSignature());
        // Both images are saved as files whose local copies sit at LocalStore.filePath for their
        // object ids.
        assertTrue(new File(LocalStore.filePath(user.getHeadImageUrl().getObjectId())).isFile());
        assertTrue(new File(LocalStore.filePath(user.getBackgroundImageUrl().getObjectId())).isFile());
        // The home screen shows the new name only after the editor closes, so the test waits for
        // it.
        waitUntil(() -> "alicia".equals(text(home, R.id.tv_user_name)));
    }

    /**
     * Types a name, presses back, waits for the given refusal toast, then checks that the progress
     * dialog is closed and the screen is still open.
     */
    private static void save(UserInfoActivity info, String name, String toast) {
        type(info, R.id.et_user_name, name);
        click(info, R.id.iv_back);
        waitUntil(() -> toast.equals(latestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(info.isFinishing());
    }

    @Test
    public void badNamesAreRefusedAndTheSignaturePlaceholderIsNotSaved() throws Exception {
        signUp("bob", 0);
        String id = signUp("alice", 0).getObjectId();
        ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class).setup();
        UserInfoActivity info = controller.get();

        // bob's display name is taken, so alice cannot use it.
        save(info, "bob", "昵称重复！");
        save(info, "ali!", "不能包含特殊字符！");
        save(info, "ali ce", "昵称不能包含空格或特殊字符~");
        save(info, "abcdefghijklmno", "字符长度不能超过15位~");
        // None of the refused names reached the server.
        assertEquals("alice", stored(id).getiName());

        type(info, R.id.et_user_name, "alicia");
        click(info, R.id.iv_back);
        waitUntil(info::isFinishing);
        assertEquals("alicia", stored(id).getiName());
        // The signature field still holds the placeholder, which is not saved as a signature.
        assertNull(stored(id).getSignature());
        controller.destroy();
        // Destroying the screen unregisters it from the default EventBus.
        assertFalse(EventBus.getDefault().isRegistered(info));
    }

    @Test
    public void aLongSignatureIsRefusedAndAClearedNameIsNotSaved() throws Exception {
        String id = signUp("alice", 0).getObjectId();
        UserInfoActivity info = Robolectric.setupActivity(UserInfoActivity.class);
        // Builds 50 'z' characters: a 50-character signature is refused with the length toast.
        type(info, R.id.et_user_signature, new String(new char[50]).replace('\0', 'z'));
        save(info, "alice", "字符长度不能超过50位~");

        type(info, R.id.et_user_signature, "我的签名");
        // A cleared name is not saved: the stored name stays alice, yet the screen still closes.
        type(info, R.id.et_user_name, "");
        click(info, R.id.iv_back);
        waitUntil(info::isFinishing);
        assertEquals("alice", stored(id).getiName());
    }

    @Test
    public void aUserWithoutANameCanLeave() throws Exception {
        // A user signed up as a plain AVUser has no iName, and the editor must still let them
        // leave.
        AVUser user = new AVUser();
        user.setUsername("alice");
        user.setPassword("secret1");
        user.signUp();
        UserInfoActivity info = Robolectric.setupActivity(UserInfoActivity.class);
        click(info, R.id.iv_back);
        waitUntil(info::isFinishing);
    }

    private static void saveFails(UserInfoActivity info) {
        // Clearing the toasts first keeps an earlier server-error toast from satisfying the wait.
        ShadowToast.reset();
        click(info, R.id.iv_back);
        waitUntil(() -> "服务器错误~".equals(latestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(info.isFinishing());
    }

    @Test
    public void aNetworkErrorLinkingAPickedImageEndsTheSave() throws Exception {
        signUp("alice", 0);
        UserInfoActivity info = Robolectric.setupActivity(UserInfoActivity.class);
        // Pointing OkHttpUtils at an unreachable port makes the request for a picked image fail.
        // The background and head images are tried one after the other, and each save ends on the
        // server-error toast.
        OkHttpUtils.setBaseUrl("http://127.0.0.1:1");
        pickImage(info, R.id.rl_change_bg);
        saveFails(info);
        pickImage(info, R.id.iv_head);
        saveFails(info);
    }
}
