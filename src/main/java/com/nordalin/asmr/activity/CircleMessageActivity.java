/*
 * Shows one post (the LeanCircle passed in the intent): its author's name, avatar, level badge and
 * identity icon, the post time, the like count, up to ten commenter heads, and the comment list
 * loaded from the "CircleMessage" class. A logged-in user can follow or unfollow the author, and
 * can send a comment. A CircleReplyEvent turns that comment into a reply by setting isReply,
 * replyUser and replyMessage, which sendComment reads and a successful save clears. Typing "@"
 * opens UserSearchActivity, and the UserSearchEvent it returns appends the picked name to the box.
 * After a comment is saved, the list reloads.
 */
package com.nordalin.asmr.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FollowCallback;
import com.avos.avoscloud.SaveCallback;
import com.nordalin.asmr.R;
import com.nordalin.asmr.adapter.CircleMessageListAdapter;
import com.nordalin.asmr.bean.LeanCircle;
import com.nordalin.asmr.bean.LeanCircleMessage;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.common.BaseActivity;
import com.nordalin.asmr.event.BaseEvent;
import com.nordalin.asmr.event.CircleReplyEvent;
import com.nordalin.asmr.event.UserSearchEvent;
import com.nordalin.asmr.utils.DateUtils;
import com.nordalin.asmr.utils.ImageUtils;
import com.nordalin.asmr.utils.InputUtils;
import com.nordalin.asmr.utils.LogUtils;
import com.nordalin.asmr.utils.ToastUtils;
import com.nordalin.asmr.views.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 圈子总消息
 */
public class CircleMessageActivity extends BaseActivity {

    private TextView tv_title;
    private ImageView iv_back;
    private ImageView iv_user_avatar;
    private ImageView iv_user_level;
    private ImageView iv_user_identity;

    private TextView tv_comment_time;
    private Button btn_follow;

    private TextView tv_user_name;

    private EditText et_comment;
    private Button btn_send;

    /**
     * Ten fixed head slots, filled in order from the post's userHead list. Heads after the tenth
     * are not shown.
     */
    private CircleImageView iv_user_a;
    private CircleImageView iv_user_b;
    private CircleImageView iv_user_c;
    private CircleImageView iv_user_d;
    private CircleImageView iv_user_e;
    private CircleImageView iv_user_f;
    private CircleImageView iv_user_g;
    private CircleImageView iv_user_h;
    private CircleImageView iv_user_i;
    private CircleImageView iv_user_j;
    private Button btn_praise_time;

    private RecyclerView rv_circle_message;
    private List<LeanCircleMessage> circleMessageList = new ArrayList<>();
    private CircleMessageListAdapter circleMessageListAdapter;
    private String circleObjectId;
    private AVUser avUser;

    /**
     * Filled once in onCreate by splitting the post's userHead string.
     */
    private List<String> userHeads = new ArrayList<>();//存放评论人的头像
    /**
     * Set only by the searchCurrentUserFollow and follow callbacks. It decides whether a click on
     * btn_follow follows or unfollows.
     */
    private boolean isFollow = false; //是否已经关注
    private LeanUser replyUser; //回复人

    /**
     * While true, sendComment adds replyUser and replyMessage to the saved comment. It is reset
     * only after a successful save.
     */
    private boolean isReply = false;  //是否回复
    private String replyMessage;     //针对回复的那条消息


