/*
 * Compose screen for a text status sent to all users. Typing text that ends in "@" opens
 * UserSearchActivity, and the picked name comes back as a UserSearchEvent and is appended to the
 * text. Sending first saves a new LeanStatusCount, then builds the status around that object's id
 * and sends it, finishing the page on success. Each failure closes the loading indicator and shows
 * a network message.
 */
package com.nordalin.asmr.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVStatus;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.nordalin.asmr.R;
import com.nordalin.asmr.bean.LeanStatusCount;
import com.nordalin.asmr.common.BaseActivity;
import com.nordalin.asmr.event.BaseEvent;
import com.nordalin.asmr.event.UserSearchEvent;
import com.nordalin.asmr.utils.LogUtils;
import com.nordalin.asmr.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * 发送动态页
 */

public class SendDynamicActivity extends BaseActivity {
    private TextView tv_right;
    private TextView tv_title;
    private ImageView iv_back;
    private EditText et_content;

    @Override
    public void onCreate() {
        setContentView(R.layout.activity_send_dynamic);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_content = (EditText) findViewById(R.id.et_content);
        tv_title.setText("动态发送");
        tv_right.setText("发送");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so any change that leaves the text ending in "@",
                // including deleting characters that followed one, opens the picker again.
                String changed = s.toString();
                LogUtils.i("et_comment changed is " + changed);
                // typing "@" at the end opens the user picker
                if (changed.split("")[changed.split("").length-1].equals("@")){
                    openActivity(UserSearchActivity.class);
                }
            }
        });
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()){
            case  R.id.iv_back:
                finish();
                break;
            case R.id.tv_right:
                // Emptiness is checked on the raw text but the trimmed text is sent, so input of
                // only spaces passes this check and is sent as an empty string.
                if (TextUtils.isEmpty(et_content.getText())){
                    ToastUtils.TextToast(this,"发送内容不能为空！",Toast.LENGTH_SHORT);
                }else{
                    String sendTxt = et_content.getText().toString().trim();
                    sendMessage(sendTxt);
                }
                break;
        }
    }

    private void sendMessage(final String message){
        showLoading();
        // The counter object is saved first because the status stores its objectId, which exists
        // only after the save succeeds; if that save fails, no status is sent.
        final LeanStatusCount statusCount = new LeanStatusCount();
        statusCount.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null){
                    Map<String,Object> data = new HashMap<>();
                    data.put("text",message);
                    data.put("statusCountId",statusCount.getObjectId());
                    AVStatus status = AVStatus.createStatusWithData(data);
                    AVQuery<AVUser> userAVQuery = AVUser.getQuery();
                    // The recipient query matches every user, and the inbox type "all" names the
                    // inbox the status is delivered to.
                    status.setQuery(userAVQuery);
                    status.setInboxType("all");
                    status.sendInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            // The page finishes only when the send succeeds.
                            closeLoading();
                            if (e == null){
                                ToastUtils.TextToast(getApplicationContext(),"发送消息成功！",Toast.LENGTH_SHORT);
                                finish();
                            }else{
                                ToastUtils.TextToast(SendDynamicActivity.this,getString(R.string.network_is_unavailable),Toast.LENGTH_SHORT);
                            }
                        }
                    });
                }else{
                    closeLoading();
                    ToastUtils.TextToast(SendDynamicActivity.this,getString(R.string.network_is_unavailable),Toast.LENGTH_SHORT);
                }
            }
        });

    }

    @Override
    @Subscribe
    public void onEventReceive(BaseEvent baseEvent){
        if (baseEvent instanceof UserSearchEvent){
            UserSearchEvent userSearchEvent = (UserSearchEvent) baseEvent;
            String iName = userSearchEvent.getUserName();
            // Appends the picked name and a trailing space, then moves the cursor to the end.
            // setText triggers afterTextChanged, but the text now ends in a space, so the picker
            // does not reopen.
            et_content.setText(et_content.getText().toString() + iName + " ");
            et_content.setSelection(et_content.getText().toString().length());
        }
    }
}
