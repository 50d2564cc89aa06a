/*
 * Shows the signed-in user's profile and saves edits to their nickname, signature, head image and
 * background image. initData fills the views from the current LeanUser once at creation. Tapping
 * an image starts a pick-then-crop flow whose result is stored as a local path. The back button
 * saves only if something differs from the loaded user. The save runs as a chain of asynchronous
 * steps in a fixed order: name, signature, head image, background, then saveUserInfo. Each step
 * either calls the next one, or closes the loading indicator and stops with a toast.
 */
package com.nordalin.asmr.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.nordalin.asmr.R;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.common.BaseActivity;
import com.nordalin.asmr.event.BaseEvent;
import com.nordalin.asmr.event.ChangeInfoEvent;
import com.nordalin.asmr.utils.DateUtils;
import com.nordalin.asmr.utils.ImageUtils;
import com.nordalin.asmr.utils.InputUtils;
import com.nordalin.asmr.utils.LogUtils;
import com.nordalin.asmr.utils.SharePreferenceUtils;
import com.nordalin.asmr.utils.ToastUtils;
import com.nordalin.asmr.views.CircleImageView;
import com.soundcloud.android.crop.Crop;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileNotFoundException;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class UserInfoActivity extends BaseActivity {

    private RelativeLayout rl_change_bg;
    private RelativeLayout rl_change_name;
    private RelativeLayout rl_change_signature;
    private CircleImageView iv_head;
    private ImageView iv_background;
    private ImageView iv_back;
    private EditText et_user_name;
    private EditText et_user_signature;
    private TextView tv_email;
    private TextView tv_account;
    private ImageView iv_user_level;
    private String userObjectId;
    /**
     * Empty means no new head image was cropped; handleCrop sets it, and both the back-button
     * change check and changeHeadImage read it.
     */
    private String headImagePath = "";
    private String backgroundImagePath = "";
    private ImageView iv_user_identity;
    /**
     * Set to "head" or "background" just before the picker opens, so that handleCrop knows which
     * view and path the cropped image belongs to.
     */
    private String flagType = "";
    /**
     * Loaded once in initData; the back button and the save steps compare the edited fields
     * against this object.
     */
    private LeanUser currentLeanUser;

    @Override
    public void onCreate() {
        setContentView(R.layout.activity_user_info);

        iv_head = (CircleImageView) findViewById(R.id.iv_head);
        et_user_name = (EditText) findViewById(R.id.et_user_name);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_background = (ImageView) findViewById(R.id.iv_background);
        tv_account = (TextView) findViewById(R.id.tv_account);
        tv_email = (TextView) findViewById(R.id.tv_email);
        rl_change_name = (RelativeLayout) findViewById(R.id.rl_change_name);
        rl_change_signature = (RelativeLayout) findViewById(R.id.rl_change_signature);
        iv_user_level = (ImageView) findViewById(R.id.iv_user_level);
        et_user_signature = (EditText) findViewById(R.id.et_user_signature);
        iv_user_identity = (ImageView) findViewById(R.id.iv_user_identity);
        rl_change_bg = (RelativeLayout) findViewById(R.id.rl_change_bg);


        rl_change_bg.setOnClickListener(this);
        rl_change_signature.setOnClickListener(this);
        rl_change_name.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_background.setOnClickListener(this);
        iv_head.setOnClickListener(this);
        et_user_name.setOnClickListener(this);
        et_user_signature.setOnClickListener(this);
        iv_user_level.setOnClickListener(this);
        initData();
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                InputUtils.closeInput(this, getCurrentFocus());
                // With no stored signature the signature box holds the placeholder text set in
                // initData, so an unchanged signature shows up as that placeholder rather than as
                // null.
                if (currentLeanUser.getSignature() == null) {
                    if ("我的签名".equals(et_user_signature.getText().toString()) && et_user_name.getText().toString().equals(currentLeanUser.getiName())
                            && headImagePath.equals("") && backgroundImagePath.equals("")) {
                        finish();
                    } else {
                        // Shown before the chain starts; each failure branch in the chain and
                        // saveUserInfo call closeLoading.
                        showLoading();
                        LogUtils.i("save is onclick");
                        changeUserName();
                    }

                } else {
                    if (currentLeanUser.getSignature().equals(et_user_signature.getText().toString())
                            && et_user_name.getText().toString().equals(currentLeanUser.getiName())
                            && headImagePath.equals("") && backgroundImagePath.equals("")) {
                        finish();
                    } else {
                        showLoading();
                        LogUtils.i("save is onclick");
                        changeUserName();
                    }

                }

                break;
            case R.id.iv_user_level:
                openActivity(PayActivity.class);
                break;
            case R.id.iv_head:
                // Tapping the head image and tapping either background control all share the same
                // picker, told apart only by this flag.
                flagType = "head";
                startPhoto();
                break;
            case R.id.iv_background:
                flagType = "background";
                startPhoto();
                break;
            case R.id.et_user_name:
                et_user_name.setCursorVisible(true);
                break;
            case R.id.et_user_signature:
                et_user_signature.setCursorVisible(true);
                break;
            case R.id.rl_change_name:
                et_user_name.setSelection(et_user_name.getText().toString().length());
                et_user_name.requestFocus();
                et_user_name.setCursorVisible(true);

                View view = getCurrentFocus();
                InputUtils.startInput(this,view,et_user_name);
                break;
            case R.id.rl_change_signature:
                LogUtils.i("change signature is on click");
                et_user_signature.requestFocus();
                et_user_signature.setSelection(et_user_signature.getText().toString().length());
                et_user_signature.setCursorVisible(true);
                InputUtils.startInput(this,getCurrentFocus(),et_user_signature);

                break;
            case R.id.rl_change_bg:
                flagType = "background";
                startPhoto();
                break;
        }
    }

    @Override
    public void onEventReceive(BaseEvent baseEvents) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick starts cropping, while a crop result is handed on whatever its
        // code, so handleCrop can also report a crop error.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            beginCrop(data.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, data);
        }
    }


    /**
     * Reads the current user from the AVUser session, so a user must already be signed in before
     * this activity opens.
     */
    private void initData() {
        currentLeanUser = AVUser.getCurrentUser(LeanUser.class);
        userObjectId = currentLeanUser.getObjectId();
        if (currentLeanUser.getHeadImageUrl() != null) {
            ImageUtils.setNetImage(this, currentLeanUser.getHeadImageUrl().getUrl(), iv_head);
        }
        // Without a nickname on the user object, the name field falls back to the "iName" value
        // kept in shared preferences, or to empty text.
        if (currentLeanUser.getiName() == null) {
            String iName = (String) SharePreferenceUtils.get(this, "iName", "");
            et_user_name.setText(iName);
        } else {
            et_user_name.setText(currentLeanUser.getiName());
        }


        et_user_signature.setText(currentLeanUser.getSignature() == null ? "我的签名" : currentLeanUser.getSignature());

        tv_account.setText(currentLeanUser.getUsername());
        tv_email.setText(currentLeanUser.getEmail());
        if (currentLeanUser.getBackgroundImageUrl() != null) {
            ImageUtils.setNetImage(this, currentLeanUser.getBackgroundImageUrl().getUrl(), iv_background);
        }

        // Maps the user's integral to a level; LEVEL_NONE hides the badge, while the other two
        // levels show their own icon.
        switch (LeanUser.getLevel(currentLeanUser.getIntegral())) {
            case LeanUser.LEVEL_NONE:
                iv_user_level.setVisibility(View.GONE);
                break;
            case LeanUser.LEVEL_BI:
                iv_user_level.setVisibility(View.VISIBLE);
                iv_user_level.setImageResource(R.mipmap.icon_level_bi);
                break;
            case LeanUser.LEVEL_AI:
                iv_user_level.setVisibility(View.VISIBLE);
                iv_user_level.setImageResource(R.mipmap.icon_level_ai);
                break;
        }
        LeanUser.setIdentityImage(currentLeanUser.getIdentity(), iv_user_identity);
    }

    // Saves the name, then chains on to signature, head image and background.
    private void changeUserName() {

        // An empty or unchanged name skips the request and goes straight to the signature step. A
        // name holding a space or "@" is refused before any request is sent.
        if (et_user_name.getText().toString().equals("") || et_user_name.getText().toString().equals(currentLeanUser.getiName())) {
            changeSignature();
        } else if (et_user_name.getText().toString().contains(" ") || et_user_name.getText().toString().contains("@")) {
            closeLoading();
            ToastUtils.TextToast(this, "昵称不能包含空格或特殊字符~", Toast.LENGTH_SHORT);
        } else if (et_user_name.getText().toString().length() >= 15) {
            closeLoading();
            ToastUtils.TextToast(this, "字符长度不能超过15位~", Toast.LENGTH_SHORT);
        } else {
            // Sends the user's object id and the new name. A reply of "1" continues to
            // changeSignature, while "2" and "3" close the loading indicator and show their toast.
            OkHttpUtils.get().url("https://www.service.example/api/updateUser")
                    .addParams("objectId", userObjectId)
                    .addParams("iName", et_user_name.getText().toString())
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    closeLoading();
                    ToastUtils.TextToast(UserInfoActivity.this, "服务器错误~", Toast.LENGTH_SHORT);
                }

                @Override
                public void onResponse(String response, int id) {
                    LogUtils.i("change the user name callback is " + response);
                    if (response.equals("1")) {
                        changeSignature();
                    } else if (response.equals("2")) {
                        closeLoading();
                        ToastUtils.TextToast(UserInfoActivity.this, "昵称重复！", Toast.LENGTH_SHORT);
                    } else if (response.equals("3")) {
                        closeLoading();
                        ToastUtils.TextToast(UserInfoActivity.this, "不能包含特殊字符！", Toast.LENGTH_SHORT);
                    }
                }
            });

        }
    }

    /**
     * Second step of the save chain. An empty box, or the untouched placeholder when the user has
     * no signature, goes straight to changeHeadImage.
     */
    private void changeSignature() {
        // 没有签名时输入框里是占位文字"我的签名"，不当作签名保存
        if (et_user_signature.getText().toString() == "" || currentLeanUser.getSignature() == null && "我的签名".equals(et_user_signature.getText().toString())) {
            changeHeadImage();
        } else if (et_user_signature.getText().toString().length() >= 50) {
            closeLoading();
            ToastUtils.TextToast(this, "字符长度不能超过50位~", Toast.LENGTH_SHORT);
        } else {
            // Sends the object id and the signature text. The reply codes are handled as in
            // changeUserName, and "1" moves on to the head image step.
            OkHttpUtils.get().url("https://www.service.example/api/signaTure")
                    .addParams("objectId", userObjectId)
                    .addParams("signaTure", et_user_signature.getText().toString())
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    closeLoading();
                    ToastUtils.TextToast(UserInfoActivity.this, "服务器错误~", Toast.LENGTH_SHORT);
                }

                @Override
                public void onResponse(String response, int id) {
                    LogUtils.i("change the user signature callback is " + response);
                    if (response.equals("1")) {
                        changeHeadImage();
                    } else if (response.equals("2")) {
                        closeLoading();
                        ToastUtils.TextToast(UserInfoActivity.this, "昵称重复！", Toast.LENGTH_SHORT);
                    } else if (response.equals("3")) {
                        closeLoading();
                        ToastUtils.TextToast(UserInfoActivity.this, "不能包含特殊字符！", Toast.LENGTH_SHORT);
                    }
                }
            });

        }
    }

    /**
     * Third step. It uploads the cropped file with AVFile, then sends the new file's objectId
     * together with the user's id so the server can link the two. Any reply to that request moves
     * on to the background step.
     */
    private void changeHeadImage() {
        if (headImagePath == "") {
            changeHeadBackground();
        } else {
            try {
                // The local path serves as both the file name and the source path of the upload.
                final AVFile newAvFile = AVFile.withAbsoluteLocalPath(headImagePath, headImagePath);
                newAvFile.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            LogUtils.i("上传图片成功！");
                            String headFileObjectId = newAvFile.getObjectId();
                            OkHttpUtils.get().url("https://www.service.example/api/headImage")
                                    .addParams("userid", userObjectId)
                                    .addParams("fileid", headFileObjectId)
                                    .build()
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                            closeLoading();
                                            ToastUtils.TextToast(UserInfoActivity.this, "服务器错误~", Toast.LENGTH_SHORT);
                                        }

                                        @Override
                                        public void onResponse(String response, int id) {
                                            LogUtils.i("change the user head callback is " + response);
                                            // The reply text is only logged, because it has no
                                            // effect on whether the chain continues.
                                            changeHeadBackground();
                                        }
                                    });
                        } else {
                            closeLoading();
                            ToastUtils.TextToast(UserInfoActivity.this, "服务器错误~", Toast.LENGTH_SHORT);
                        }
                    }
                });
            } catch (FileNotFoundException e) {
                // When the cropped file cannot be opened, the trace is printed and none of the
                // later steps run.
                e.printStackTrace();
            }
        }

    }

    /**
     * Fourth step, built like changeHeadImage but with the background path. When no background was
     * cropped, it goes straight to saveUserInfo.
     */
    private void changeHeadBackground() {
        if (backgroundImagePath == "") {
            LogUtils.i("change head background is null and save user ");
            saveUserInfo();
        } else {
            try {
                final AVFile newAvFile = AVFile.withAbsoluteLocalPath(backgroundImagePath, backgroundImagePath);
                newAvFile.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            String backgroundId = newAvFile.getObjectId();

                            LogUtils.i("背景图片上传成功！");
                            OkHttpUtils.get().url("https://www.service.example/api/backgroundImage")
                                    .addParams("userid", userObjectId)
                                    .addParams("fileid", backgroundId)
                                    .build()
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                            closeLoading();
                                            ToastUtils.TextToast(UserInfoActivity.this, "服务器错误~", Toast.LENGTH_SHORT);
                                        }

                                        @Override
                                        public void onResponse(String response, int id) {
                                            LogUtils.i("背景图片跟用户关联成功！");
                                            saveUserInfo();
                                        }
                                    });
                        } else {
                            closeLoading();
                            ToastUtils.TextToast(UserInfoActivity.this, "服务器错误~", Toast.LENGTH_SHORT);
                        }
                    }
                });
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the Crop library's picker; its result returns through onActivityResult with
     * Crop.REQUEST_PICK.
     */
    private void startPhoto() {
        Crop.pickImage(this);
    }

    /**
     * Last step of the chain. It posts ChangeInfoEvent(true) on the default EventBus so
     * subscribers can react to the changed profile, then closes this screen.
     */
    private void saveUserInfo() {
        closeLoading();
        showToast("保存成功！");
        EventBus.getDefault().post(new ChangeInfoEvent(true));
        finish();
    }

    private void beginCrop(Uri source) {
        // Every crop writes to the same "cropped" file in the cache directory, and its output is
        // limited to 320×320 pixels.
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
        Crop.of(source, destination).withMaxSize(320, 320).start(this);
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            Uri imageUri = Crop.getOutput(result);
            LogUtils.i("get the crop result uri is " + imageUri);

            Bitmap bitmap = ImageUtils.getBitmapFromUri(imageUri, this);
            // The image is copied again under a name made from the current time, so the head and
            // background crops each keep their own path even though the crop target is shared.
            String path = ImageUtils.saveMyBitmap(DateUtils.getNowTime(), bitmap);
            LogUtils.i("get the crop image path is " + path);

            // The bitmap is freed once it is saved, and after that only the saved path is used.
            bitmap.recycle();
            // Any other flagType value, such as the initial empty string, leaves both the views
            // and the stored paths untouched.
            switch (flagType) {
                case "head":
                    LogUtils.i("head image");
                    ImageUtils.setLocalImage(this, path, iv_head);
                    headImagePath = path;
                    break;
                case "background":
                    LogUtils.i("background image");
                    ImageUtils.setLocalImage(this, path, iv_background);
                    backgroundImagePath = path;
                    break;
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            // Shows the message of the error that the Crop library returned in the result intent.
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
