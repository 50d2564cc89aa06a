/*
 * Registration screen that loops a bundled video behind a sign-up form. The SurfaceHolder callback
 * calls play() each time the surface is created. Taps go through onViewClick to register(), which
 * validates the three fields in a fixed order and then signs the user up in the background. On
 * success it announces a login over EventBus, closes LoginActivity, opens CardGameActivity and
 * finishes itself. On failure it maps the error code to a toast.
 */
package com.nordalin.asmr.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SignUpCallback;
import com.nordalin.asmr.R;
import com.nordalin.asmr.common.BaseActivity;
import com.nordalin.asmr.event.BaseEvent;
import com.nordalin.asmr.event.LoginEvent;
import com.nordalin.asmr.utils.AppManager;
import com.nordalin.asmr.utils.ToastUtils;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

/**
 * 注册页面
 */

public class RegisterActivity extends BaseActivity {

    /** 注册logo */
    private ImageView iv_register_logo;
    /** 提示文字 */
    private TextView tv_register_tip;
    /** 用户名 */
    private EditText et_account;
    /** 密码 */
    private EditText et_password;
    /** 邮箱 */
    private EditText et_email;
    /** 注册按钮 */
    private Button btn_register;
    private RelativeLayout rl_register_group;
    /** 注册元素容器 */
    private RelativeLayout rl_register_container;
    /** 返回按钮 */
    private ImageView iv_back;
    private MediaPlayer mediaPlayer;
    private SurfaceView sv_bg;

