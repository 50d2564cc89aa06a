/*
 * Runs a video detail screen: it stops background music, asks a server to count a play, resolves
 * the page address passed in the intent into a playable stream, and plays it in a GSY player. It
 * also loads the author's level and identity, the video's average rating and play count, the
 * comment list, and the viewer's own rating and collection state from the cloud store. onCreate
 * wires every view and then starts these background loads, and each callback fills its own views,
 * so they can finish in any order. Comments are kept in two parallel lists, one of messages and
 * one of their authors, which the adapter and the reply listener read by the same position. Follow
 * state is checked again on every resume, and commenting, following, collecting and rating all
 * open the login screen when no one is signed in.
 */
package com.nordalin.asmr.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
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
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FollowCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.nordalin.asmr.R;
import com.nordalin.asmr.adapter.VideoMessageListAdapter;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.bean.LeanVideo;
import com.nordalin.asmr.bean.LeanVideoMessage;
import com.nordalin.asmr.common.BaseActivity;
import com.nordalin.asmr.common.Constants;
import com.nordalin.asmr.event.BaseEvent;
import com.nordalin.asmr.event.MusicControlEvent;
import com.nordalin.asmr.event.UserSearchEvent;
import com.nordalin.asmr.event.VideoAddressBean;
import com.nordalin.asmr.fragment.RatingDialogFragment;
import com.nordalin.asmr.utils.AnalyticUtils;
import com.nordalin.asmr.utils.ImageUtils;
import com.nordalin.asmr.utils.InputUtils;
import com.nordalin.asmr.utils.JsonUtils;
import com.nordalin.asmr.utils.LogUtils;
import com.nordalin.asmr.utils.ShareUtils;
import com.nordalin.asmr.utils.ToastUtils;
import com.nordalin.asmr.utils.VideoAddressUtils;
import com.shuyu.gsyvideoplayer.GSYVideoPlayer;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 视频activity
 */

public class VideoActivity extends BaseActivity {

    /**
     * 评论列表recyclerView
     */
    private RecyclerView rv_comments;
    /**
     * 评论数量
     */
    private TextView tv_message_count;
    /**
     * 歌手头像
     */
    private ImageView iv_singer_avatar;
    /**
     * 用户名称
     */
    private TextView tv_singer_name;
    /**
     * 返回
     */
    private ImageView iv_back;
    /**
     * 关注
     */
    private Button btn_follow;
    /**
     * 评论输入框
     */
    private EditText et_comment;
    /**
     * 发送评论
     */
    private Button btn_send;
    /**
     * 是否关注
     */
    private boolean isFollow = false;
    /**
     * 视频评论messageList
     */
    private List<LeanVideoMessage> leanVideoMessageList = new ArrayList<>();
    /**
     * 用户list
     */
    private List<LeanUser> leanUserList = new ArrayList<>();
    /**
     * 视频评论adapter
     */
    private VideoMessageListAdapter videoMessageListAdapter;
    /**
     * 视频对应的objectId
     */
    private String videoObjectId;
    /**
     * 用户对应的objectId
     */
    private String userObjectId;
    /**
     * 视频背景图
     */
    private String videoBackgroundUrl = "";
    /**
     * 视频名称
     */
    private String videoName = "";
    /**
     * 是否播放
     */
    private boolean isPlay = false;
    /**
     * 视频播放
     */
    private StandardGSYVideoPlayer videoPlayer;

    /**
     * Ties screen orientation to the player. It is created in onCreate, enabled only once playback
     * is prepared, switched by the lock button, and has its listener released in onDestroy.
     */
    OrientationUtils orientationUtils;
    /**
     * 分享
     */
    private TextView tv_video_share;
    /**
     * 收藏
     */
    private TextView tv_video_like;
    /**
     * 容器
     */
    private RelativeLayout rl_container;
    /**
     * 评分条
     */
    private MaterialRatingBar rating_video;
    /**
     * 评分
     */
    private TextView tv_rating_score;
    /**
     * 评分图片
     */
    private ImageView iv_rating_status;
    /**
     * 我的评分
     */
    private TextView tv_my_score;
    /**
     * 用户等级
     */
    private ImageView iv_user_level;
    /**
     * 用户认证
     */
    private ImageView iv_user_identity;
    /**
     * 视频播放量
     */
    private TextView tv_play_amount;
    /**
     * 回复监听
     */
    private VideoMessageListAdapter.ReplyListener replyListener;
    /**
     * 是否回复消息
     */
    private boolean isReply;
    /**
     * 被回复的user
     */
    private LeanUser leanUser;
    /**
     * 回复消息
     */
    private String replyMessage;
    /**
     * 视频播放地址
     */
    private String videoUrl = "http://my.tv.sohu.com/us/306132492/86500641.shtml";

