// Part of the in-process replacement of the cloud store's SDK: the feedback screen; the text is saved as a "Feedback" object (content, user).
package com.avos.avoscloud.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.AVException;

/**
 * Unlike the SDK's feedback thread screen, which shows the conversation with replies, this stub
 * offers one text box and saves one Feedback object per press of the button.
 */
public class FeedbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("意见反馈");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText content = new EditText(this);
        content.setHint("请输入您的意见或建议");
        content.setMinLines(5);
        Button send = new Button(this);
        send.setText("发送");
        layout.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(send, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
        send.setOnClickListener(v -> {
            if (TextUtils.isEmpty(content.getText())) return;
            AVObject feedback = new AVObject("Feedback");
            feedback.put("content", content.getText().toString());
            feedback.put("user", AVUser.getCurrentUser());
            feedback.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    finish();
                }
            });
        });
    }
}