    @Override
    public void onCreate() {
        setContentView(R.layout.activity_register);
        bindViews();
        // The player is created before the surface callback is registered, so surfaceCreated
        // always finds it non-null.
        mediaPlayer = new MediaPlayer();
        // Keeps the screen awake while the background surface is shown.
        sv_bg.getHolder().setKeepScreenOn(true);
        sv_bg.getHolder().addCallback(new SurfaceViewLis());
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_register:
                register();
                break;
        }
    }

    @Override
    public void onEventReceive(BaseEvent baseEvents) {

    }

    private void bindViews() {
        rl_register_group = (RelativeLayout)findViewById(R.id.rl_register_group);
        sv_bg = (SurfaceView) findViewById(R.id.sv_bg);
        iv_register_logo = (ImageView)findViewById(R.id.iv_register_logo);
        tv_register_tip = (TextView)findViewById(R.id.tv_register_tip);
        et_account = (EditText)findViewById(R.id.et_account);
        et_password = (EditText)findViewById(R.id.et_password);
        et_email = (EditText)findViewById(R.id.et_email);
        btn_register = (Button)findViewById(R.id.btn_register);
        btn_register.setOnClickListener(this);
        rl_register_container = (RelativeLayout)findViewById(R.id.rl_register_container);
        iv_back = (ImageView)findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
    }

    /**
     * Plays the asset video_bg.mp4 on a loop behind the form on sv_bg. Any exception is thrown to
     * surfaceCreated, which only prints it. The player is reset first, so a surface created again
     * (back from the background) plays too.
     */
    public void play() throws IllegalArgumentException,
            SecurityException, IllegalStateException, IOException {
        // reset() returns the player to its idle state, which setDataSource requires when the
        // player has been used before.
        mediaPlayer.reset();
        mediaPlayer.setAudioStreamType( AudioManager.STREAM_MUSIC);
        AssetFileDescriptor fd =RegisterActivity.this .getAssets().openFd("video_bg.mp4");
        // The offset and length select the asset's bytes inside the opened descriptor, since an
        // asset descriptor can point into a larger file.
        mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        mediaPlayer.setLooping( true);                      // 是否循环播放

        mediaPlayer.setDisplay(sv_bg.getHolder());      // 在设置完DataSource和prepareAsyn执行之前，设置SurfaceHolder
        mediaPlayer.prepareAsync();
        // Once prepared, playback starts and the container background turns transparent. Until
        // then the container's own background covers the surface.
        mediaPlayer.setOnPreparedListener(mp -> {
            mediaPlayer.start();
            rl_register_container.setBackgroundColor(ContextCompat.getColor(RegisterActivity.this, R.color.transparent));
        });
    }

    /**
     * 注册
     */
    private void register() {
        // The checks run in order and stop at the first failure. The empty tests see the raw text,
        // so a field of only spaces passes them.
        if (TextUtils.isEmpty(et_account.getText())) {
            ToastUtils.TextToast(RegisterActivity.this, "用户名不能为空～", Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(et_password.getText())) {
            ToastUtils.TextToast(RegisterActivity.this, "密码不能为空～", Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(et_email.getText())) {
            ToastUtils.TextToast(RegisterActivity.this, "邮箱不能为空～", Toast.LENGTH_SHORT);
        } else {
            // The rejection tests use the untrimmed text, so any space anywhere in the name is
            // refused, leading or trailing included.
            if (et_account.getText().toString().contains("@") || et_account.getText().toString().contains(" ")) {
                ToastUtils.TextToast(RegisterActivity.this, "用户名不能带空格或特殊字符~", Toast.LENGTH_SHORT);
            } else {
                // Lengths of 15 or more are refused, so at most 14 characters pass. A 15-letter
                // name shows the toast, while a 14-letter name goes on to sign-up.
                if (et_account.getText().toString().length() >= 15) {
                    ToastUtils.TextToast(RegisterActivity.this, "字符长度不能超过15位~", Toast.LENGTH_SHORT);
                } else {
                    String account = et_account.getText().toString().trim();
                    // Password and email are trimmed before sending. A password typed as "  pw "
                    // is stored as "pw".
                    String password = et_password.getText().toString().trim();
                    String email = et_email.getText().toString().trim();
                    showLoading();
                    AVUser user = new AVUser();// 新建 AVUser 对象实例
                    user.setUsername(account);// 设置用户名
                    user.setPassword(password);// 设置密码
                    user.setEmail(email);// 设置邮箱
                    // 可以调用 put 方法设置其它字段
                    user.put("iName", account);
                    user.signUpInBackground(new SignUpCallback() {
                        @Override
                        public void done(AVException e) {
                            // The loading indicator is closed before either outcome is handled, so
                            // it never stays up after the request ends.
                            closeLoading();
                            if (e == null) {
                                ToastUtils.TextToast(RegisterActivity.this, "注册成功～", Toast.LENGTH_SHORT);
                                // The event is posted before LoginActivity is finished and the
                                // game screen opens. Code 137 and code 202 show the same
                                // name-taken message. Code 1 shows the too-frequent message, and
                                // every other code shows a network error.
                                EventBus.getDefault().post(new LoginEvent(true));
                                AppManager.getAppManager().finishActivity(LoginActivity.class);
                                // 注册成功后跳转至卡片游戏页面
                                Intent gameIntent = new Intent(RegisterActivity.this, CardGameActivity.class);
                                // The "register" extra marks the game screen as opened straight
                                // after sign-up.
                                gameIntent.putExtra("register", "register");
                                startActivity(gameIntent);
                                finish();
                            } else {
                                // 按错误码提示失败原因
                                switch (e.getCode()) {
                                    case 1:
                                        ToastUtils.TextToast(RegisterActivity.this, "操作频繁", Toast.LENGTH_SHORT);
                                        break;
                                    case 137:
                                        ToastUtils.TextToast(RegisterActivity.this, "用户名已经被占用", Toast.LENGTH_SHORT);
                                        break;
                                    case 202:
                                        ToastUtils.TextToast(RegisterActivity.this, "用户名已经被占用", Toast.LENGTH_SHORT);
                                        break;
                                    default:
                                        ToastUtils.TextToast(RegisterActivity.this, "网络错误", Toast.LENGTH_SHORT);
                                        break;
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After release the player must not be used again. Any later surface callback would fail
        // in play() and only print the stack trace.
        EventBus.getDefault().unregister(this);
        mediaPlayer.release();
    }

    /**
     * The display can only be attached once a surface exists, so playback starts from
     * surfaceCreated rather than from onCreate.
     */
    private class SurfaceViewLis implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                play();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }

    }
}
