/*
 * Shows one status post with its author, time and text, lists the comments on it, and lets the
 * signed-in user add a comment or a reply. onCreate reads the status from the intent, starts the
 * comment query, and turns each @mention in the text into a clickable span that looks up that user
 * and opens their profile. messageList is shared between the adapter and sendComment: the query
 * replaces it with the fetched list, and each saved comment is inserted at its head. Tapping reply
 * on a comment sets isReply, replyUser and replyMessage, which the next successful send attaches
 * to its comment and then clears. Typing "@" opens a user search whose result comes back through
 * onEventReceive.
 */
package com.nordalin.asmr.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVStatus;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.nordalin.asmr.R;
import com.nordalin.asmr.adapter.DynamicMessageAdapter;
import com.nordalin.asmr.bean.LeanStatusMessage;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.common.BaseActivity;
import com.nordalin.asmr.event.BaseEvent;
import com.nordalin.asmr.event.UserSearchEvent;
import com.nordalin.asmr.utils.DateUtils;
import com.nordalin.asmr.utils.ImageUtils;
import com.nordalin.asmr.utils.InputUtils;
import com.nordalin.asmr.utils.LogUtils;
import com.nordalin.asmr.utils.ToastUtils;
import com.nordalin.asmr.views.CircleImageView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;

public class DynamicCommentActivity extends BaseActivity {

    private RelativeLayout rl_content;

    private TextView tv_dynamic_time;
    private TextView tv_dynamic_message;
    private View line_horizontal;

    private CircleImageView iv_user_head;

    private TextView tv_dynamic_name;
    private TextView tv_message_count;

    private RecyclerView rv_comments;
    private TextView tv_title;
    private Button btn_send;
    private EditText et_comment;

    private ImageView iv_back;

    /**
     * ObjectId of the shown status, set only when the intent carries a status; it links both
     * queried and saved comments to that status.
     */
    private String statusObjectId;
    /**
     * Id sent to the message-count endpoint after a comment is saved; the request is skipped only
     * when this is the empty string. The intent value replaces this default.
     */
    private String statusCountId = "";

    /**
     * Starts empty and is replaced by the fetched list once comments load; from then on new
     * comments are added to that fetched list.
     */
    private List<LeanStatusMessage> messageList = new ArrayList<>();

    @Override
    public void onCreate() {
        setContentView(R.layout.activity_dynamic_comment);
        bindViews();

        // Everything below depends on this status; without it nothing is loaded and no reply
        // listener is made.
        AVStatus status = getIntent().getParcelableExtra("statusObject");
        statusCountId = getIntent().getStringExtra("statusCountId");
        if(status != null) {
            statusObjectId = status.getObjectId();
            String content = (String) status.getData().get("text");
            LogUtils.i("get the statusCount id " + statusCountId);
            // The callback of this query attaches replyListener, which is assigned further down in
            // this method.
            getStatusMessageList();

            LeanUser user = AVUser.cast(status.getSource(), LeanUser.class);
            // The head image is optional; without that file the head view is left unset.
            if(status.getSource().getAVFile("headImageUrl") != null){
                String head = status.getSource().getAVFile("headImageUrl").getUrl();
                ImageUtils.setNetImage(this,head,iv_user_head);
            }
            LogUtils.i("get the user name is " + user.getiName());
            String userName = user.getString("iName");
            String date = DateUtils.getShowTime(status.getCreatedAt());

            tv_dynamic_time.setText(date);
            tv_dynamic_name.setText(userName);

            currentMessage = content;
            // Matches an @ followed by one or more characters that are neither @ nor a space. For
            // "hi @Ann @Bo!" the matches are "@Ann" at 3 and "@Bo!" at 8, so trailing punctuation
            // becomes part of the name.
            String regex = "@[^@ ]+";
            Pattern pattern = Pattern.compile(regex);
            Matcher currentMatcher = pattern.matcher(currentMessage);
            while(currentMatcher.find()){
                String currentGroup = currentMatcher.group();
                // Each group() call returns its own String, and the map compares keys by identity,
                // so two mentions of the same name keep separate start positions. Lookups must use
                // the same instance, which currentStringList holds.
                currentMatcherMap.put(currentGroup,currentMatcher.start());
                currentStringList.add(currentGroup);
                LogUtils.i("get the matcher start is " + currentMatcher.start());
            }
            tv_dynamic_message.setText(getClickableSpan());
            // Without LinkMovementMethod the ClickableSpans would not receive taps.
            tv_dynamic_message.setMovementMethod(LinkMovementMethod.getInstance());

            // This listener is given only to the adapter built after comments load; the
            // placeholder adapter from bindViews has none.
            replyListener = new DynamicMessageAdapter.ReplyListener() {
                @Override
                public void replyClick(int position, String message, LeanUser user) {
                    LogUtils.i("get the reply position is " + position);
                    replyUser = user;
                    isReply = true;
                    replyMessage = message;
                    et_comment.clearFocus();
                    et_comment.requestFocus();
                    et_comment.setFocusable(true);
                    // The prefilled mention ends in a space, so the text does not end in "@" and
                    // the user search is not opened.
                    et_comment.setText("@" + user.getString("iName") + " ");
                    et_comment.setSelection(et_comment.getText().length());
                    InputUtils.startInput(DynamicCommentActivity.this,getCurrentFocus(),et_comment);
                }
            };
        }

    }