    @Override
    public void onCreate() {
        setContentView(R.layout.activity_circle_message);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_user_avatar = (ImageView) findViewById(R.id.iv_user_avatar);
        iv_user_level = (ImageView) findViewById(R.id.iv_user_level);
        iv_user_identity = (ImageView) findViewById(R.id.iv_user_identity);

        tv_comment_time = (TextView) findViewById(R.id.tv_comment_time);
        btn_follow = (Button) findViewById(R.id.btn_follow);

        tv_user_name = (TextView) findViewById(R.id.tv_user_name);

        btn_send = (Button) findViewById(R.id.btn_send);//发送评论
        et_comment = (EditText) findViewById(R.id.et_comment);

        btn_send.setOnClickListener(this);
        btn_follow.setOnClickListener(this);
        iv_user_avatar.setOnClickListener(this);
        iv_user_identity.setOnClickListener(this);
        iv_user_level.setOnClickListener(this);

        iv_user_a = (CircleImageView) findViewById(R.id.iv_user_a);
        iv_user_b = (CircleImageView) findViewById(R.id.iv_user_b);
        iv_user_c = (CircleImageView) findViewById(R.id.iv_user_c);
        iv_user_d = (CircleImageView) findViewById(R.id.iv_user_d);
        iv_user_e = (CircleImageView) findViewById(R.id.iv_user_e);
        iv_user_f = (CircleImageView) findViewById(R.id.iv_user_f);
        iv_user_g = (CircleImageView) findViewById(R.id.iv_user_g);
        iv_user_h = (CircleImageView) findViewById(R.id.iv_user_h);
        iv_user_i = (CircleImageView) findViewById(R.id.iv_user_i);
        iv_user_j = (CircleImageView) findViewById(R.id.iv_user_j);

        btn_praise_time = (Button) findViewById(R.id.btn_praise_time);
        btn_praise_time.setOnClickListener(this);

        rv_circle_message = (RecyclerView) findViewById(R.id.rv_circle_message);
        rv_circle_message.setLayoutManager(new LinearLayoutManager(this));

        tv_title.setText("圈子消息");

        iv_back.setOnClickListener(new View.OnClickListener() {//返回
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The intent must carry a LeanCircle under "leanCircle" with its userList author present,
        // because the following lines read both directly.
        LeanCircle leanCircle = getIntent().getParcelableExtra("leanCircle");

        // The author is read from userList as a LeanUser for display. avUser below reads the same
        // field as an AVUser and is used for the id and avatar file.
        LeanUser author = leanCircle.getAVUser("userList", LeanUser.class);

        // The author's integral maps to a level constant. LEVEL_NONE hides the badge, and the
        // other two cases show their own icon.
        switch (LeanUser.getLevel(author.getIntegral())) {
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

        btn_praise_time.setText("已有" + leanCircle.getLikeCount() + "人点赞");
        LeanUser.setIdentityImage(author.getIdentity(),iv_user_identity);

        avUser = leanCircle.getAVUser("userList");

        // Must run after avUser is assigned, because its callback compares each followee's id with
        // avUser's id.
        searchCurrentUserFollow();

        tv_user_name.setText(author.getiName());


        tv_comment_time.setText(DateUtils.getShowTime(leanCircle.getCreatedAt()));
        // The avatar loads only when the author has a headImageUrl file. Otherwise the layout's
        // default image stays.
        if (avUser.getAVFile("headImageUrl")!= null) {
            ImageUtils.setNetImage(this,avUser.getAVFile("headImageUrl").getUrl(),iv_user_avatar);
        }
        // userHead holds image URLs separated by commas. For example, "a,b,c" gives three heads, a
        // value with no comma gives one, and an empty or null value gives none.
        if (!TextUtils.isEmpty(leanCircle.getUserHead())) {
            if (leanCircle.getUserHead().contains(",")) {
                String[] headUrl = leanCircle.getUserHead().split(",");
                for (String userhead : headUrl) {
                    userHeads.add(userhead);
                }
            } else {
                userHeads.add(leanCircle.getUserHead());
            }
        }

        // Index i picks the slot: 0 fills iv_user_a and 9 fills iv_user_j. Index 10 and above
        // match no case and are skipped.
        for (int i = 0; i < userHeads.size(); i++) {
            String head = userHeads.get(i);
            switch (i){
                case 0:
                    ImageUtils.setNetImage(this,head,iv_user_a);
                    break;

                case 1:
                    ImageUtils.setNetImage(this,head,iv_user_b);
                    break;

                case 2:
                    ImageUtils.setNetImage(this,head,iv_user_c);
                    break;

                case 3:
                    ImageUtils.setNetImage(this,head,iv_user_d);
                    break;

                case 4:
                    ImageUtils.setNetImage(this,head,iv_user_e);
                    break;

                case 5:
                    ImageUtils.setNetImage(this,head,iv_user_f);
                    break;

                case 6:
                    ImageUtils.setNetImage(this,head,iv_user_g);
                    break;

                case 7:
                    ImageUtils.setNetImage(this,head,iv_user_h);
                    break;

                case 8:
                    ImageUtils.setNetImage(this,head,iv_user_i);
                    break;

                case 9:
                    ImageUtils.setNetImage(this,head,iv_user_j);
                    break;
            }
        }

            if (leanCircle != null) {
                // circleObjectId is assigned only here. It is the key both for loading comments
                // and for saving new ones.
                circleObjectId = leanCircle.getObjectId();
                getCircleMessageList();
            }

            et_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                LogUtils.i("输入框 beforeTextChanged " +charSequence+ "  "+start +" "+count+"  "+after);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                LogUtils.i("输入框 onTextChanged " + charSequence + "   " + start + "   " + before);
                        // before == 0 means text was only inserted, not replaced or deleted, so
                        // deleting back to an "@" does not reopen the search.
                        if (before == 0){
                            String changed = charSequence.toString();
                            // The test checks the last character of the whole text, not the
                            // insertion point. So "hi @" opens the search, but an "@" typed in the
                            // middle of existing text does not.
                            LogUtils.i("et_comment changed is "+changed);
                            // typing "@" opens the user search to pick someone to mention
                            if (changed.split("")[changed.split("").length-1].equals("@")){
                                openActivity(UserSearchActivity.class);
                            }
                        }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    @Override
    public void onViewClick(View view) {
        Intent intent;

        switch (view.getId()){
            case R.id.iv_user_avatar:
                intent = new Intent(this, PersonalShowActivity.class);
                // Opens the author's profile, identified by object id.
                intent.putExtra("userObjectId", avUser.getObjectId());
                startActivity(intent);
                break;

            case R.id.btn_follow: //关注

                follow();

                break;

            case R.id.btn_send:
                    // Only a field with no characters at all is refused. Text made only of spaces
                    // is still sent.
                    if (TextUtils.isEmpty(et_comment.getText())) {

                        ToastUtils.TextToast(CircleMessageActivity.this, "评论内容不能为空~", Toast.LENGTH_SHORT);

                    } else {

                        sendComment(et_comment.getText().toString());

                    }
                    break;

        }
    }

    @Subscribe
    @Override
    public void onEventReceive(BaseEvent baseEvent) {
        if (baseEvent instanceof CircleReplyEvent) {
            LogUtils.i("回复----"+((CircleReplyEvent) baseEvent).getReplyUser());

            // The reply target is recorded, and the box is set to "@name " with the cursor at the
            // end and the keyboard shown. This replaces any text already typed.
            isReply = true;

            replyUser = ((CircleReplyEvent) baseEvent).getReplyUser();//获取回复的用户信息
            replyMessage = ((CircleReplyEvent)baseEvent).getReplyMessage();

            et_comment.clearFocus();
            et_comment.requestFocus();
            et_comment.setFocusable(true);
            et_comment.setText("@"+replyUser.getiName() + " ");
            et_comment.setSelection(et_comment.getText().length());
            InputUtils.startInput(this,getCurrentFocus(),et_comment);
        }

        if (baseEvent instanceof UserSearchEvent) {
            UserSearchEvent userSearchEvent = (UserSearchEvent) baseEvent;
            String iName = userSearchEvent.getUserName();
            // The picked name and a space go after the current text. For example, "hi @" with the
            // name x becomes "hi @x ".
            et_comment.setText(et_comment.getText().toString() + iName + " ");
            et_comment.setSelection(et_comment.getText().toString().length());
        }
    }


    /*
    发表评论
     */
    private void sendComment(String commentContent) {

        // Without a login the comment is not sent. The login screen opens and the text stays in
        // the box.
        if (!isLogin()) {
               openActivity(LoginActivity.class);
        } else {

            LeanCircleMessage loginUserCircleMessage = new LeanCircleMessage();

            loginUserCircleMessage.setLikeCount(0);
            loginUserCircleMessage.setMessage(commentContent);

            // Links the comment to the current user and to this post through pointers built from
            // their ids.
            loginUserCircleMessage.put("userList", AVObject.createWithoutData("_User", AVUser.getCurrentUser().getObjectId()));

            loginUserCircleMessage.put("circleList", AVObject.createWithoutData("Circle", circleObjectId));

            if (isReply) {
                // For a reply, the stored replyMessage is "@", the target's name, a space and the
                // replied-to text, for example "@x hello".
                loginUserCircleMessage.setReplyMessage("@" + replyUser.getiName() + " " + replyMessage);
            }

            loginUserCircleMessage.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {

                    if (e == null) {
                        LogUtils.i("save the message success!");
                        // the reply notice goes out only for a comment that was stored
                        sendMessageReply(commentContent, AVUser.getCurrentUser().getObjectId(),"3", circleObjectId);
                        // The box and isReply are cleared only on success, so a failed save keeps
                        // the text and reply target for another try.
                        et_comment.setText("");
                        isReply = false;
                        // Reloads the list so that the new comment appears.
                        getCircleMessageList();
                    } else {
                        LogUtils.i("save the message error is " + e.toString());
                    }
                }
            });
        }
    }


    /**
     * 获取评论列表
     */
    private void getCircleMessageList() {
        AVQuery<LeanCircleMessage> query = new AVQuery<>("CircleMessage");
        // NETWORK_ELSE_CACHE returns the cached result when the network request fails.
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.whereEqualTo("circleList", AVObject.createWithoutData("Circle", circleObjectId));
        query.include("userList");
        // Comments are sorted by likes, with newer first among equal likes, and capped at 1000.
        query.addDescendingOrder("likeCount");
        query.addDescendingOrder("createdAt");

        query.limit(1000);

        query.findInBackground(new FindCallback<LeanCircleMessage>() {
            @Override
            public void done(List<LeanCircleMessage> list, AVException e) {

                // On error the shown list stays unchanged. On success it is refilled and a new
                // adapter is attached.
                if (e == null) {

                    LogUtils.i("get the circleMessageList size is "+list.size());
                    circleMessageList.clear();
                    circleMessageList.addAll(list);
                    circleMessageListAdapter = new CircleMessageListAdapter(CircleMessageActivity.this, circleMessageList);
                    rv_circle_message.setAdapter(circleMessageListAdapter);

                }

            }
        });
    }


    /**
     * 关注
     * 取消关注
     */
    private void follow() {
        // Following needs a login. Without one, the login screen opens and nothing else happens.
        if (!isLogin()) {

            startActivity(new Intent(this,LoginActivity.class));

        } else {
            // isFollow picks the action. The flag and the button text change only inside a success
            // callback, so a failed call leaves both as they were.
            if (isFollow) { //取消关注

                AVUser.getCurrentUser().unfollowInBackground(avUser.getObjectId(), new FollowCallback() {
                    @Override
                    public void done(AVObject object, AVException e) {

                        if (e == null) {
                            isFollow = false;
                            btn_follow.setText("关注");
                        }

                    }
                });

            } else {
                AVUser.getCurrentUser().followInBackground(avUser.getObjectId(), new FollowCallback() {
                    @Override
                    public void done(AVObject object, AVException e) {

                        if (e == null) {
                            btn_follow.setText("已关注");
                            isFollow = true;

                        } else {
                            // Any error, including code 137, leaves isFollow and the button
                            // unchanged. Code 137 only adds a log line.
                            if (e.getCode() == 137) {
                                LogUtils.i("Already followed.");
                            }
                        }
                    }
                });
            }
        }

    }
    /*
    查询当前用户是否关注
     */
    private void searchCurrentUserFollow() {
        // Without a login nothing is queried, and the button keeps its layout text.
        if (isLogin()) {

            // Fetches everyone the current user follows, then scans the result for the author's
            // id.
            AVQuery<LeanUser> query = AVUser.followeeQuery(AVUser.getCurrentUser().getObjectId(), LeanUser.class);
            query.findInBackground(new FindCallback<LeanUser>() {

                @Override
                public void done(List<LeanUser> list, AVException e) {

                    if (e == null) {

                        // An empty followee list returns early without touching the button or
                        // isFollow.
                        if (list.size() == 0) return;

                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getObjectId().equals(avUser.getObjectId())) {
                                isFollow = true;

                                btn_follow.setText("已关注");

                                break;
                            }
                        }

                        // The button shows "关注" only when the author was not found among the
                        // followees.
                        if (!isFollow) btn_follow.setText("关注");

                    } else {
                        LogUtils.i("get the videoActivity error is " + e.toString());
                    }
                }

            });
        }
    }
}
