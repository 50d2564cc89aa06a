/*
 * Shows the sign-in form over a looping background video and signs the user in through AVUser. The
 * MediaPlayer is built in onCreate but only given a source and started from the surface callback,
 * because it needs a live surface to draw on. Every recreated surface runs play() again, and
 * onDestroy releases the player. login() checks both fields, shows a loading state around the
 * background sign-in call, and on success posts a LoginEvent on the default EventBus and closes;
 * the other links open the register and password-reset screens.
 */
package com.nordalin.asmr.activity;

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

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.nordalin.asmr.R;
import com.nordalin.asmr.common.BaseActivity;
import com.nordalin.asmr.event.BaseEvent;
import com.nordalin.asmr.event.LoginEvent;
import com.nordalin.asmr.utils.ToastUtils;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BaseActivity {
    private EditText et_account, et_password;
    private ImageView iv_login_logo, iv_back;
    private TextView tv_login_tip, tv_forget_pwd, tv_register;
    private Button btn_login;
    private MediaPlayer mediaPlayer;// 媒体播放器
    private SurfaceView sv_bg;
    private RelativeLayout rl_login_group, rl_login_container;

    @Override
    public void onCreate() {
        setContentView(R.layout.activity_login);
        bindViews();
        // Created here but left idle; play() gives it a source only once the surface exists.
        mediaPlayer = new MediaPlayer();
        // Keeps the screen on while this surface is shown, so the video is not cut off by the
        // screen timeout.
        sv_bg.getHolder().setKeepScreenOn(true);// 屏幕常亮
        sv_bg.getHolder().addCallback(new SurfaceViewLis());
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_forget_pwd:
                openActivity(ForgetPasswordActivity.class);
                break;
            case R.id.tv_register:
                openActivity(RegisterActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onEventReceive(BaseEvent baseEvents) {
    }

    private void bindViews() {
        rl_login_group = (RelativeLayout) findViewById(R.id.rl_login_group);
        rl_login_container = (RelativeLayout) findViewById(R.id.rl_login_container);
        sv_bg = (SurfaceView) findViewById(R.id.sv_bg);
        iv_login_logo = (ImageView) findViewById(R.id.iv_login_logo);
        tv_login_tip = (TextView) findViewById(R.id.tv_login_tip);
        et_account = (EditText) findViewById(R.id.et_account);
        et_password = (EditText) findViewById(R.id.et_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);
        tv_register = (TextView) findViewById(R.id.tv_register);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        rl_login_group.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        tv_forget_pwd.setOnClickListener(this);
        btn_login.setOnClickListener(this);
    }

    /**
     * Runs each time the surface is created, also when the user comes back to the screen. The
     * player is reset first, because setDataSource works only on an idle player.
     */
    public void play() throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
        mediaPlayer.reset();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);// 设置媒体的类型
        // 设置多媒体数据来源
        AssetFileDescriptor fd = getAssets().openFd("video_bg.mp4");
        mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        mediaPlayer.setLooping(true);// 设置循环模式
        mediaPlayer.setDisplay(sv_bg.getHolder());// 设置 SurfaceView 播放
        // Preparation runs in the background, and start() has to wait for onPrepared because the
        // player can only start once it is prepared.
        mediaPlayer.prepareAsync();// 异步加载，准备播放
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // 当异步加载结束 回调此方法
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer.start();// 播放
                // The container background is cleared only after playback begins, so whatever it
                // showed before stays in place until the video is running.
                rl_login_container.setBackgroundColor(ContextCompat.getColor(LoginActivity.this,R.color.transparent));
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After release the player cannot be reused, and nothing here creates a new one.
        mediaPlayer.release();
    }

    private class SurfaceViewLis implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Any failure in play() is only printed; the video stays off but the form still works.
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

        /**
         * Playback is not stopped when the surface goes away; the next surfaceCreated resets the
         * player through play() before reusing it.
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }

    }

    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle("标题");
        oks.setTitleUrl("http://sharesdk.cn");
        oks.setText("我是分享文本");
        oks.setUrl("http://sharesdk.cn");
        oks.setComment("我是测试评论文本");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://sharesdk.cn");
        oks.show(this);
    }

    private void login() {
        // Fields are checked in order, so an empty account is reported first and an empty password
        // only once the account is filled. Neither value is trimmed, so a lone space passes.
        if (TextUtils.isEmpty(et_account.getText())) {
            ToastUtils.TextToast(this, "用户名不能为空～", Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(et_password.getText())) {
            ToastUtils.TextToast(this, "密码不能为空～", Toast.LENGTH_SHORT);
        } else {
            showLoading();
            AVUser.logInInBackground(et_account.getText().toString(), et_password.getText().toString(),
                    new LogInCallback<AVUser>() {
                        @Override
                        public void done(AVUser avUser, AVException e) {
                            // The loading state closes before the result is checked, so it ends on
                            // both success and failure.
                            closeLoading();
                            if (e == null) {
                                ToastUtils.TextToast(LoginActivity.this, "登录成功～", Toast.LENGTH_SHORT);
                                // Subscribers learn of the login through this event before the
                                // screen closes.
                                EventBus.getDefault().post(new LoginEvent(true));
                                finish();
                            } else {
                                // Each listed error code maps to its own toast; any other code
                                // falls to the default message.
                                switch (e.getCode()) {
                                    case 1:
                                        ToastUtils.TextToast(LoginActivity.this, "操作频繁", Toast.LENGTH_SHORT);
                                        break;
                                    case 202:
                                        ToastUtils.TextToast(LoginActivity.this, "用户名已经被占用", Toast.LENGTH_SHORT);
                                        break;
                                    case 137:
                                        ToastUtils.TextToast(LoginActivity.this, "用户名已经被占用", Toast.LENGTH_SHORT);
                                        break;
                                    case 210:
                                        ToastUtils.TextToast(LoginActivity.this, "密码错误", Toast.LENGTH_SHORT);
                                        break;
                                    case 211:
                                        ToastUtils.TextToast(LoginActivity.this, "用户不存在", Toast.LENGTH_SHORT);
                                        break;
                                    default:
                                        ToastUtils.TextToast(LoginActivity.this, "网络错误", Toast.LENGTH_SHORT);
                                        break;
                                }
                            }
                        }
                    });
        }
    }
}
