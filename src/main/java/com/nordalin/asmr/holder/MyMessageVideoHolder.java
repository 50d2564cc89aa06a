/*
 * Renders one reply that is attached to a video: the reply author's avatar, name, time, level and
 * identity badges, the reply text with clickable @mentions, and a card with the video's cover,
 * singer and title. bindTo stores the video in leanVideo beside the inherited reply and leanUser,
 * and the click path reads them later. Tapping the card runs a purchase gate. Free videos open at
 * once. Paid ones need a login and a lookup in the current user's "buyVideo" relation; if the
 * video is not bought yet, a confirm dialog and a points deduction request come before
 * VideoActivity starts.
 */
package com.nordalin.asmr.holder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.LoginActivity;
import com.nordalin.asmr.activity.VideoActivity;
import com.nordalin.asmr.bean.LeanReply;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.bean.LeanVideo;
import com.nordalin.asmr.common.BaseReplyMessageHolder;
import com.nordalin.asmr.fragment.ConfirmDialogFragment;
import com.nordalin.asmr.utils.DateUtils;
import com.nordalin.asmr.utils.DialogUtils;
import com.nordalin.asmr.utils.ImageUtils;
import com.nordalin.asmr.utils.LogUtils;
import com.nordalin.asmr.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

public class MyMessageVideoHolder extends BaseReplyMessageHolder {
    private RelativeLayout rl_video_message;
    private ImageView iv_video_bg;
    private TextView tv_video_title;
    private TextView tv_video_user_name;
    /**
     * Set in bindTo from the reply's "videoList" pointer; the click path dereferences it, so it
     * relies on a successful bind.
     */
    private LeanVideo leanVideo;

    public MyMessageVideoHolder(View itemView) {
        super(itemView);
        rl_video_message = (RelativeLayout) itemView.findViewById(R.id.rl_video_message);
        iv_video_bg = (ImageView) itemView.findViewById(R.id.iv_video_bg);
        tv_video_title = (TextView) itemView.findViewById(R.id.tv_video_title);
        tv_video_user_name = (TextView) itemView.findViewById(R.id.tv_video_user_name);
        rl_video_message.setOnClickListener(this);
    }