    /**
     * Must run after setContentView. Finds the views, sends clicks to onViewClick, and sets up the
     * comment list and the input watcher.
     */
    private void bindViews(){

        rl_content = (RelativeLayout) findViewById(R.id.rl_content);
        tv_dynamic_time = (TextView) findViewById(R.id.tv_dynamic_time);
        tv_dynamic_message = (TextView) findViewById(R.id.tv_dynamic_message);
        line_horizontal = findViewById(R.id.line_horizontal);

        iv_user_head = (CircleImageView) findViewById(R.id.iv_user_head);
        tv_dynamic_name = (TextView) findViewById(R.id.tv_dynamic_name);
        tv_message_count = (TextView) findViewById(R.id.tv_message_count);

        rv_comments = (RecyclerView) findViewById(R.id.rv_comments);

        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title.setText("留言");

        // The back button, status text and content area all report to onViewClick; only the back
        // button and the content area have cases there.
        iv_back.setOnClickListener(this);
        tv_dynamic_message.setOnClickListener(this);
        rl_content.setOnClickListener(this);

        btn_send = (Button) findViewById(R.id.btn_send);
        et_comment = (EditText) findViewById(R.id.et_comment);
        btn_send.setOnClickListener(this);
        rv_comments.setLayoutManager(new LinearLayoutManager(this));
        // An empty list until the comments load, so a comment sent before then (or after a failed
        // load) still has an adapter to go to.
        messageAdapter = new DynamicMessageAdapter(this, messageList);
        rv_comments.setAdapter(messageAdapter);

        et_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String changed = s.toString();
                LogUtils.i("et_comment changed is " + changed);
                // typing "@" as the last character opens the user search
                if(changed.split("")[changed.split("").length - 1].equals("@")){
                    openActivity(UserSearchActivity.class);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
    }

    @Override
    public void onViewClick(View v) {

        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_send:
                InputUtils.closeInput(this,getCurrentFocus());
                // Only zero-length text is refused; text made only of spaces is sent as a comment.
                if(TextUtils.isEmpty(et_comment.getText().toString())){
                    showToast("评论内容不能为空");
                }else{
                    String comment = et_comment.getText().toString();

                    sendComment(comment);

                }
                break;
            case R.id.rl_content:

                // Tapping the content area only hides the keyboard.
                InputUtils.closeInput(this,getCurrentFocus());
                break;
            default:break;
        }

    }

    /**
     * Fetches every comment of the shown status with its author, most-liked first and newest first
     * among equal like counts. On success the fetched list becomes messageList and gets a fresh
     * adapter with the reply listener. On failure the current list stays.
     */
    private void getStatusMessageList(){
        AVQuery<LeanStatusMessage> messageAVQuery = new AVQuery<LeanStatusMessage>("StatusMessage");
        messageAVQuery.whereEqualTo("statusList", AVObject.createWithoutData("_Status",statusObjectId));
        messageAVQuery.include("userList");
        messageAVQuery.addDescendingOrder("likeCount");
        messageAVQuery.addDescendingOrder("createdAt");
        messageAVQuery.findInBackground(new FindCallback<LeanStatusMessage>() {
            @Override
            public void done(List<LeanStatusMessage> list, AVException e) {
                if(e == null){
                    messageList = list;
                    tv_message_count.setText("留言：" + list.size());
                    messageAdapter = new DynamicMessageAdapter(DynamicCommentActivity.this,messageList);
                    rv_comments.setAdapter(messageAdapter);
                    messageAdapter.setReply(replyListener);
                }
            }
        });
    }

    @Override
    @Subscribe
    public void onEventReceive(BaseEvent event) {

        // Appends the picked name after the "@" the user typed, plus a space, then moves the
        // cursor to the end. For example, "hi @" with "Ann" becomes "hi @Ann ".
        if(event instanceof UserSearchEvent){
            UserSearchEvent searchEvent = (UserSearchEvent)event;
            String iName = searchEvent.getUserName();
            et_comment.setText(et_comment.getText().toString() + iName + " ");
            et_comment.setSelection(et_comment.getText().toString().length());
        }

    }

