/*
 * Shows a rotating banner of LeanMusicBanner items and turns a click on a slide into one of four
 * actions chosen by the item's type: a content page, a web page, a user profile, or a track. For a
 * track, searchBuyMusic either plays it at once when it is free, or checks the current user's
 * buyMusic relation and goes through showBuyDialog and buyMusic before turnToMusicPlay.
 * turnToMusicPlay writes the track into the play history, stored as JSON in shared preferences,
 * and then opens MusicPlayActivity. The chosen track and its creator sit in fields that the later
 * asynchronous callbacks read.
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.BannerContentActivity;
import com.nordalin.asmr.activity.H5Activity;
import com.nordalin.asmr.activity.LoginActivity;
import com.nordalin.asmr.activity.MusicPlayActivity;
import com.nordalin.asmr.bean.LeanLYMusic;
import com.nordalin.asmr.bean.LeanMusicBanner;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.bean.MusicSaveListBean;
import com.nordalin.asmr.common.BaseHolder;
import com.nordalin.asmr.fragment.ConfirmDialogFragment;
import com.nordalin.asmr.utils.DialogUtils;
import com.nordalin.asmr.utils.GlideImageLoader;
import com.nordalin.asmr.utils.JsonUtils;
import com.nordalin.asmr.utils.LogUtils;
import com.nordalin.asmr.utils.SharePreferenceUtils;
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

public class MusicBannerHolder extends BaseHolder {
    private Banner musicBanner;
    /**
     * Copy of the items last passed to bindTo, kept in the same order as the images and titles
     * given to the banner, so a click position can be mapped back to its item.
     */
    private List<LeanMusicBanner> musicBannerList = new ArrayList<>();
    /**
     * The track and creator from the last type-2 click; showBuyDialog, buyMusic's response and
     * turnToMusicPlay read these fields rather than taking parameters, so they reflect whichever
     * banner was clicked most recently.
     */
    private LeanLYMusic music;
    private LeanUser leanUser;

    public MusicBannerHolder(View itemView) {
        super(itemView);
        musicBanner = itemView.findViewById(R.id.banner);
    }

    /**
     * Builds parallel image and title lists from the items, so index i of each list belongs to
     * bannerList element i, then configures and starts the banner and installs the click handler.
     */
    public void bindTo(List<LeanMusicBanner> bannerList) {
        List<String> images = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // Cleared first so that rebinding replaces the old items instead of appending to them and
        // shifting every position.
        musicBannerList.clear();
        for (LeanMusicBanner banner : bannerList) {
            images.add(banner.getBanner().getUrl());
            titles.add(banner.getContent());
            musicBannerList.add(banner);
        }
        // The loader, images and titles are set before start(), so the banner has its data when it
        // begins showing slides.
        musicBanner.setImageLoader(new GlideImageLoader());
        musicBanner.setImages(images);
        musicBanner.setBannerTitles(titles);
        musicBanner.start();
        musicBanner.setOnBannerClickListener(new OnBannerClickListener() {
            @Override
            public void OnBannerClick(int position) {
                // The click position is shifted down by one before indexing, so position 1 maps to
                // musicBannerList index 0.
                final LeanMusicBanner banner = musicBannerList.get(position -1);
                LogUtils.i("click position is " + banner.getType());
                // Type 0 opens a content page with the banner image and text, 1 opens the item's
                // URL in a web page, 2 starts the track flow, 3 opens the linked user; any other
                // type does nothing.
                switch (banner.getType()) {
                    case 0:
                        Intent bannerContentIntent = new Intent(itemView.getContext(), BannerContentActivity.class);
                        bannerContentIntent.putExtra("imageUrl", banner.getBanner().getUrl());
                        bannerContentIntent.putExtra("content", banner.getContent());
                        itemView.getContext().startActivity(bannerContentIntent);
                        break;
                    case 1:
                        Intent webIntent = new Intent(itemView.getContext(), H5Activity.class);
                        webIntent.putExtra("url", banner.getUrl());
                        itemView.getContext().startActivity(webIntent);
                        break;
                    case 2:
                        try {
                            // Reads the linked track and user, stores both in fields for the
                            // asynchronous steps, and starts the purchase check; any exception in
                            // these steps is logged and the click is dropped.
                            LeanLYMusic lyMusic = banner.getAVObject("musicList", LeanLYMusic.class);
                            LeanUser user = banner.getAVUser("userList", LeanUser.class);
                            leanUser = user;
                            LogUtils.i("start music activity music url is " + lyMusic.getMusicUrl().getUrl());
                            music = lyMusic;
                            searchBuyMusic(music.getObjectId());
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils.i("get the banner change error is " + e.toString());
                        }
                        break;
                    case 3:
                        // This local variable shadows the field, so a type-3 click leaves the
                        // stored creator unchanged.
                        final LeanUser leanUser = banner.getAVUser("userList", LeanUser.class);
                        openUserInfoShow(leanUser);
                        break;
                }
            }
        });
    }

    @Override
    public void onViewClick(View view) {

    }

    /**
     * 添加歌曲到播放历史记录里
     * @param music 歌曲
     * @param user 歌曲创建者
     */
    private void addMusicToList(LeanLYMusic music, LeanUser user) {
        // Builds a history record from the track and the optional creator avatar, then merges it
        // into the stored list so that each music URL appears once.
        String musicUrl = music.getMusicUrl().getUrl();
        MusicSaveListBean musicSaveListBean = new MusicSaveListBean();
        musicSaveListBean.setMusicUrl(musicUrl);
        musicSaveListBean.setMusicName(music.getMusicName());
        musicSaveListBean.setBackgroundUrl(music.getCoverImageUrl() == null ? null : music.getCoverImageUrl().getUrl());
        musicSaveListBean.setMusicSingerName(music.getSingerName());
        musicSaveListBean.setTypeTag(music.getTypeTag());
        if (user != null) {
            if (user.getHeadImageUrl() != null) {
                musicSaveListBean.setHeadUrl(user.getHeadImageUrl().getUrl());
            }
        }
        musicSaveListBean.setObjectId(music.getObjectId());
        // The stored list is read as a JSON string, with the empty string as the default when
        // nothing has been saved yet.
        String playList = (String) SharePreferenceUtils.get(itemView.getContext(), "playList", "");
        List<MusicSaveListBean> musicSaveListBeanList = new ArrayList<>();
        // For the empty default, the history becomes a one-element list that holds only the new
        // record.
        if (playList == "") {
            musicSaveListBeanList.add(musicSaveListBean);
        } else {
            // When the raw JSON already contains the URL, the matching entry is swapped out at the
            // same index and keeps its download flag and file path; otherwise the record goes to
            // the end. Example: stored [A, B] and B is played again gives [A, B'], where B'
            // carries B's download state; playing C gives [A, B, C].
            musicSaveListBeanList = JsonUtils.jsonToList(playList, new TypeToken<List<MusicSaveListBean>>(){});
            if (playList.contains(musicSaveListBean.getMusicUrl())) {
                for (int i = 0; i < musicSaveListBeanList.size(); i++) {
                    if (musicSaveListBeanList.get(i).getMusicUrl().equals(musicSaveListBean.getMusicUrl())) {
                        MusicSaveListBean oldSaveBean = musicSaveListBeanList.get(i);
                        musicSaveListBean.setDownload(oldSaveBean.isDownload());
                        musicSaveListBean.setFilePath(oldSaveBean.getFilePath());
                        musicSaveListBeanList.remove(i);
                        musicSaveListBeanList.add(i, musicSaveListBean);
                        break;
                    }
                }
            } else {
                musicSaveListBeanList.add(musicSaveListBean);
            }
        }
        // The whole list is serialized again and overwrites the previous value.
        playList = new Gson().toJson(musicSaveListBeanList);
        SharePreferenceUtils.put(itemView.getContext(), "playList", playList);
    }

    /**
     * Shows a confirm dialog with the track's point price and name. Confirming with a logged-in
     * user buys the track; without a login it opens the login screen instead, and cancel only
     * closes the dialog.
     */
    private void showBuyDialog() {
        final ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("price", String.valueOf(music.getIntegral()) + " 积分");
        bundle.putString("title", music.getMusicName());
        confirmDialogFragment.setArguments(bundle);
        // The cast requires the view's context to be an Activity.
        confirmDialogFragment.show(((Activity)itemView.getContext()).getFragmentManager(), "PasswordDialogFragment");
        confirmDialogFragment.setOnConfirmListener(new ConfirmDialogFragment.OnConfirmClickListener() {
            @Override
            public void onConfirmClick(View v) {
                switch (v.getId()) {
                    case R.id.cancel:
                        confirmDialogFragment.dismiss();
                        break;
                    case R.id.confirm:
                        if (AVUser.getCurrentUser() != null) {
                            confirmDialogFragment.dismiss();
                            // The price is sent negated, so a track costing 5 points is sent as
                            // "-5".
                            buyMusic(String.valueOf(-music.getIntegral()), music.getObjectId());
                        } else {
                            itemView.getContext().startActivity(new Intent(itemView.getContext(), LoginActivity.class));
                            confirmDialogFragment.dismiss();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Sends a GET request with the user id, the signed point amount and the track id while a
     * progress dialog is shown. Both callbacks close the dialog; a failure is only logged.
     */
    private void buyMusic(String integral, String musicId) {
        final DialogUtils dialogUtils = new DialogUtils(itemView.getContext());
        dialogUtils.show();
        Map<String, String> map = new HashMap<>();
        // getCurrentUser() must be non-null here; the only caller checks this before calling.
        map.put("userId", AVUser.getCurrentUser().getObjectId());
        map.put("integral", integral);
        map.put("musicId", musicId);
        OkHttpUtils.get()
                .url("https://music-service.example/leancloud/reduceIntegralMusic.php")
                .params(map)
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
                        // A body of exactly "2" shows a toast and stops; any other body is taken
                        // as success and the track is played.
                        if (response.equals("2")) {
                            ToastUtils.TextToast(itemView.getContext(), "积分不够~", Toast.LENGTH_SHORT);
                        } else {
                            turnToMusicPlay();
                        }
                    }
                });
    }

    /**
     * Requires the music field to be set; the track is written to the history before the player
     * starts.
     */
    private void turnToMusicPlay() {
        Intent musicPlayIntent = new Intent(itemView.getContext(), MusicPlayActivity.class);
        musicPlayIntent.putExtra("musicUrl", music.getMusicUrl().getUrl());
        addMusicToList(music, leanUser);
        itemView.getContext().startActivity(musicPlayIntent);
    }

    /**
     * Free tracks, with an integral of 0, play at once. Any other track needs a login: the current
     * user's buyMusic relation is queried for this id, an empty result opens the buy dialog, a
     * match plays the track, and a query error is only logged.
     */
    private void searchBuyMusic(String musicId) {
        if (music != null) {
            if (music.getIntegral() == 0) {
//            不用积分，直接能听
                turnToMusicPlay();
            } else {
                if (isLogin()) {
                    AVRelation<LeanLYMusic> relation = AVUser.getCurrentUser(LeanUser.class).getRelation("buyMusic");
                    AVQuery<LeanLYMusic> query = relation.getQuery();
                    query.whereEqualTo("objectId", musicId);
                    query.findInBackground(new FindCallback<LeanLYMusic>() {
                        @Override
                        public void done(List<LeanLYMusic> list, AVException e) {
                            if (e == null) {
                                if (list.size() == 0) {
                                    showBuyDialog();
                                } else {
                                    turnToMusicPlay();
                                }
                            } else {
                                LogUtils.i("get the music buy list error is " + e.toString());
                            }
                        }
                    });
                } else {
                    // Without a login the user is sent to the login screen and nothing is played.
                    itemView.getContext().startActivity(new Intent(itemView.getContext(), LoginActivity.class));
                }
            }
        }
    }
}
