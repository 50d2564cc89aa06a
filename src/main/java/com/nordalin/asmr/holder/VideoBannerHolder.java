/*
 * Shows a carousel of banner images and, when one is tapped, routes by the banner's type to a
 * content page, a web page, a user page or video playback. bindTo copies the banners into the
 * holder's own list and feeds their image URLs to the carousel in the same order, so a click
 * position maps back to its banner. A video banner stores its video and uploader in fields.
 * searchBuyVideo then plays it at once if free or already in the current user's "buyVideo"
 * relation, sends a logged-out user to login, and otherwise opens a confirm dialog. Confirming
 * calls a remote endpoint that deducts points, and playback starts unless the reply is "2".
 */
package com.nordalin.asmr.holder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.BannerContentActivity;
import com.nordalin.asmr.activity.H5Activity;
import com.nordalin.asmr.activity.LoginActivity;
import com.nordalin.asmr.activity.VideoActivity;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.bean.LeanVideo;
import com.nordalin.asmr.bean.LeanVideoBanner;
import com.nordalin.asmr.common.BaseHolder;
import com.nordalin.asmr.fragment.ConfirmDialogFragment;
import com.nordalin.asmr.utils.DialogUtils;
import com.nordalin.asmr.utils.GlideImageLoader;
import com.nordalin.asmr.utils.LogUtils;
import com.nordalin.asmr.utils.ToastUtils;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerClickListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class VideoBannerHolder extends BaseHolder {

    /**
     * Set together by a type-2 banner click and read later by turnToVideoPlay and showBuyDialog,
     * often from asynchronous callbacks, so a newer type-2 click replaces the video those
     * callbacks act on.
     */
    private LeanUser mLeanUser;
    private LeanVideo mLeanVideo;
    /**
     * Holds the banners from the last non-empty bindTo call, in the same order as the image URLs
     * handed to the carousel.
     */
    private List<LeanVideoBanner> banners = new ArrayList<>();

    private Banner banner;

    public VideoBannerHolder(View itemView) {
        super(itemView);
        banner = (Banner) itemView.findViewById(R.id.banner);
    }

    @Override
    public void onViewClick(View v) {
    }

    /**
     * An empty list changes nothing, leaving the previous images, list and click listener in
     * place. With two banners A and B, imagesUrl becomes [A's URL, B's URL] and banners becomes
     * [A, B], so carousel position 2 resolves to B.
     */
    public void bindTo(List<LeanVideoBanner> leanVideoBanners) {
        List<String> imagesUrl = new ArrayList<>();
        if (leanVideoBanners.size() != 0) {
            // Cleared before refilling so stale entries cannot shift the indexes the click
            // listener uses.
            banners.clear();
            for (int i = 0; i < leanVideoBanners.size(); i++) {
                LeanVideoBanner leanVideoBanner = leanVideoBanners.get(i);
                imagesUrl.add(leanVideoBanner.getBanner().getUrl());
                banners.add(leanVideoBanner);
            }
            //设置图片加载器
            banner.setImageLoader(new GlideImageLoader());
            //设置图片集合
            banner.setImages(imagesUrl);
            //banner设置方法全部调用完毕时最后调用
            banner.start();
            // The listener reads the banners field at click time, so it resolves positions against
            // the most recent non-empty list.
            banner.setOnBannerClickListener(new OnBannerClickListener() {
                @Override
                public void OnBannerClick(int position) {
                    // Banner click positions start at 1
                    LeanVideoBanner leanVideoBanner = banners.get(position - 1);
                    // Type 0 opens a page with the banner image and text, 1 opens the banner's URL
                    // in a web page, 2 plays or sells a video, 3 shows a user; any other value is
                    // ignored.
                    switch (leanVideoBanner.getType()) {
                        case 0:
                            Intent contentIntent = new Intent(itemView.getContext(), BannerContentActivity.class);
                            contentIntent.putExtra("imageUrl", leanVideoBanner.getBanner().getUrl());
                            contentIntent.putExtra("content", leanVideoBanner.getContent());
                            itemView.getContext().startActivity(contentIntent);
                            break;
                        case 1:
                            Intent webIntent = new Intent(itemView.getContext(), H5Activity.class);
                            webIntent.putExtra("url", leanVideoBanner.getUrl());
                            itemView.getContext().startActivity(webIntent);
                            break;
                        case 2:
                            try {
                                // Both pointers are read here; if reading either throws, the stack
                                // trace is printed and nothing opens.
                                LeanVideo video = leanVideoBanner.getAVObject("videoList", LeanVideo.class);
                                mLeanVideo = video;
                                LeanUser user = leanVideoBanner.getAVObject("userList", LeanUser.class);
                                mLeanUser = user;
                                // searchBuyVideo and everything after it rely on mLeanVideo and
                                // mLeanUser having just been set above.
                                searchBuyVideo(mLeanVideo.getObjectId());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 3:
                            try {
                                // Only the user pointer is needed here; the stored video and
                                // uploader fields are left as they were.
                                LeanUser user = leanVideoBanner.getAVObject("userList", LeanUser.class);
                                openUserInfoShow(user);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Sends userId, integral and videoId as query parameters of a GET request; integral is the
     * signed point change, e.g. "-30" for a 30-point video coming from showBuyDialog. A progress
     * dialog stays up until either callback dismisses it.
     */
    private void buyVideo(String integral, String objectId) {
        final DialogUtils dialogUtils = new DialogUtils(itemView.getContext());
        dialogUtils.show();
        Map<String, String> param = new HashMap<>();
        // Requires a logged-in user; showBuyDialog checks this before calling.
        param.put("userId", AVUser.getCurrentUser().getObjectId());
        param.put("integral", integral);
        param.put("videoId", objectId);
        OkHttpUtils.get().url("https://asmr-app.example/leancloud/reduceIntegral.php")
                .params(param)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // A network failure is only logged; the user sees the progress dialog
                        // close and nothing else.
                        LogUtils.i("buy music error is " + e.toString());
                        dialogUtils.dismiss();
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        LogUtils.i("buy music callback is " + s);
                        dialogUtils.dismiss();
                        // The reply "2" means too few points; every other body, including
                        // unexpected ones, is treated as success and starts playback.
                        if (s.equals("2")) {
                            ToastUtils.TextToast(itemView.getContext(), "积分不够~", Toast.LENGTH_SHORT);
                        } else {
                            turnToVideoPlay();
                        }
                    }
                });
    }

    /**
     * Copies the stored video and uploader into extras for the player screen, taking the uploader
     * name from the "iName" field.
     */
    private void turnToVideoPlay() {
        Intent intent = new Intent(itemView.getContext(), VideoActivity.class);
        intent.putExtra("HTML", mLeanVideo.getVideoHTML());
        intent.putExtra("videoObjectId", mLeanVideo.getObjectId());
        intent.putExtra("userName", mLeanUser.getString("iName"));
        // The head image and cover extras are omitted when those files are null, so the player
        // receives no key for them.
        if (mLeanUser.getHeadImageUrl() != null) {
            intent.putExtra("userImageUrl", mLeanUser.getHeadImageUrl().getUrl());
        }
        intent.putExtra("userObjectId", mLeanUser.getObjectId());
        if (mLeanVideo.getCoverImageFile() != null) {
            intent.putExtra("videoBackgroundUrl", mLeanVideo.getCoverImageFile().getUrl());
        }
        intent.putExtra("videoName", mLeanVideo.getVideoName());
        intent.putExtra("videoUrl", mLeanVideo.getVideoUrl());
        itemView.getContext().startActivity(intent);
    }

    /**
     * The objectId argument only filters the purchase query; the price check reads mLeanVideo
     * directly.
     */
    private void searchBuyVideo(String objectId) {
        // A price of zero skips the login check and the purchase lookup entirely.
        if (mLeanVideo.getIntegral() == 0) {
            turnToVideoPlay();
        } else {
            if (!isLogin()) {
                itemView.getContext().startActivity(new Intent(itemView.getContext(), LoginActivity.class));
            } else {
                // Looks up this video among the current user's purchased videos; any match counts
                // as already bought.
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
                            // On a query error only a log line is written, so the tap has no
                            // visible effect.
                            LogUtils.i("get the music buy list error is " + e.toString());
                        }
                    }
                });
            }
        }

    }

    /**
     * The item view's context must be an Activity, since its fragment manager hosts the dialog.
     * The price label is the integral plus a unit, e.g. 30 gives "30 积分".
     */
    private void showBuyDialog() {
        final ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("price", String.valueOf(mLeanVideo.getIntegral()) + " " + "积分");
        bundle.putString("title", mLeanVideo.getVideoName());
        confirmDialogFragment.setArguments(bundle);
        confirmDialogFragment.show(((Activity) itemView.getContext()).getFragmentManager(), "PasswordDialogFragment");
        confirmDialogFragment.setOnConfirmListener(new ConfirmDialogFragment.OnConfirmClickListener() {
            @Override
            public void onConfirmClick(View view) {
                switch (view.getId()) {
                    case R.id.confirm:
                        // Login is checked again because it may have changed since searchBuyVideo
                        // ran, and buyVideo reads the current user's id.
                        if (AVUser.getCurrentUser() != null) {
                            confirmDialogFragment.dismiss();
                            // The price is negated so the endpoint receives a deduction, e.g. 30
                            // becomes "-30".
                            buyVideo(String.valueOf(-mLeanVideo.getIntegral()), mLeanVideo.getObjectId());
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
