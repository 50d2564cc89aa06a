/*
 * Backs one video row in a list: tapping its image plays the video if it is free or already bought
 * by the current user, sends a logged-out user to login, and otherwise asks to buy it for points.
 * bindTo(LeanVideo, LeanUser) must run before any tap, because the click path and turnToVideoPlay
 * read the stored video and user. The buy flow queries the user's "buyVideo" relation; a confirm
 * dialog then calls a remote endpoint with the negated price and plays the video unless the reply
 * is "2". The second bindTo only shows or hides the delete area.
 */
package com.nordalin.asmr.holder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.bean.LeanVideo;
import com.nordalin.asmr.common.BaseHolder;
import com.nordalin.asmr.fragment.ConfirmDialogFragment;
import com.nordalin.asmr.utils.DialogUtils;
import com.nordalin.asmr.utils.LogUtils;
import com.nordalin.asmr.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class VideoChildListHolder extends BaseHolder {
    public ImageView iv_video;
    public TextView tv_video_message;
    public TextView tv_video_creator;
    private LeanVideo leanVideo;
    public ImageView iv_video_delete;
    public RelativeLayout rl_video_delete;
    private boolean isDeleteButtonShow;
    private LeanUser user;

    public VideoChildListHolder(View itemView) {
        super(itemView);
        iv_video = (ImageView) itemView.findViewById(R.id.iv_video);
        tv_video_message = (TextView) itemView.findViewById(R.id.tv_video_message);
        tv_video_creator = (TextView) itemView.findViewById(R.id.tv_video_creator);
        iv_video_delete = (ImageView) itemView.findViewById(R.id.iv_video_delete);
        rl_video_delete = (RelativeLayout) itemView.findViewById(R.id.rl_video_delete);
        // Only the video image is wired to this holder's click handling; the delete views get no
        // listener here.
        iv_video.setOnClickListener(this);
    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.iv_video:
                // Acts on the video from the last bindTo; the objectId only filters the purchase
                // query.
                searchBuyVideo(leanVideo.getObjectId());
                break;
            default:
                break;
        }
    }

    /*设置item的视频*/
    public void bindTo(LeanVideo leanVideo, LeanUser user) {
        // Replaces what a later tap acts on, so a recycled row plays the video it was most
        // recently bound to.
        this.leanVideo = leanVideo;
        this.user = user;
    }

    /**
     * true shows the delete area; false sets it to GONE, so it is removed from layout rather than
     * just hidden.
     */
    public void bindTo(boolean isDeleteButtonShow) {
        this.isDeleteButtonShow = isDeleteButtonShow;
        if (isDeleteButtonShow) {
            rl_video_delete.setVisibility(View.VISIBLE);
        } else {
            rl_video_delete.setVisibility(View.GONE);
        }
    }

    /**
     * Deducts points through a GET request carrying the user id, the signed point change and the
     * video id, e.g. a 20-point video sends integral "-20". The progress dialog closes on either
     * callback.
     */
    private void buyVideo(String integral, String objectId) {
        final DialogUtils dialogUtils = new DialogUtils(itemView.getContext());
        dialogUtils.show();
        Map<String, String> param = new HashMap<>();
        // Requires a logged-in user, which showBuyDialog checks first.
        param.put("userId", AVUser.getCurrentUser().getObjectId());
        param.put("integral", integral);
        param.put("videoId", objectId);
        OkHttpUtils.get().url("https://asmr-app.example/leancloud/reduceIntegral.php")
                .params(param)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        LogUtils.i("buy music error is " + e.toString());
                        dialogUtils.dismiss();
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        LogUtils.i("buy music callback is " + s);
                        dialogUtils.dismiss();
                        // "2" means too few points and shows a toast; any other body starts
                        // playback, while a network error is only logged.
                        if (s.equals("2")) {
                            ToastUtils.TextToast(itemView.getContext(), "积分不够~", Toast.LENGTH_SHORT);
                        } else {
                            turnToVideoPlay();
                        }
                    }
                });
    }

    /**
     * Reads the bound video and user; the head image extra is skipped when that file is null, and
     * the uploader name comes from "iName".
     */
    private void turnToVideoPlay() {
        Intent intent = new Intent(itemView.getContext(), VideoActivity.class);
        intent.putExtra("HTML", leanVideo.getVideoHTML());
        intent.putExtra("videoObjectId", leanVideo.getObjectId());
        intent.putExtra("userName", user.getString("iName"));
        if (user.getHeadImageUrl() != null) {
            intent.putExtra("userImageUrl", user.getHeadImageUrl().getUrl());
        }
        intent.putExtra("userObjectId", user.getObjectId());
        intent.putExtra("videoBackgroundUrl", leanVideo.getCoverImageFile().getUrl());
        intent.putExtra("videoName", leanVideo.getVideoName());
        intent.putExtra("videoUrl", leanVideo.getVideoUrl());
        itemView.getContext().startActivity(intent);
    }

    private void searchBuyVideo(String objectId) {
        // A zero price plays directly without any login check or purchase lookup.
        if (leanVideo.getIntegral() == 0) {
            turnToVideoPlay();
        } else {
            if (!isLogin()) {
                itemView.getContext().startActivity(new Intent(itemView.getContext(), LoginActivity.class));
            } else {
                // The relation query is limited to this objectId, so a non-empty result means the
                // user already bought the video.
                AVRelation<LeanVideo> relation = AVUser.getCurrentUser(LeanUser.class).getRelation("buyVideo");
                AVQuery<LeanVideo> query = relation.getQuery();
                query.whereEqualTo("objectId", objectId);
                query.findInBackground(new FindCallback<LeanVideo>() {
                    @Override
                    public void done(List<LeanVideo> list, AVException e) {
                        if (e == null) {
                            if (list.size() != 0) {
                                turnToVideoPlay();
                            } else {
                                showBuyDialog();
                            }
                        } else {
                            // On query failure only a log line is written; the tap shows nothing.
                            LogUtils.i("get the music buy list error is " + e.toString());
                        }
                    }
                });
            }
        }
    }

    /**
     * Needs an Activity context to host the dialog. The price text is the integral with a unit,
     * e.g. 20 gives "20 积分".
     */
    private void showBuyDialog() {
        final ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("price", String.valueOf(leanVideo.getIntegral()) + " " + "积分");
        bundle.putString("title", leanVideo.getVideoName());
        confirmDialogFragment.setArguments(bundle);
        confirmDialogFragment.show(((Activity) itemView.getContext()).getFragmentManager(), "PasswordDialogFragment");
        confirmDialogFragment.setOnConfirmListener(new ConfirmDialogFragment.OnConfirmClickListener() {
            @Override
            public void onConfirmClick(View view) {
                switch (view.getId()) {
                    case R.id.confirm:
                        // Login is rechecked at confirm time; a logged-out user is sent to login
                        // and the dialog closes.
                        if (AVUser.getCurrentUser() != null) {
                            confirmDialogFragment.dismiss();
                            // The negated price makes the endpoint deduct points, e.g. 20 becomes
                            // "-20".
                            buyVideo(String.valueOf(-leanVideo.getIntegral()), leanVideo.getObjectId());
                        } else {
                            itemView.getContext().startActivity(new Intent(itemView.getContext(), LoginActivity.class));
                            confirmDialogFragment.dismiss();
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