    /**
     * Sends the user to login when not signed in. Otherwise it saves a comment linked to the
     * status and the current user, and only after the save succeeds updates the list, the counter
     * and the input.
     */
    private void sendComment(String comment){

        if(!isLogin()){
            openActivity(LoginActivity.class);
        }else{

            final LeanStatusMessage message = new LeanStatusMessage();
            message.setLikeCount(0);
            message.setMessage(comment);
            message.put("statusList",AVObject.createWithoutData("_Status",statusObjectId));
            LeanUser user = AVUser.getCurrentUser(LeanUser.class);
            message.put("userList", AVObject.createWithoutData("_User",user.getObjectId()));
            message.setUserList(user);
            if(isReply){
                // The reply text quotes the replied comment; replying to Ann's "nice" stores "@Ann
                // nice".
                message.setReplyMessage("@" + replyUser.getiName() + " " + replyMessage);
            }

            message.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {

                    if(e == null){

                        LogUtils.i("save the message success!");
                        sendMessageReply(comment,AVUser.getCurrentUser().getObjectId(),"0",statusObjectId);
                        // Reply state is reset only on success, so after a failed save the next
                        // send is still a reply.
                        isReply = false;
                        // The new comment is shown at the top without querying again, and the
                        // counter then reads the list size.
                        messageList.add(0,message);
                        messageAdapter.notifyDataSetChanged();
                        tv_message_count.setText("留言：  " + messageList.size());
                        et_comment.setText("");
                        // The response is only logged, and an error is ignored.
                        if(!"".equals(statusCountId)){
                            OkHttpUtils.get().url("https://www.app.example/api/messageCount").addParams("StatusCountId",statusCountId).build().execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {

                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    LogUtils.i("动态留言发送请求接口回调结果为" + response);
                                }
                            });
                        }
                    }else{
                        // After a failed save the input keeps its text, so the user can send it
                        // again.
                        LogUtils.i("save the message error is " + e.toString());
                    }
                }
            });
        }
    }

    DynamicMessageAdapter messageAdapter;
    private boolean isReply;
    private String replyMessage;
    private LeanUser replyUser;

    private DynamicMessageAdapter.ReplyListener replyListener;

    private boolean wordClick;
    /**
     * Mentions in text order, paired with their starts in currentMatcherMap; both are filled once
     * in onCreate.
     */
    public List<String> currentStringList = new ArrayList<>();
    public Map<String,Integer> currentMatcherMap = new IdentityHashMap<>();
    public String currentMessage = "";

    public SpannableString getClickableSpan(){

        SpannableString info = new SpannableString(currentMessage);

        for (int i = 0; i < currentStringList.size(); i++) {

            String str = currentStringList.get(i);
            LogUtils.i("get the str is " +str);
            int start = currentMatcherMap.get(str);

            LogUtils.i("get the str start is " +start);

            info.setSpan(new Clickable(str), start,str.length()+start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        return info;
    }

    /**
     * Span for one mention. A tap looks up users by the name without "@" and opens the profile of
     * the most recently updated match, or shows a toast when none match.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {
        private String userName;

        public Clickable(String name){

            this.userName = name;

        }

        @Override
        public void onClick(View widget) {

            // Raised for 100 ms after the tap; the Handler below lowers it again.
            wordClick = true;

           LogUtils.i("base MessageHolder click position is " + userName );

            // Removes every "@", not only the leading one.
            String searchName = userName.replace("@","");

            AVQuery<LeanUser> userAVQuery = new AVQuery<LeanUser>("_User");
            userAVQuery.whereEqualTo("iName",searchName);
            // Several users can share a name; the most recently updated one is opened.
            userAVQuery.addDescendingOrder("updatedAt");
            userAVQuery.findInBackground(new FindCallback<LeanUser>() {
                @Override
                public void done(List<LeanUser> list, AVException e) {
                    if(e == null){
                        LogUtils.i("查询回复蓝色名字成功！获取用户数量为-->" + list.size());
                        if(list.size() == 0){
                            ToastUtils.TextToast(DynamicCommentActivity.this,"该用户不存在！",Toast.LENGTH_SHORT);
                        }else{
                            LogUtils.i("筛选出回复名字为--->" + list.get(0).getUsername());
                            Intent userInfoIntent = new Intent(DynamicCommentActivity.this, PersonalShowActivity.class);
                            userInfoIntent.putExtra("userObjectId",list.get(0).getObjectId());
                            startActivity(userInfoIntent);
                        }
                    }
                }
            });

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    wordClick = false;
                }
            }, 100);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);//去除超链接的下划线
        }
    }
}
