/*
 * Turns a video list row into a pay-or-play gate. A click runs searchBuyVideo, which sends a
 * logged-out user to the login screen and opens free videos (integral 0) straight away. For paid
 * videos it asks the backend whether the current user's buyVideo relation already holds this
 * video. A hit opens VideoActivity through turnToVideoPlay; a miss shows ConfirmDialogFragment
 * with the price, and its confirm button calls buyVideo, which sends an HTTP request and then
 * opens the player. bindTo must run before a click, since the click paths read the stored bean.
 */
package com.nordalin.asmr.holder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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
import com.nordalin.asmr.bean.VideoListBean;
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

public class VideoListHolder extends BaseHolder {

    public ImageView iv_video;
    public TextView tv_video_message;
    public TextView tv_video_creator;
    /**
     * Set by bindTo and read on every click; while it is null a click does nothing.
     */
    private VideoListBean videoListBean;

    /**
     * Looks up the three row views once and registers this holder as the listener for clicks on
     * the whole row.
     */
    public VideoListHolder(View itemView) {
        super(itemView);
        iv_video = (ImageView) itemView.findViewById(R.id.iv_video);
        tv_video_message = (TextView) itemView.findViewById(R.id.tv_video_message);
        tv_video_creator = (TextView) itemView.findViewById(R.id.tv_video_creator);
        itemView.setOnClickListener(this);
    }

    /**
     * Only stores the bean; it writes nothing to iv_video or the two text views.
     */
    public void bindTo(VideoListBean videoListBean) {
        this.videoListBean = videoListBean;
    }

    @Override
    public void onViewClick(View view) {
        // The bean's object id becomes the filter of the ownership query in searchBuyVideo.
        searchBuyVideo(videoListBean.getObjectId());
    }

    /**
     * integral arrives already signed and is sent as a string GET parameter together with the user
     * and video ids. The progress dialog is shown before the request and dismissed in both
     * callbacks.
     */
    private void buyVideo(String integral, String videoId) {
        DialogUtils dialogUtils = new DialogUtils(itemView.getContext());
        dialogUtils.show();
        Map<String, String> map = new HashMap<>();
        // Reached only from the confirm branch, which has checked that a current user exists.
        map.put("userId", AVUser.getCurrentUser().getObjectId());
        map.put("integral", integral);
        map.put("videoId", videoId);
        OkHttpUtils.get().url("https://video-shop.example/leancloud/reduceIntegral.php").params(map).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.i("buy music error is " + e.toString());
                dialogUtils.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.i("buy music callback is " + response);
                dialogUtils.dismiss();
                // Only the exact body "2" shows the toast and stops; any other body opens the
                // player. A network error only logs and closes the dialog, with no message to the
                // user.
                if (response.equals("2")) {
                    ToastUtils.TextToast(itemView.getContext(), "积分不够~", Toast.LENGTH_SHORT);
                } else {
                    turnToVideoPlay();
                }
            }
        });
    }

    /**
     * Copies the bean's HTML, ids, uploader name and avatar, cover, name and URL into extras under
     * fixed keys; the uploader fields are read through getUserList().
     */
    private void turnToVideoPlay() {
        LogUtils.i("从视频主页传过去的videoUrl is " + videoListBean.getVideoUrl() + "  videoName is " + videoListBean.getVideoName());
        Intent intent = new Intent(itemView.getContext(), VideoActivity.class);
        intent.putExtra("HTML", videoListBean.getVideoHTML());
        intent.putExtra("videoObjectId", videoListBean.getObjectId());
        intent.putExtra("userName", videoListBean.getUserList().getIName());
        intent.putExtra("userImageUrl", videoListBean.getUserList().getHeadImageUrl());
        intent.putExtra("userObjectId", videoListBean.getUserList().getObjectId());
        intent.putExtra("videoBackgroundUrl",videoListBean.getCoverImageFile());
        intent.putExtra("videoName",videoListBean.getVideoName());
        intent.putExtra("videoUrl",videoListBean.getVideoUrl());
        itemView.getContext().startActivity(intent);
    }

    private void searchBuyVideo(String videoId) {
        // Clicks before bindTo are ignored.
        if (videoListBean == null) {
            return;
        }
        if (!isLogin()) {
            itemView.getContext().startActivity(new Intent(itemView.getContext(), LoginActivity.class));
        } else {
            // Free videos skip the purchase query entirely.
            if (videoListBean.getIntegral() == 0) {
                turnToVideoPlay();
            } else {
                if (!isLogin()) {
                    itemView.getContext().startActivity(new Intent(itemView.getContext(), LoginActivity.class));
                } else {
                    // Ownership is found by querying the current user's buyVideo relation for an
                    // entry with this object id; a non-empty result means the video was already
                    // bought.
                    AVRelation<LeanVideo> videoAVRelation = AVUser.getCurrentUser(LeanUser.class).getRelation("buyVideo");
                    AVQuery<LeanVideo> query = videoAVRelation.getQuery();
                    query.whereEqualTo("objectId", videoId);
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
                                // On a query error only a log line is written, so neither the
                                // dialog nor the player opens.
                                LogUtils.i("get the music buy list error is " + e.toString());
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * The dialog gets the price as text, for example integral 30 gives "30 积分", and the video name
     * as its title.
     */
    private void showBuyDialog() {
        final ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("price", String.valueOf(videoListBean.getIntegral()) + " 积分");
        bundle.putString("title", videoListBean.getVideoName());
        confirmDialogFragment.setArguments(bundle);
        confirmDialogFragment.show(((Activity) itemView.getContext()).getFragmentManager(), "PasswordDialogFragment");
        confirmDialogFragment.setOnConfirmListener((v -> {
            // Cancel only closes the dialog; confirm buys when a user is logged in and otherwise
            // opens the login screen.
            switch (v.getId()) {
                case R.id.cancel:
                    confirmDialogFragment.dismiss();
                    break;
                case R.id.confirm:
                    if (AVUser.getCurrentUser() != null) {
                        confirmDialogFragment.dismiss();
                        // the negated price is sent so the server deducts it from the user's points
                        buyVideo(String.valueOf(-videoListBean.getIntegral()), videoListBean.getObjectId());
                    } else {
                        itemView.getContext().startActivity(new Intent(itemView.getContext(), LoginActivity.class));
                        confirmDialogFragment.dismiss();
                    }
                    break;
            }
        }));
    }
}
