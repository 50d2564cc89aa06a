/*
 * Screen for writing a titled post in a circle whose tag object id arrives as the "circleTag"
 * intent extra. sendPost validates both fields, then saves a new LeanCircle carrying the title,
 * the content and a pointer to the current user. It then adds the tag to the post's "circleTag"
 * relation and saves again. Only after that second save succeeds does it post a
 * SendPostEvent(true) on the default EventBus and close.
 */
package com.nordalin.asmr.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.nordalin.asmr.R;
import com.nordalin.asmr.bean.LeanCircle;
import com.nordalin.asmr.common.BaseActivity;
import com.nordalin.asmr.event.BaseEvent;
import com.nordalin.asmr.event.SendPostEvent;
import com.nordalin.asmr.utils.LogUtils;
import com.nordalin.asmr.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 发帖页
 */

public class SendPostActivity extends BaseActivity {
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_right;
    private EditText et_content;
    private EditText et_title;
    private String circleTag;

    @Override
    public void onCreate() {
        setContentView(R.layout.activity_send_post);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_right = (TextView) findViewById(R.id.tv_right);
        et_content = (EditText) findViewById(R.id.et_content);
        et_title = (EditText) findViewById(R.id.et_title);
        // Clicks are wired with lambdas here, so onViewClick has nothing to handle.
        iv_back.setOnClickListener(view -> finish());
        tv_right.setOnClickListener(view -> sendPost());
        tv_title.setText("发帖");
        tv_right.setText("发送");
        circleTag = getIntent().getStringExtra("circleTag");
        LogUtils.i("获得的circleTag 为--------"+circleTag);
        tv_right.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewClick(View v) {

    }

    @Override
    public void onEventReceive(BaseEvent baseEvent) {

    }

    private void sendPost() {
        // The loading indicator is shown before validation, so every early exit below has to close
        // it again.
        showLoading();
        // Content is checked before title, so an empty title is reported only when content is
        // present; neither check trims spaces.
        if (TextUtils.isEmpty(et_content.getText())) {
            closeLoading();
            ToastUtils.TextToast(this, "发送内容不能为空~", Toast.LENGTH_SHORT);
        } else {
            if (TextUtils.isEmpty(et_title.getText())) {
                closeLoading();
                ToastUtils.TextToast(this, "发送标题不能为空~", Toast.LENGTH_SHORT);
                return;
            }
            final String content = et_content.getText().toString();
            final String title = et_title.getText().toString();
            final LeanCircle leanCircle = new LeanCircle();
            // Needs a logged-in user: the author is stored as a _User pointer built from the
            // current user's object id.
            leanCircle.put("userList", AVObject.createWithoutData("_User", AVUser.getCurrentUser().getObjectId()));
            leanCircle.setTitle(title);
            leanCircle.setContent(content);
            leanCircle.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        LogUtils.i("发帖成功！");
                        // link the saved post to its circle tag
                        AVObject avObject = AVObject.createWithoutData("CircleTag", circleTag);
                        AVRelation<AVObject> relationTag = leanCircle.getRelation("circleTag");
                        relationTag.add(avObject);
                        // The relation is added after the first save, when the post already has an
                        // id, and this second save stores it. If this save fails, the loading
                        // closes but no message shows and the page stays open.
                        leanCircle.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                closeLoading();
                                if (e == null) {
                                    ToastUtils.TextToast(SendPostActivity.this, "发帖成功！", Toast.LENGTH_SHORT);
                                    EventBus.getDefault().post(new SendPostEvent(true));
                                    finish();
                                }
                            }
                        });

                    } else {
                        closeLoading();
                        ToastUtils.TextToast(SendPostActivity.this, getString(R.string.network_is_unavailable), Toast.LENGTH_SHORT);
                    }
                }
            });
        }

    }
}
