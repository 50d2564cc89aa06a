package com.nordalin.asmr.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.feedback.FeedbackAgent;
import com.bumptech.glide.Glide;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.AboutActivity;
import com.nordalin.asmr.activity.DownLoadActivity;
import com.nordalin.asmr.activity.LoginActivity;
import com.nordalin.asmr.activity.MyLikeActivity;
import com.nordalin.asmr.activity.MyMessageActivity;
import com.nordalin.asmr.activity.PayActivity;
import com.nordalin.asmr.activity.PersonalShowActivity;
import com.nordalin.asmr.activity.TimerSelectActivity;
import com.nordalin.asmr.activity.UserInfoActivity;
import com.nordalin.asmr.bean.LeanReply;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.common.BaseFragment;
import com.nordalin.asmr.common.MyApplication;
import com.nordalin.asmr.event.BaseEvent;
import com.nordalin.asmr.event.ChangeInfoEvent;
import com.nordalin.asmr.event.LoginEvent;
import com.nordalin.asmr.event.MeFragmentReceiveTimerEvent;
import com.nordalin.asmr.event.MessageCountEvent;
import com.nordalin.asmr.utils.AnalyticUtils;
import com.nordalin.asmr.utils.DataCleanManager;
import com.nordalin.asmr.utils.DateUtils;
import com.nordalin.asmr.utils.DialogUtils;
import com.nordalin.asmr.utils.ImageUtils;
import com.nordalin.asmr.utils.LogUtils;
import com.nordalin.asmr.utils.SharePreferenceUtils;
import com.nordalin.asmr.utils.ToastUtils;
import com.tencent.bugly.beta.Beta;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 个人中心碎片
 */
public class MeFragment extends BaseFragment {