    @Override
    public void bindTo(LeanReply reply) {
        this.reply=reply;
        // The same "replyUserList" pointer is read twice: as AVUser for the avatar file, and as
        // LeanUser for the name, the badges and the user extras sent to VideoActivity.
        final AVUser replyUser = reply.getAVUser("replyUserList");
        this.leanUser = reply.getAVUser("replyUserList", LeanUser.class);

        if (replyUser.getAVFile("headImageUrl") != null) {
            String url = replyUser.getAVFile("headImageUrl").getUrl();
            ImageUtils.setNetImage(itemView.getContext(), url, iv_user_avatar);
        }

        tv_user_name.setText(leanUser.getiName());
        tv_time.setText(DateUtils.getShowTime(reply.getCreatedAt()));

        currentMessage = reply.getMessage();

        // Matches "@" plus one or more characters other than "@" and space; for "hi @Ann @Bob ok"
        // it yields "@Ann" at 3 and "@Bob" at 8, each stored with its start offset in the
        // inherited collections.
        String patternString = "@[^@ ]+";
        Pattern pattern = Pattern.compile(patternString);
        Matcher currentMatcher = pattern.matcher(currentMessage);
        while (currentMatcher.find()) {
            String currentGroup = currentMatcher.group();
            currentMatcherMap.put(currentGroup, currentMatcher.start());
            currentStringList.add(currentGroup);
            LogUtils.i("get the matcher start is " + currentMatcher.start());
        }

        // Runs after the loop so the mention collections are filled first; LinkMovementMethod is
        // what lets taps on clickable spans in the text reach their handlers.
        tv_comment.setText(getClickableSpan());
        tv_comment.setMovementMethod(LinkMovementMethod.getInstance());

        // Any exception while reading the video skips the rest of the card; if getAVObject throws,
        // leanVideo keeps the previous bind's value.
        try {
            LeanVideo leanVideo = reply.getAVObject("videoList", LeanVideo.class);
            this.leanVideo = leanVideo;
            if (leanVideo.getCoverImageFile() != null) {
                String url = leanVideo.getCoverImageFile().getUrl();
                ImageUtils.setNetImage(itemView.getContext(), url, iv_video_bg);

            }
            tv_video_user_name.setText(leanVideo.getSingerName());
            tv_video_title.setText(leanVideo.getVideoName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the three listed level constants touch the badge; any other value from
        // LeanUser.getLevel leaves iv_user_level as it was.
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
    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.iv_user_avatar:
                LogUtils.i("get the user head click");
                openUserInfoShow(leanUser);
                break;
            case R.id.rl_video_message:
                searchBuyVideo(leanVideo.getObjectId());
                break;
        }
    }

    /**
     * Shows a progress dialog and sends the current user's id, the signed points change and the
     * video id as GET parameters; callers pass the price negated, so a 30-point video sends "-30".
     * The dialog is dismissed on both error and response.
     */
    private void buyVideo(String integral, String videoId) {
        final DialogUtils dialogUtils = new DialogUtils(itemView.getContext());
        dialogUtils.show();
        Map<String, String> params = new HashMap<>();
        params.put("userId", AVUser.getCurrentUser().getObjectId());
        params.put("integral", integral);
        params.put("videoId", videoId);

        OkHttpUtils
                .get()
                .url("https://api.example/leancloud/reduceIntegral.php")
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.i("buy music error is " + e.toString());
                        dialogUtils.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.i("buy music callback is " + response);
                        dialogUtils.dismiss();
                        // The body "2" means the points do not cover the price, and only a toast
                        // is shown; any other body opens the player, while network errors are only
                        // logged.
                        if (response.equals("2")) {
                            ToastUtils.TextToast(itemView.getContext(), "积分不够~", Toast.LENGTH_SHORT);
                        } else {
                            turnToVideoPlay();
                        }
                    }
                });
    }

    /**
     * The user extras describe the reply author; the avatar and cover URLs are sent as null when
     * their file is absent instead of being dereferenced.
     */
    private void turnToVideoPlay() {
        Intent intent = new Intent(itemView.getContext(), VideoActivity.class);
        intent.putExtra("HTML", leanVideo.getVideoHTML());
        intent.putExtra("videoObjectId", leanVideo.getObjectId());
        intent.putExtra("userName", leanUser.getString("iName"));
        intent.putExtra("userImageUrl", leanUser.getHeadImageUrl() == null ? null : leanUser.getHeadImageUrl().getUrl());
        intent.putExtra("userObjectId", leanUser.getObjectId());
        intent.putExtra("videoBackgroundUrl", leanVideo.getCoverImageFile() == null ? null : leanVideo.getCoverImageFile().getUrl());
        intent.putExtra("videoName", leanVideo.getVideoName());
        intent.putExtra("videoUrl", leanVideo.getVideoUrl());
        itemView.getContext().startActivity(intent);
    }

    /**
     * A price of 0 plays at once, even when logged out. Otherwise a logged-out user goes to
     * LoginActivity, and a logged-in one has the "buyVideo" relation queried for this objectId. A
     * hit plays, no hit shows the buy dialog, and a query error is only logged, so the tap shows
     * nothing.
     */
    private void searchBuyVideo(String videoId) {
        if (leanVideo.getIntegral() == 0) {
            turnToVideoPlay();
        } else {
            if (!isLogin()) {
                itemView.getContext().startActivity(new Intent(itemView.getContext(),LoginActivity.class));
            } else {
                AVRelation<LeanVideo> musicRelation = AVUser.getCurrentUser(LeanUser.class).getRelation("buyVideo");
                AVQuery<LeanVideo> musicRelationQuery = musicRelation.getQuery();
                musicRelationQuery.whereEqualTo("objectId", videoId);
                musicRelationQuery.findInBackground(new FindCallback<LeanVideo>() {
                    @Override
                    public void done(List<LeanVideo> list, AVException e) {
                        if (e == null) {
                            if (list.size() != 0) {
                                turnToVideoPlay();
                            } else {
                                showBuyDialog();
                            }
                        } else {
                            LogUtils.i("get the music buy list error is " + e.toString());
                        }
                    }
                });
            }
        }
    }
    /**
     * A price of 30 is shown as "30 积分"; the cast requires the item view's context to be an
     * Activity, or a ClassCastException is thrown before show() runs.
     */
    private void showBuyDialog() {

        final ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("price", String.valueOf(leanVideo.getIntegral()) + " 积分");
        bundle.putString("title", leanVideo.getVideoName());
        confirmDialogFragment.setArguments(bundle);
        confirmDialogFragment.show(((Activity) itemView.getContext()).getFragmentManager(), "PasswordDialogFragment");
        // Attached after show(); confirm checks the current user again at tap time, dismisses,
        // then starts the deduction with the negated price, while cancel only dismisses.
        confirmDialogFragment.setOnConfirmListener(new ConfirmDialogFragment.OnConfirmClickListener() {
            @Override
            public void onConfirmClick(View view) {
                switch (view.getId()) {
                    case R.id.confirm:
                        if (AVUser.getCurrentUser() == null) {
                            itemView.getContext().startActivity(new Intent(itemView.getContext(), LoginActivity.class));
                            confirmDialogFragment.dismiss();
                        } else {
                            confirmDialogFragment.dismiss();
                            buyVideo(String.valueOf(-leanVideo.getIntegral()), leanVideo.getObjectId());
                        }
                        break;
                    case R.id.cancel:
                        confirmDialogFragment.dismiss();
                        break;
                }
            }
        });
    }
}
