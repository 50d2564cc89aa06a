/*
 * Lets a user request a password-reset email while a looping video from the app assets plays
 * behind the form. The address is checked for emptiness and then format before the reset request.
 * A server error is shown as a toast, with the message parsed from the exception text. The player
 * is made in onCreate, started each time the surface is created, and released in onDestroy.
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
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.RequestPasswordResetCallback;
import com.nordalin.asmr.R;
import com.nordalin.asmr.common.BaseActivity;
import com.nordalin.asmr.event.BaseEvent;
import com.nordalin.asmr.utils.JsonUtils;
import com.nordalin.asmr.utils.ToastUtils;
import com.nordalin.asmr.utils.VerificationUtils;

import java.io.IOException;

import org.json.JSONException;

public class ForgetPasswordActivity extends BaseActivity {

    private ImageView iv_back;
    private Button btn_send_email;
    private EditText et_email;
    private SurfaceView sv_bg;
    private RelativeLayout rl_forget_password_container;

    @Override
    public void onCreate() {
        setContentView(R.layout.activity_forget_password);
        btn_send_email = (Button) findViewById(R.id.btn_send_email);
        et_email = (EditText) findViewById(R.id.et_email);
        sv_bg = (SurfaceView) findViewById(R.id.sv_bg);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        rl_forget_password_container = (RelativeLayout) findViewById(R.id.rl_forget_password_container);
      btn_send_email.setOnClickListener(this);

        mediaPlayer = new MediaPlayer();
        // Keeps the screen on while this surface is shown.
        sv_bg.getHolder().setKeepScreenOn(true);
        // Playback needs an existing surface, so play runs from surfaceCreated rather than from
        // onCreate.
        sv_bg.getHolder().addCallback(new SurfaceViewLis());
    }

    @Override
    public void onViewClick(View v) {

        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_send_email:
                sendEmail();
                break;
            default:break;
        }

    }

    @Override
    public void onEventReceive(BaseEvent baseEvents) {

    }

    private void sendEmail(){

        // Checks for an empty field first, then the format; only a well-formed address reaches the
        // server.
        if(TextUtils.isEmpty(et_email.getText())){
            ToastUtils.TextToast(this,"邮箱不能为空～",Toast.LENGTH_SHORT);
        }else{
            final String email = et_email.getText().toString();

            if(!VerificationUtils.isEmail(email)){
                ToastUtils.TextToast(this, "邮箱格式不正确～", Toast.LENGTH_SHORT);
            }else{
                /**
                 * 发送重置密码的邮件
                 */
                AVUser.requestPasswordResetInBackground(email, new RequestPasswordResetCallback() {
                    public void done(AVException e) {
                        if (e == null) {
                            ToastUtils.TextToast(ForgetPasswordActivity.this,"发送邮件成功!",Toast.LENGTH_SHORT);
                        } else {
                            try {
                                // The exception text starts with the class name before a JSON
                                // body. Removing that prefix leaves JSON from which JsonUtils
                                // takes the message. If parsing fails, no toast is shown.
                                ToastUtils.TextToast(ForgetPasswordActivity.this,JsonUtils.getError(e.toString().replace("com.avos.avoscloud.AVException:","")),Toast.LENGTH_SHORT);
                            } catch (JSONException jsonException) {
                                jsonException.printStackTrace();
                            }
                        }
                    }
                });
            }

        }

    }


    private MediaPlayer mediaPlayer;

    /**
     * Loads video_bg.mp4 from the assets into the shared player, loops it on sv_bg, and starts it
     * once it is prepared.
     */
    public void play() throws IllegalArgumentException,
            SecurityException, IllegalStateException, IOException {
        // Reset first: a surface created again (back to the screen) plays on the same player.
        mediaPlayer.reset();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        AssetFileDescriptor fd = this.getAssets().openFd("video_bg.mp4");
        // An asset can sit inside the package file, so the descriptor's offset and length mark
        // where the video lies.
        mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),
                fd.getLength());
        mediaPlayer.setLooping(true);
        mediaPlayer.setDisplay(sv_bg.getHolder());
        // prepareAsync returns at once; starting the video and clearing the background happen in
        // the prepared listener.
        mediaPlayer.prepareAsync();
        mediaPlayer.setOnPreparedListener(player -> {
            mediaPlayer.start();
            // The container turns transparent only once playback starts, so its background covers
            // the surface until then.
            rl_forget_password_container.setBackgroundColor(ContextCompat.getColor(this,
                    R.color.transparent));
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player must not be used after release.
        mediaPlayer.release();
    }

    private class SurfaceViewLis implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // Any setup error is printed, and the screen then stays without video.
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
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }

    }
}