    /**
     * Profile tab. It shows the logged-in user's name, points, level, avatar and background, the
     * unread-reply badge and the daily sign-in state, and opens the related screens. When logged
     * out, the views fall back to local defaults.
     */
    private RelativeLayout rl_login;
    private ImageView iv_head;
    private TextView tv_user_name, tv_integral;
    private ImageView iv_background;
    private RelativeLayout rl_feed;
    private RelativeLayout rl_clean_cache;
    private TextView tv_cache;
    private RelativeLayout rl_about;
    private RelativeLayout rl_download;
    private RelativeLayout rl_timer;
    private TextView tv_count_time;
    private RelativeLayout rl_my_like;
    private RelativeLayout rl_version_update;
    private RelativeLayout rl_my_message;
    private TextView tv_message_count;
    private RelativeLayout rl_collect_money;
    private TextView tv_edit, tv_logout;
    private ImageView iv_user_level, iv_user_identity;
    private Button btn_sign;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_me;
    }

    @Override
    protected void initViewsAndEvents(View rootView) {
        rl_login = (RelativeLayout) rootView.findViewById(R.id.rl_login);
        iv_head = (ImageView) rootView.findViewById(R.id.iv_head);
        tv_user_name = (TextView) rootView.findViewById(R.id.tv_user_name);
        iv_background = (ImageView) rootView.findViewById(R.id.iv_background);
        rl_feed = (RelativeLayout) rootView.findViewById(R.id.rl_feed);
        rl_clean_cache = (RelativeLayout) rootView.findViewById(R.id.rl_clean_cache);
        tv_cache = (TextView) rootView.findViewById(R.id.tv_cache);
        rl_about = (RelativeLayout) rootView.findViewById(R.id.rl_about);
        rl_download = (RelativeLayout) rootView.findViewById(R.id.rl_download);
        rl_timer = (RelativeLayout) rootView.findViewById(R.id.rl_timer);
        tv_count_time = (TextView) rootView.findViewById(R.id.tv_count_time);
        rl_my_like = (RelativeLayout) rootView.findViewById(R.id.rl_my_like);
        rl_version_update = (RelativeLayout) rootView.findViewById(R.id.rl_version_update);
        rl_my_message = (RelativeLayout) rootView.findViewById(R.id.rl_my_message);
        tv_message_count = (TextView) rootView.findViewById(R.id.tv_message_count);
        rl_collect_money = (RelativeLayout) rootView.findViewById(R.id.rl_collect_money);
        tv_edit = (TextView) rootView.findViewById(R.id.tv_edit);
        tv_logout = (TextView) rootView.findViewById(R.id.tv_logout);
        tv_integral = (TextView) rootView.findViewById(R.id.tv_integral);
        iv_user_level = (ImageView) rootView.findViewById(R.id.iv_user_level);
        iv_user_identity = (ImageView) rootView.findViewById(R.id.iv_user_identity);
        iv_user_level.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        tv_logout.setOnClickListener(this);
        btn_sign = (Button) rootView.findViewById(R.id.btn_sign);
        btn_sign.setOnClickListener(this);

        rl_collect_money.setOnClickListener(this);
        rl_my_message.setOnClickListener(this);
        rl_version_update.setOnClickListener(this);
        rl_my_like.setOnClickListener(this);
        rl_timer.setOnClickListener(this);
        rl_download.setOnClickListener(this);
        rl_about.setOnClickListener(this);
        rl_clean_cache.setOnClickListener(this);
        rl_feed.setOnClickListener(this);
        rl_login.setOnClickListener(this);
        try {
            // Sizes reported in kilobytes are shown as "0M", so the label only ever shows
            // megabyte-or-larger values. The size is read a second time when building the label.
            if (DataCleanManager.getTotalCacheSize(getActivity()).contains("K")) {
                tv_cache.setText("0M");
            } else {
                tv_cache.setText(DataCleanManager.getTotalCacheSize(getActivity()) + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // initUserInfo dereferences the current user without a null check, so it must only run
        // while someone is logged in.
        if (isLogin()) {
            initUserInfo();
        }


    }

    @Override
    protected void onFirstUserVisible() {
        refreshUserInfo();
    }

    @Override
    protected void onUserVisible() {
        refreshUserInfo();

    }

    /**
     * Does nothing when logged out. The fetch callback ignores its exception and always re-renders
     * from whatever the local user object holds.
     */
    private void refreshUserInfo(){
        if (AVUser.getCurrentUser() != null) {
            AVUser.getCurrentUser().fetchInBackground(new GetCallback<AVObject>() {
                @Override
                public void done(AVObject avObject, AVException e) {
                    LogUtils.i("重新刷新用户信息成功！");
                    initUserInfo();
                }
            });
            // A stored count of 0 for this key pair means no sign-in has been recorded, so the
            // button offers "签到". Any other value shows "已签". sign() increments this count after a
            // successful sign-in.
            int times = AnalyticUtils.getTimes("sign_day", "sign_time");
            LogUtils.i("sign time ==" + times);
            if (times == 0) {
                btn_sign.setText("签到");
            } else {
                btn_sign.setText("已签");
            }
        }
    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.iv_user_level:
                openActivity(PayActivity.class);
                break;
            case R.id.tv_edit:
                if (isLogin()) {
                    openActivity(UserInfoActivity.class);
                } else {
                    openActivity(LoginActivity.class);
                }
                break;
            case R.id.tv_logout:
                // Logout resets the same views as a LoginEvent with isLogin() false. Keep the two
                // in step. Posting a count of 0 also reaches this fragment's own subscriber, which
                // hides the badge.
                if (isLogin()) {
                    AVUser.logOut();
                    Glide.with(getActivity()).load(R.mipmap.me_bg).into(iv_background);
                    tv_user_name.setText("未登录");
                    tv_integral.setVisibility(View.GONE);
                    iv_user_level.setVisibility(View.GONE);
                    iv_user_identity.setVisibility(View.GONE);
                    Glide.with(getActivity()).load(R.mipmap.music).into(iv_head);
                    EventBus.getDefault().post(new MessageCountEvent(0));
                }
                break;
            case R.id.rl_login:
                if (isLogin()) {
                    Intent personIntent = new Intent(getActivity(), PersonalShowActivity.class);
                    // The profile screen receives the user's objectId under the "userObjectId"
                    // key.
                    personIntent.putExtra("userObjectId", AVUser.getCurrentUser().getObjectId());
                    getActivity().startActivity(personIntent);
                } else {
                    openActivity(LoginActivity.class);
                }
                break;
            case R.id.btn_sign:
                sign();
                break;
            case R.id.rl_download:
                openActivity(DownLoadActivity.class);
                break;
            case R.id.rl_my_like:
                if (!isLogin()) {
                    openActivity(LoginActivity.class);
                } else {
                    openActivity(MyLikeActivity.class);
                }
                break;
            case R.id.rl_my_message:
                if (!isLogin()) {
                    openActivity(LoginActivity.class);
                } else {
                    openActivity(MyMessageActivity.class);
                }
                break;
            case R.id.rl_clean_cache:
                // Clearing happens only through onClickListener, after the user confirms.
                DialogUtils.showConfirmDialog(getActivity(), "确定是否删除？", onClickListener);
                break;
            case R.id.rl_timer:
                openActivity(TimerSelectActivity.class);
                break;
            case R.id.rl_about:
                openActivity(AboutActivity.class);
                break;
            case R.id.rl_feed:
                if (isLogin()) {
                    FeedbackAgent agent = new FeedbackAgent(getActivity());
                    agent.startDefaultThreadActivity();
                } else {
                    openActivity(LoginActivity.class);
                }
                break;
            case R.id.rl_collect_money:
                openActivity(PayActivity.class);
                break;
            case R.id.rl_version_update:
                Beta.checkUpgrade();
                break;
        }
    }

    private DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Any other button or a dismissal leaves the cache alone.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                try {
                    DataCleanManager.clearAllCache(getActivity());
                    // "0M" matches the label used for sub-megabyte sizes at startup. It is not set
                    // if clearing throws.
                    tv_cache.setText("0M");
                    ToastUtils.TextToast(getActivity(), "清除成功！", Toast.LENGTH_SHORT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * One subscriber handles every BaseEvent type and dispatches on instanceof. The checks are
     * independent ifs, so order matters only for the early return below.
     */
    @Subscribe
    @Override
    public void onEventReceive(BaseEvent baseEvent) {
        LogUtils.i("me fragment get the event is " + baseEvent.toString());
        if (baseEvent instanceof LoginEvent) {
            LoginEvent loginEvent = (LoginEvent) baseEvent;
            LogUtils.i("get the meFragment loginEvent is " + loginEvent.isLogin());
            if (loginEvent.isLogin()) {
                initUserInfo();
            } else {
                Glide.with(getActivity()).load(R.mipmap.me_bg).into(iv_background);
                tv_user_name.setText("未登录");
                tv_integral.setVisibility(View.GONE);
                iv_user_level.setVisibility(View.GONE);
                iv_user_identity.setVisibility(View.GONE);
                Glide.with(getActivity()).load(R.mipmap.music).into(iv_head);
                EventBus.getDefault().post(new MessageCountEvent(0));
            }
        }
        if (baseEvent instanceof ChangeInfoEvent) {
            ChangeInfoEvent changeInfoEvent = (ChangeInfoEvent) baseEvent;
            if (changeInfoEvent.isChanged()) {
                refreshUserInfo();
            }
        }
        if (baseEvent instanceof MeFragmentReceiveTimerEvent) {
            MeFragmentReceiveTimerEvent timerEvent = (MeFragmentReceiveTimerEvent) baseEvent;
            long time = timerEvent.getTime();
            LogUtils.i("get the timerEvent is " + timerEvent.getTime());
            // A time of 0 means no sleep timer is running, so the countdown label is blanked.
            // Otherwise the remaining time is formatted like a track length.
            if (time == 0L) {
                tv_count_time.setText("");
                return;
            } else {
                tv_count_time.setText(DateUtils.calculateMusicLength(time));
            }
        }
        if (baseEvent instanceof MessageCountEvent) {
            MessageCountEvent messageCountEvent = (MessageCountEvent) baseEvent;
            int count = messageCountEvent.getMessageCount();
            // A count of 0 hides the badge instead of showing "0".
            if (count == 0) {
                tv_message_count.setVisibility(View.GONE);
            } else {
                tv_message_count.setVisibility(View.VISIBLE);
                tv_message_count.setText(count + "");
            }
        }
    }

    @Override
    protected void DestroyViewAndThing() {

    }

    /**
     * Renders the current user. Precondition: a user is logged in, because leanUser is used
     * without a null check. Ends by refreshing the unread count.
     */
    private void initUserInfo() {
        LeanUser leanUser = AVUser.getCurrentUser(LeanUser.class);
        String name = leanUser.getiName();
        // A non-null name from the server is cached in preferences. A null one falls back to the
        // last cached name, or to "" if none was ever stored.
        if (name != null) {
            SharePreferenceUtils.put(MyApplication.CONTEXT, "iName", name);
        } else {
            name = (String) SharePreferenceUtils.get(MyApplication.CONTEXT, "iName", "");
        }
        LogUtils.i("get the result leanUser name is " + name);
        tv_user_name.setText(name);
        tv_integral.setVisibility(View.VISIBLE);
        tv_integral.setText("积分:  " + leanUser.getIntegral());
        // Images load only when a URL exists and the fragment is still attached. Async callbacks
        // can arrive after getActivity() has become null.
        if (leanUser.getHeadImageUrl() != null && getActivity() != null) {
            ImageUtils.setNetImage(getActivity(), leanUser.getHeadImageUrl().getUrl(), iv_head);
        }
        if (leanUser.getBackgroundImageUrl() != null && getActivity() != null) {
            ImageUtils.setNetImage(getActivity(), leanUser.getBackgroundImageUrl().getUrl(), iv_background);
        }
        // Level 0 hides the icon, and levels 1 and 2 pick their icons. Any other level leaves the
        // icon exactly as the previous render set it.
        switch (LeanUser.getLevel(leanUser.getIntegral())) {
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
        LeanUser.setIdentityImage(leanUser.getIdentity(), iv_user_identity);

        getMyMessageCount();
    }

    /**
     * Counts Reply rows whose userList holds a pointer to the current user and whose see field is
     * 0. It runs only while logged in.
     */
    private void getMyMessageCount() {
        if (isLogin()) {
            AVQuery<LeanReply> replyAVQuery = new AVQuery<>("Reply");
            replyAVQuery.whereEqualTo("userList", AVObject.createWithoutData("_User", AVUser.getCurrentUser().getObjectId()));
            replyAVQuery.limit(1000);
            replyAVQuery.whereEqualTo("see", 0);
            replyAVQuery.countInBackground(new CountCallback() {
                @Override
                public void done(int i, AVException e) {
                    if (e == null) {
                        // A zero result neither hides the badge nor posts an event, so clearing
                        // the badge relies on a MessageCountEvent(0) arriving elsewhere. A
                        // non-zero result is posted so other subscribers see the same count. This
                        // fragment also receives the event and sets the same text again.
                        if (i != 0) {
                            tv_message_count.setVisibility(View.VISIBLE);
                            tv_message_count.setText(i + "");
                            EventBus.getDefault().post(new MessageCountEvent(i));
                        }
                    }
                }
            });
        }
    }


    /**
     * Not logged in opens the login screen. Otherwise the sign-in request is sent with the user's
     * objectId, behind a progress dialog that both callbacks dismiss.
     */
    private void sign() {
        if (!isLogin()) {
            openActivity(LoginActivity.class);
        } else {
            final DialogUtils dialogUtils = new DialogUtils(getActivity());
            dialogUtils.show();
            OkHttpUtils.get().url("https://sign-service.example/leancloud/sign.php")
                    .addParams("userId", AVUser.getCurrentUser().getObjectId())
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    dialogUtils.dismiss();
                }

                @Override
                public void onResponse(String response, int id) {
                    dialogUtils.dismiss();
                    // Only a body of exactly "1" counts as a new sign-in. The local count is then
                    // bumped so refreshUserInfo keeps showing "已签". Every other body is reported
                    // as already signed.
                    if (response.equals("1")) {
                        btn_sign.setText("已签");
                        AnalyticUtils.addTimes("sign_day", "sign_time");
                    } else {
                        ToastUtils.TextToast(getActivity(), "已签过", Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }
}