    /**
     * Builds the screen in one pass: views first, then player setup and listeners, then intent
     * extras, then the background queries that fill the views. The reply listener must exist
     * before the adapter is built, because the adapter receives it at creation. videoObjectId must
     * be read from the intent before any query that uses it.
     */
    @Override
    public void onCreate() {
        // The layout has to be set before the findViewById calls below, or every lookup returns
        // null.
        setContentView(R.layout.activity_video);

        //关闭音乐播放
        EventBus.getDefault().post(new MusicControlEvent(0));

        //增加播放量  由服务端完成
        OkHttpUtils.get().url("https://www.video-app.example/api/videoPlayAmount/" + getIntent().getStringExtra("videoObjectId")).build().execute(new StringCallback() {
            // A failed play-count request is ignored. The count on screen comes from a separate
            // fetch of the video record further down.
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                // Only logs; the response body is not read.
                LogUtils.i("add video play +1");
            }
        });

        //初始化控件
        rv_comments = (RecyclerView) findViewById(R.id.rv_comments);
        tv_message_count = (TextView) findViewById(R.id.tv_message_count);
        iv_singer_avatar = (ImageView) findViewById(R.id.iv_singer_avatar);
        tv_singer_name = (TextView) findViewById(R.id.tv_singer_name);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        btn_follow = (Button) findViewById(R.id.btn_follow);
        et_comment = (EditText) findViewById(R.id.et_comment);
        tv_my_score = (TextView) findViewById(R.id.tv_my_score);
        btn_send = (Button) findViewById(R.id.btn_send);
        rl_container = (RelativeLayout) findViewById(R.id.rl_container);
        tv_video_share = (TextView) findViewById(R.id.tv_video_share);
        tv_video_like = (TextView) findViewById(R.id.tv_video_like);
        tv_play_amount = (TextView) findViewById(R.id.tv_play_amount);
        iv_user_level = (ImageView) findViewById(R.id.iv_user_level);
        // Tapping the level badge opens the payment screen through onViewClick.
        iv_user_level.setOnClickListener(this);
        rating_video = (MaterialRatingBar) findViewById(R.id.rating_video);
        tv_rating_score = (TextView) findViewById(R.id.tv_rating_score);
        iv_rating_status = (ImageView) findViewById(R.id.iv_rating_status);
        iv_user_identity = (ImageView) findViewById(R.id.iv_user_identity);
        videoPlayer = (StandardGSYVideoPlayer) findViewById(R.id.rl_wv_content);

        iv_rating_status.setOnClickListener(this);

        //关闭自动旋转
        videoPlayer.setRotateViewAuto(false);
        // Rotation is handled by the orientation helper, not by the player's own auto-rotate and
        // landscape lock.
        videoPlayer.setLockLand(false);
        videoPlayer.setShowFullAnimation(false);
        // Full-screen mode shows the player's lock button, and the lock listener below uses it to
        // enable or disable orientation changes.
        videoPlayer.setNeedLockFull(true);
        // The player's back button is made visible and routed to onBackPressed, so it leaves full
        // screen before it leaves the screen.
        videoPlayer.getBackButton().setVisibility(View.VISIBLE);
        //自动旋转工具
        orientationUtils = new OrientationUtils(this, videoPlayer);
        //设置取消检测系统旋转
        videoPlayer.getFullscreenButton().setOnClickListener(view -> {
            // A view holds only one click listener, so the listener set a few lines below replaces
            // this one.
            orientationUtils.resolveByClick();
        });
        videoPlayer.getBackButton().setOnClickListener(view -> {
            onBackPressed();
        });

        //设置旋转
        videoPlayer.getFullscreenButton().setOnClickListener(v -> {
            // This listener is the one that takes effect. A tap first switches orientation through
            // the helper and then opens the player's full-screen window.
            orientationUtils.resolveByClick();
            videoPlayer.startWindowFullscreen(VideoActivity.this, true, true);
        });

        //设置全屏播放回调
        videoPlayer.setStandardVideoAllCallBack(new SampleListener() {
            @Override
            public void onPrepared(String url, Object... objects) {
                super.onPrepared(url, objects);
                //开始播放了才能旋转和全屏
                orientationUtils.setEnable(true);
                // Orientation stays disabled until the stream is prepared, so rotating the device
                // before playback starts changes nothing. isPlay records that playback has begun.
                isPlay = true;
            }

            @Override
            public void onAutoComplete(String url, Object... objects) {
                super.onAutoComplete(url, objects);
            }

            @Override
            public void onClickStartError(String url, Object... objects) {
                super.onClickStartError(url, objects);
            }

            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                // Leaving full screen returns the screen to portrait through the helper.
                super.onQuitFullscreen(url, objects);
                if (orientationUtils != null) {
                    orientationUtils.backToProtVideo();
                }
            }
        });

        //锁屏点击回调
        videoPlayer.setLockClickListener((view, lock) -> {
            // While the screen is locked (lock is true), the helper is disabled so device rotation
            // no longer changes orientation. Unlocking enables it again.
            if (orientationUtils != null) {
                orientationUtils.setEnable(!lock);
            }
        });

        // Each of these views sends clicks to onViewClick, which tells them apart by view id.
        tv_video_like.setOnClickListener(this);
        tv_video_share.setOnClickListener(this);
        rl_container.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        btn_follow.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_singer_avatar.setOnClickListener(this);
        iv_user_identity.setOnClickListener(this);

        //设置回复监听
        replyListener = new VideoMessageListAdapter.ReplyListener() {
            // The adapter calls this when a comment's reply action is tapped. position indexes
            // both leanUserList and the adapter's message list.
            @Override
            public void replyClick(int position, String replyMessageContent, LeanUser user) {
                LogUtils.i("get the reply position is " + position);
                //获取焦点
                isReply = true;
                // The reply target and quoted text are kept until sendComment runs. isReply stays
                // true until a comment is saved successfully.
                leanUser = user;
                replyMessage = replyMessageContent;
                // Focus is cleared and then requested again so the input is the current focus when
                // startInput receives it below.
                et_comment.clearFocus();
                et_comment.requestFocus();
                et_comment.setFocusable(true);
                // Fills the input with @, the name of the user at the same position, and a space.
                // For example, a name Ann gives "@Ann ". The text watcher also sees this text, but
                // it does not open the search because the text ends in a space, not @.
                et_comment.setText("@" + leanUserList.get(position).getString("iName") + " ");
                // Moves the cursor after the inserted text so typing continues the reply.
                et_comment.setSelection(et_comment.getText().length());

                InputUtils.startInput(VideoActivity.this, getCurrentFocus(), et_comment);
            }
        };

        //获取传递过来的videoUrl
        videoUrl = getIntent().getStringExtra("videoUrl");
        // Logs the resolver address that getVideoUrl will request.
        LogUtils.i("得到视频真实地址为------>" + VideoAddressUtils.getVideoParams(videoUrl));
        //开始播放视频
        videoPlayer.startPlayLogic();
        // startPlayLogic just above runs before any stream address has been set. getVideoUrl
        // resolves the page address in the background, and setVideoPlayUrl starts playback again
        // once an address is found. An empty or missing videoUrl skips resolving.
        getVideoUrl(videoUrl);

        //获取数据
        String userName = getIntent().getStringExtra("userName");
        String userImageUrl = getIntent().getStringExtra("userImageUrl");
        // videoObjectId and userObjectId drive every query below, and a missing extra leaves them
        // null.
        videoObjectId = getIntent().getStringExtra("videoObjectId");
        userObjectId = getIntent().getStringExtra("userObjectId");
        // The background image and the name are used only when sharing.
        videoBackgroundUrl = getIntent().getStringExtra("videoBackgroundUrl");
        videoName = getIntent().getStringExtra("videoName");

        //获取点击用户信息 决定显示用户等级
        try {
            // Creates a reference from the author's id and fetches its fields in the background,
            // to read the author's integral and identity.
            LeanUser author = AVObject.createWithoutData(LeanUser.class, userObjectId);
            author.fetchInBackground(new GetCallback<AVObject>() {
                @Override
                public void done(AVObject avObject, AVException e) {
                    if (e == null) {
                        LogUtils.i("视频获取用户----->" + avObject.getInt("integral"));
                        // The integral is mapped to a level. LEVEL_NONE hides the badge, the two
                        // other listed levels show their icons, and any other level leaves the
                        // badge as it was.
                        int integral = avObject.getInt("integral");
                        switch (LeanUser.getLevel(integral)) {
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
                            default:
                                break;
                        }
                        //设置identity
                        LeanUser.setIdentityImage(avObject.getInt("identity"), iv_user_identity);
                    }
                }
            });

        } catch (AVException e) {
            // createWithoutData declares AVException. If it is thrown, the trace is printed and
            // the badges stay unset.
            e.printStackTrace();
        }

        //查询评分
        AVQuery<LeanVideo> avQuery = new AVQuery<>("Video");
        // Loads the video record by id to show its stored score. Only the whole scores 1 to 5
        // choose a face image; any other value keeps the image from the layout.
        avQuery.getInBackground(videoObjectId, new GetCallback<LeanVideo>() {
            @Override
            public void done(LeanVideo avObject, AVException e) {
                if (e == null) {
                    rating_video.setRating(avObject.getScore());
                    //设置图片
                    switch (avObject.getScore()) {
                        case 1:
                            iv_rating_status.setImageResource(R.mipmap.normal_a);
                            break;
                        case 2:
                            iv_rating_status.setImageResource(R.mipmap.normal_b);
                            break;
                        case 3:
                            iv_rating_status.setImageResource(R.mipmap.normal_c);
                            break;
                        case 4:
                            iv_rating_status.setImageResource(R.mipmap.normal_d);
                            break;
                        case 5:
                            iv_rating_status.setImageResource(R.mipmap.normal_e);
                            break;
                        default:
                            break;
                    }
                    // The label comes from getScoreContent; a score of 4, for example, shows the
                    // fourth label. A score outside 1 to 5 shows the prefix with nothing after it.
                    tv_rating_score.setText("舒适度=" + getScoreContent(avObject.getScore()));
                }
            }
        });


        //设置用户头像与名称
        ImageUtils.setNetImage(VideoActivity.this, userImageUrl, iv_singer_avatar);
        // The name comes straight from the intent and is not refreshed from the fetched user.
        tv_singer_name.setText(userName);
        //设置评论列表layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        rv_comments.setLayoutManager(layoutManager);
        // Item animations are off, so refreshes through notifyDataSetChanged redraw the list
        // without animating.
        rv_comments.setItemAnimator(null);
        //评论加载前（或加载失败时）先用空列表，发送的评论也有adapter可加
        videoMessageListAdapter = new VideoMessageListAdapter(this, leanVideoMessageList, leanUserList);
        // The adapter passes row positions to replyListener. The adapter built later in
        // getCommentList is given the same listener.
        videoMessageListAdapter.setReply(replyListener);
        rv_comments.setAdapter(videoMessageListAdapter);

        //获取评论列表
        getCommentList();
        //设置收藏搜索
        searchVideoCollection(videoObjectId);

        // Fetches the video a second time to read its play count. This runs at the same time as
        // the increment request at the top, so the number shown may not yet include this play.
        try {
            LeanVideo video = AVObject.createWithoutData(LeanVideo.class, videoObjectId);
            video.fetchInBackground(new GetCallback<AVObject>() {
                @Override
                public void done(AVObject avObject, AVException e) {
                    if (e == null) {
                        tv_play_amount.setText("播放量：" + avObject.getInt(LeanVideo.PLAY_AMOUNT));
                    }
                }
            });
        } catch (AVException e) {
            e.printStackTrace();
        }

        // Watches the comment input and opens the user search screen when @ is typed at the end.
        et_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtils.i("输入框 beforeTextChanged " + s + "  " + start + " " + count + "  " + after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtils.i("输入框 onTextChanged " + s + "   " + start + "   " + before);
                // before is 0 only when no existing characters were replaced, so deleting or
                // replacing text never opens the search.
                if (before == 0) {
                    String changed = s.toString();
                    LogUtils.i("et_comment changed is " + changed);
                    //输入@时打开用户搜索
                    if (changed.split("")[changed.split("").length - 1].equals("@")) {
                        // Reached when the last character of the whole text is @, because
                        // split("") yields one string per character. Typing @ after "hi" gives h,
                        // i, @ and opens UserSearchActivity. An @ inserted in the middle of the
                        // text does not count. The chosen name comes back through onEventReceive.
                        openActivity(UserSearchActivity.class);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // On every touch event this listener updates the face image from the bar's current rating,
        // and lifting the finger submits the score.
        rating_video.setOnTouchListener((View v, MotionEvent event) -> {
            //获取当前拖动分数
            int rating = (int) rating_video.getRating();

            //设置图片
            switch (rating) {
                // The rating is cut to an int before matching, so 3.5 shows the image for 3. A 0
                // matches no case and keeps the current image.
                case 1:
                    iv_rating_status.setImageResource(R.mipmap.normal_a);
                    break;
                case 2:
                    iv_rating_status.setImageResource(R.mipmap.normal_b);
                    break;
                case 3:
                    iv_rating_status.setImageResource(R.mipmap.normal_c);
                    break;
                case 4:
                    iv_rating_status.setImageResource(R.mipmap.normal_d);
                    break;
                case 5:
                    iv_rating_status.setImageResource(R.mipmap.normal_e);
                    break;
                default:
                    break;
            }

            // The value read at the top of this listener is the one from before this event. So on
            // ACTION_UP the score is read inside post, after the bar has handled the lift. Nothing
            // is sent while isRating is true.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                //提交服务器 正式评分
                if (!isRating)
                    // 等评分条自己处理完抬起后再读分数
                    rating_video.post(() -> ratingVideo(videoObjectId, rating_video.getRating()));
            }

            if (event.getAction() == MotionEvent.ACTION_MOVE) {
            }
            // Returning false leaves the event unconsumed, so the rating bar itself still follows
            // the finger.
            return false;
        });

        //查询自己的评分
        getMyScore(videoObjectId);

    }

    /**
     * Maps a score from 1 to 5 to its comfort label; any other value gives an empty string.
     */
    private String getScoreContent(int score) {
        switch (score) {
            case 1:
                return "不适";
            case 2:
                return "无感";
            case 3:
                return "温和";
            case 4:
                return "舒适";
            case 5:
                return "高潮";
            default:
                return "";
        }
    }

    @Override
    public void onViewClick(View v) {
        // Handles clicks from the views registered in onCreate, chosen by view id.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_user_level:
                openActivity(PayActivity.class);
                break;
            case R.id.btn_follow:
                follow();
                break;
            case R.id.btn_send:
                // The keyboard is closed before the input is checked, so even an empty send hides
                // it.
                InputUtils.closeInput(this, getCurrentFocus());
                //发送评论
                if (TextUtils.isEmpty(et_comment.getText().toString())) {
                    // Empty input is rejected with a toast. Text made only of spaces is not empty
                    // to TextUtils.isEmpty, so it passes and is sent.
                    showToast("评论内容不能为空");
                    break;
                }

                String comment = et_comment.getText().toString();

                sendComment(comment);
                break;
            case R.id.iv_rating_status:
                RatingDialogFragment dialogFragment = new RatingDialogFragment();
                // The tag is only the name the fragment manager uses to find this dialog.
                dialogFragment.show(getFragmentManager(), "PasswordDialogFragment");
                break;
            case R.id.rl_container:
            case R.id.rl_wv_content:
                // Taps on the container hide the keyboard.
                InputUtils.closeInput(this, getCurrentFocus());
                break;
            case R.id.iv_singer_avatar:
                Intent userInfoIntent = new Intent(this, PersonalShowActivity.class);
                // Opens the author's profile, using the author id taken from the intent.
                userInfoIntent.putExtra("userObjectId", userObjectId);
                startActivity(userInfoIntent);
                break;
            // Shares the video name with the author name currently shown, plus the background
            // image and video id. The current user's id is passed only when signed in; otherwise
            // an empty string is passed.
            case R.id.tv_video_share:
                //分享
                ShareUtils.showShare(this, videoName + "  作者:" + tv_singer_name.getText().toString(), videoBackgroundUrl, videoObjectId, "video", isLogin() ? AVUser.getCurrentUser().getObjectId() : "", "");
                break;
            case R.id.tv_video_like:
                likeVideo();
                break;
            default:
                break;
        }
    }

    /**
     * 发送评论
     *
     * @param comment
     */
    private void sendComment(String comment) {
        // With no signed-in user, nothing is saved and the login screen opens, while the typed
        // text stays in the input.
        if (!isLogin()) {
            openActivity(LoginActivity.class);
        } else {
            //发送评论操作
            final LeanVideoMessage message = new LeanVideoMessage();
            // A new comment starts with zero likes and points to the current user and this video
            // by reference. These are the same fields getCommentList filters on and includes.
            message.setLikeCount(0);
            message.setMessage(comment);
            message.put("userList", AVObject.createWithoutData("_User", AVUser.getCurrentUser().getObjectId()));
            message.put("videoList", AVObject.createWithoutData("Video", videoObjectId));
            // When a reply is pending, the quoted text is stored after @ and the replied user's
            // name. For example, replying to Ann's "nice" stores "@Ann nice".
            if (isReply) {
                //添加了reply message
                message.setReplyMessage("@" + leanUser.getiName() + " " + replyMessage);
            }

            message.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        LogUtils.i("save the message success!");
                        // After a successful save, the comment text, the sender's id and the video
                        // id are passed to sendMessageReply.
                        sendMessageReply(comment, AVUser.getCurrentUser().getObjectId(), "2", videoObjectId);
                        // The new message and the current user are both inserted at index 0, so a
                        // row's position still points to the same entry in both lists.
                        leanVideoMessageList.add(0,message);
                        leanUserList.add(0, AVUser.getCurrentUser(LeanUser.class));
                        videoMessageListAdapter.notifyDataSetChanged();
                        // The count is taken from the list after the insert. For example, 3 loaded
                        // comments plus this one shows 4.
                        tv_message_count.setText("留言：  " + leanVideoMessageList.size());
                        et_comment.setText("");
                        // isReply is reset only on success, so a failed save keeps the reply
                        // target for another try.
                        isReply = false;
                    } else {
                        // A failed save is only logged; the input text and the reply state stay as
                        // they were.
                        LogUtils.i("save the message error is " + e.toString());
                    }
                }
            });
        }
    }

    /**
     * 接收数据
     *
     * @param baseEvents
     */
    @Subscribe
    @Override
    public void onEventReceive(BaseEvent baseEvents) {
        // A UserSearchEvent carries the name picked in the user search screen. It is appended to
        // the current input with a trailing space, so "hi @" followed by the pick Ann becomes "hi
        // @Ann ".
        if (baseEvents instanceof UserSearchEvent) {
            UserSearchEvent searchEvent = (UserSearchEvent) baseEvents;
            //添加输入框
            String iName = searchEvent.getUserName();
            et_comment.setText(et_comment.getText().toString() + iName + " ");
            // Moves the cursor to the end so typing continues after the inserted name.
            et_comment.setSelection(et_comment.getText().toString().length());
        }
    }

    @Override
    public void onBackPressed() {
        // Portrait is restored first, before the full-screen check below.
        if (orientationUtils != null) {
            orientationUtils.backToProtVideo();
        }
        // If backFromWindowFull does not report leaving a full-screen window, the player is
        // cleared, paused, detached from its callbacks and every video is released before the
        // activity finishes. Otherwise Back only leaves full screen.
        if (!StandardGSYVideoPlayer.backFromWindowFull(this)) {
            videoPlayer.setUp("", false, "");
            videoPlayer.onVideoPause();
            videoPlayer.setStandardVideoAllCallBack(null);
            GSYVideoPlayer.releaseAllVideos();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs without a null check, so orientationUtils must have been created in onCreate. The
        // player teardown repeats the one in onBackPressed, which covers exits that do not go
        // through Back.
        orientationUtils.releaseListener();
        if (videoPlayer != null) {
            videoPlayer.setUp("", false, "");
            videoPlayer.onVideoPause();
            videoPlayer.setStandardVideoAllCallBack(null);
            GSYVideoPlayer.releaseAllVideos();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here stops playback when the screen goes to the background; onResume does not
        // restart it.
        videoPlayer.onVideoPause();

    }

    /**
     * 获取评论列表
     */
    private void getCommentList() {
        // Queries the comments of this video from the VideoMessage class. If the network request
        // fails, cached results are used instead.
        AVQuery<LeanVideoMessage> query = new AVQuery<>("VideoMessage");
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.whereEqualTo("videoList", AVObject.createWithoutData("Video", videoObjectId));

        // include embeds the referenced user objects in the result, so getAVUser below returns
        // users with their fields filled rather than bare references.
        query.include("userList");
        //查询语句
        query.addDescendingOrder("likeCount");
        query.addDescendingOrder("createdAt");

        //搜索结果
        query.findInBackground(new FindCallback<LeanVideoMessage>() {
            @Override
            public void done(List<LeanVideoMessage> list, AVException e) {
                if (e == null) {
                    // An empty result keeps the current list object and shows the no-comments
                    // text.
                    if (list.size() == 0) {
                        tv_message_count.setText("当前还没有留言呦～");
                    } else {
                        // A non-empty result replaces the message list with the query's list. The
                        // author of each message is then appended to leanUserList in the same
                        // result order.
                        leanVideoMessageList = list;
                        tv_message_count.setText("留言：  " + list.size());
                    }
                    for (LeanVideoMessage message : list) {
                        LeanUser avLeanUser = message.getAVUser("userList");
                        leanUserList.add(avLeanUser);
                    }

                    // A new adapter is built over the current lists and given the reply listener
                    // again. It then replaces the adapter set in onCreate.
                    videoMessageListAdapter = new VideoMessageListAdapter(VideoActivity.this, leanVideoMessageList, leanUserList);

                    videoMessageListAdapter.setReply(replyListener);

                    rv_comments.setAdapter(videoMessageListAdapter);

                } else {
                    // A query error shows a network-unavailable toast and leaves the adapter from
                    // onCreate in place.
                    ToastUtils.TextToast(VideoActivity.this, getString(R.string.network_is_unavailable), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * 关注
     */
    private void follow() {
        // Acts on isFollow: when it is true the author is unfollowed, otherwise followed. isFollow
        // and the button text change only after the server reports success.
        if (!isLogin()) {
            //未登录
            openActivity(LoginActivity.class);
        } else {
            if (isFollow) {
                //取消关注
                AVUser.getCurrentUser().unfollowInBackground(userObjectId, new FollowCallback() {
                    @Override
                    public void done(AVObject object, AVException e) {
                        if (e == null) {
                            isFollow = false;
                            btn_follow.setText("关注");
                            showToast("取消关注成功！");
                        }
                    }
                });
            } else {
                //关注
                AVUser.getCurrentUser().followInBackground(userObjectId, new FollowCallback() {
                    @Override
                    public void done(AVObject object, AVException e) {
                        if (e == null) {
                            btn_follow.setText("已关注");
                            isFollow = true;
                            showToast("关注成功！");

                        } else if (e.getCode() == 137) {
                            // Error code 137 is only logged. isFollow stays false and the button
                            // is left unchanged.
                            LogUtils.i("Already followed.");
                        }
                    }
                });
            }
        }
    }

    /**
     * 查询是否关注
     */
    private void searchFollow() {
        // Loads every user the signed-in user follows and marks the author as followed if the
        // author's id is in that list. If the author is not found, or the query fails, isFollow
        // and the button keep their current values.
        if (isLogin()) {
            //已经登录了
            AVQuery<LeanUser> followeeQuery = AVUser.followeeQuery(AVUser.getCurrentUser().getObjectId(), LeanUser.class);

            //搜索结果
            followeeQuery.findInBackground(new FindCallback<LeanUser>() {
                @Override
                public void done(List<LeanUser> avObjects, AVException avException) {
                    if (avException == null) {
                        if (avObjects.size() == 0) {
                        } else {
                            // Stops at the first matching id; an empty list skips the loop.
                            for (int i = 0; i < avObjects.size(); i++) {
                                if (avObjects.get(i).getObjectId().equals(userObjectId)) {
                                    isFollow = true;
                                    btn_follow.setText("已关注");
                                    return;
                                }
                            }
                        }
                    } else {
                        LogUtils.i("get the videoActivity error is " + avException.toString());
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so coming back from another screen, such as login, checks the
        // follow state again.
        super.onResume();
        //查询是否关注
        searchFollow();
    }

    /**
     * 收藏
     *
     */
    private void likeVideo() {
        if (!isLogin()) {
            openActivity(LoginActivity.class);
        } else {
            // The current user and a reference to this video are captured for use in the callbacks
            // below.
            final LeanUser user = AVUser.getCurrentUser(LeanUser.class);
            final AVObject leanVideo = AVObject.createWithoutData("Video", videoObjectId);

            // The video reference is saved first, and the relation update runs in the callback
            // once that save finishes.
            AVObject.saveAllInBackground(Arrays.asList(leanVideo), new SaveCallback() {
                @Override
                public void done(AVException e) {
                    // Adds the video to the user's videoCollection relation and saves the user.
                    // Only a successful save changes the label.
                    AVRelation<AVObject> relation = user.getRelation("videoCollection");
                    relation.add(leanVideo);
                    user.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                tv_video_like.setText("已收藏");
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 查询是否video收藏
     *
     * @param videoId
     */
    private void searchVideoCollection(String videoId) {
        //未登录时没有收藏可查
        if (AVUser.getCurrentUser() == null) {
            return;
        }
        // Queries the signed-in user's videoCollection relation for this single video id; any
        // match means the video is already collected.
        AVRelation<LeanVideo> relation = AVUser.getCurrentUser(LeanUser.class).getRelation("videoCollection");
        AVQuery<LeanVideo> query = relation.getQuery();
        query.whereEqualTo("objectId", videoId);
        query.findInBackground(new FindCallback<LeanVideo>() {
            @Override
            public void done(List<LeanVideo> list, AVException e) {
                if (e == null) {
                    // A match marks the video as collected and makes the label unclickable. No
                    // match makes it clickable again with the collect text.
                    if (list.size() != 0) {
                        tv_video_like.setText("已收藏");
                        tv_video_like.setClickable(false);
                    } else {
                        tv_video_like.setClickable(true);
                        tv_video_like.setText("收藏");
                    }
                } else {
                    LogUtils.i("get the music buy list error is " + e.toString());
                }
            }
        });
    }

    /**
     * Checked when the finger lifts from the rating bar; a score is submitted only while this is
     * false.
     */
    boolean isRating = false;

    /**
     * 视频打分
     */
    private void ratingVideo(final String videoId, float score) {


        // With no signed-in user, nothing is sent and the login screen opens; the bar keeps the
        // dragged value.
        if (!isLogin()) {
            openActivity(LoginActivity.class);
        } else {
            // The stored evaluation count is read here only for logging. The success branch below
            // raises it.
            int times = AnalyticUtils.getTimes(Constants.SP_EVALUATE_DAY, Constants.SP_EVALUATE_TIME);
            LogUtils.i("成功评测次数为---" + times);
            LogUtils.i("视频打分=====>" + score);
            Map<String, String> map = new HashMap<>();
            map.put("userId", AVUser.getCurrentUser().getObjectId());
            map.put("videoId", videoId);
            // The score is cut to an int before sending, so 3.5 is sent as 3.
            map.put("score", String.valueOf((int) score));
            //调用服务器接口

            OkHttpUtils.get().url("https://video-app-cloud.example/leancloud/averagScoreVideo.php").params(map).build().execute(new StringCallback() {
                // A failed request is ignored: no toast is shown and the bar keeps the new rating.
                @Override
                public void onError(Call call, Exception e, int id) {

                }

                @Override
                public void onResponse(String response, int id) {
                    LogUtils.i("给视频打分----" + response);
                    // The server's plain-text reply decides the outcome. A reply of 2 is treated
                    // as already rated; any other body, including an empty one, is handled as
                    // success.
                    switch (response) {
                        case "2":
                            ToastUtils.TextToast(VideoActivity.this, "已经评过分~", Toast.LENGTH_SHORT);
                            break;
                        default:
                            //添加评测次数
                            AnalyticUtils.addTimes(Constants.SP_EVALUATE_DAY, Constants.SP_EVALUATE_TIME);
                            // On success the evaluation counter is raised, the bar's current
                            // rating is shown as the user's score, and 4 points are added through
                            // addIntegral.
                            ToastUtils.TextToast(VideoActivity.this, "打分成功~", Toast.LENGTH_SHORT);
                            //修改我的打分
                            tv_my_score.setText("我评分:" + (int) rating_video.getRating());
                            tv_my_score.setVisibility(View.VISIBLE);
                            //增加积分
                            addIntegral(4);
                            break;
                    }
                }
            });
        }
    }

    /**
     * 增加积分
     *
     * @param integral
     */
    private static void addIntegral(int integral) {
        // Static, so it reads no activity state. It sends the points and the current user's id as
        // query parameters and only logs the reply. It needs a signed-in user, because
        // getCurrentUser is dereferenced.
        Map<String, String> map = new HashMap<>();
        map.put("integral", String.valueOf(integral));
        map.put("userId", AVUser.getCurrentUser().getObjectId());
        OkHttpUtils.get().url("https://www.video-app.example/api/integral").params(map).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.i("评测获取积分返回数据---->" + response);
            }
        });
    }

    /**
     * 获取我的评分
     */
    private void getMyScore(String videoObjectId) {
        // With no signed-in user nothing is queried, and tv_my_score keeps the state set by the
        // layout.
        if (AVUser.getCurrentUser() == null) {

        } else {
            // Looks up this user's rows in ScoreVideo for this video.
            AVQuery<AVObject> avObjectAVQuery = new AVQuery<>("ScoreVideo");
            avObjectAVQuery.whereEqualTo("videoId", videoObjectId);
            avObjectAVQuery.whereEqualTo("userId", AVUser.getCurrentUser().getObjectId());
            avObjectAVQuery.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> list, AVException e) {
                    if (e == null) {
                        LogUtils.i("get the search result is " + list.size());
                        // With no row the label is hidden but keeps its space. Otherwise the first
                        // row's score is shown.
                        if (list.size() == 0) {
                            //不显示
                            tv_my_score.setVisibility(View.INVISIBLE);
                        } else {
                            int score = list.get(0).getInt("score");
                            tv_my_score.setText("我评分:" + score);
                        }
                    } else {
                        LogUtils.i("查询我的评分失败log---->" + e.toString());
                    }
                }
            });
        }
    }

    /**
     * Asks the resolver for the stream files behind a page address and picks one according to the
     * site id. An empty address, or a failed request, changes nothing.
     */
    private void getVideoUrl(String videoUrl) {
        if (!TextUtils.isEmpty(videoUrl)) {
            OkHttpUtils.get().url(VideoAddressUtils.getVideoParams((videoUrl))).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {

                }

                @Override
                public void onResponse(String response, int id) {
                    LogUtils.i("视频解析地址返回数据-------" + response);
                    String videoRealUrl = "";
                    // The JSON reply is mapped onto VideoAddressBean. A non-empty error field
                    // shows a parse-error toast and leaves the player as it was.
                    VideoAddressBean videoAddressBean = JsonUtils.jsonToBean(response, VideoAddressBean.class);
                    if (!TextUtils.isEmpty(videoAddressBean.getError())) {
                        ToastUtils.TextToast(VideoActivity.this, "视频解析错误", Toast.LENGTH_SHORT);
                    } else {
                        // Each site id has its own rule for choosing a file, and the address is
                        // taken from the first segment's furl. For an id not listed, the address
                        // stays empty and setVideoPlayUrl does nothing.
                        switch (videoAddressBean.getSiteID()) {
                            case 8:
                            case 17:
                                // Takes the last file in the list; with three files, for example,
                                // the one at index 2.
                                videoRealUrl = videoAddressBean.getFiles().get(videoAddressBean.getFiles().size() - 1).getSeg().get(0).getFurl();
                                break;
                            case 4:
                            case 23:
                                //只保留只有一段的文件
                                List<VideoAddressBean.FilesBean> tudouList = new ArrayList<>();
                                for (VideoAddressBean.FilesBean filesBean : videoAddressBean.getFiles()) {
                                    if (filesBean.getSeg().size() == 1) {
                                        tudouList.add(filesBean);
                                    }
                                }
                                if (tudouList.size() != 0) {
                                }
                                break;
                            case 36:
                                //有第三个文件时取第三个，否则取第一个
                                if (videoAddressBean.getFiles().size() > 2) {
                                    // With more than two files the one at index 2 is used, so four
                                    // files also give index 2. With one or two files the first is
                                    // used.
                                    videoRealUrl = videoAddressBean.getFiles().get(2).getSeg().get(0).getFurl();
                                } else {
                                    videoRealUrl = videoAddressBean.getFiles().get(0).getSeg().get(0).getFurl();
                                }
                                break;
                            case 2:
                            case 35:
                                //只保留只有一段的文件
                                List<VideoAddressBean.FilesBean> filesBeanList = new ArrayList<>();
                                // Only files with exactly one segment are kept, and the last of
                                // them is chosen. For example, files with 2, 1 and 1 segments keep
                                // the second and third, and the third is picked. If no file has
                                // exactly one segment, the address stays empty.
                                for (VideoAddressBean.FilesBean filesBean : videoAddressBean.getFiles()) {
                                    if (filesBean.getSeg().size() == 1) {
                                        filesBeanList.add(filesBean);
                                    }
                                }
                                if (filesBeanList.size() != 0) {
                                    //取出数组最后一个值
                                    videoRealUrl = filesBeanList.get(filesBeanList.size() - 1).getSeg().get(0).getFurl();
                                }
                                break;
                            default:
                                break;
                        }
                        // Called for every reply without an error field, even when no address was
                        // chosen.
                        setVideoPlayUrl(videoRealUrl);
                    }
                }
            });

        }
    }

    /**
     * An empty address is ignored. Otherwise the player is given the stream address and playback
     * starts again from it.
     */
    private void setVideoPlayUrl(String videoRealUrl) {
        if (!TextUtils.isEmpty(videoRealUrl)) {
            //设置播放路径
            videoPlayer.setUp(videoRealUrl, false, "");
            videoPlayer.startPlayLogic();
        }
    }
}
