/*
 * Binds one music entry to a list row and decides what happens when its cover is tapped. bindTo
 * stores the MusicListBean that every click path and the purchase flow later read, so it must run
 * before any click. A free track plays at once. A paid track needs a logged-in user; a query on
 * that user's "buyMusic" relation then decides between playing and showing a confirm dialog, whose
 * confirm button calls a remote endpoint to spend points. The only path to playback saves the
 * track into a JSON play list kept in shared preferences under "playList", then opens
 * MusicPlayActivity with the track URL.
 */
package com.nordalin.asmr.holder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.LoginActivity;
import com.nordalin.asmr.activity.MusicPlayActivity;
import com.nordalin.asmr.activity.PersonalShowActivity;
import com.nordalin.asmr.bean.LeanLYMusic;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.bean.MusicListBean;
import com.nordalin.asmr.bean.MusicSaveListBean;
import com.nordalin.asmr.common.BaseHolder;
import com.nordalin.asmr.fragment.ConfirmDialogFragment;
import com.nordalin.asmr.utils.DialogUtils;
import com.nordalin.asmr.utils.ImageUtils;
import com.nordalin.asmr.utils.JsonUtils;
import com.nordalin.asmr.utils.LogUtils;
import com.nordalin.asmr.utils.SharePreferenceUtils;
import com.nordalin.asmr.utils.ToastUtils;
import com.nordalin.asmr.views.CircleImageView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MusicListHolder extends BaseHolder {
    public ImageView iv_music_background;
    public CircleImageView iv_music_head;
    public TextView tv_music_creator;
    public TextView tv_music_name;
    private ImageView iv_user_level;
    private ImageView iv_user_identity;
    /**
     * Bean of the currently bound row; replaced on each bindTo and read by all click handlers and
     * the purchase flow.
     */
    private MusicListBean musicListBean;


    public MusicListHolder(View itemview) {
        super(itemview);
        iv_music_background = (ImageView) itemview.findViewById(R.id.iv_music_background);
        iv_music_head = (CircleImageView) itemview.findViewById(R.id.iv_music_head);
        tv_music_creator = (TextView) itemview.findViewById(R.id.tv_music_creator);
        tv_music_name = (TextView) itemview.findViewById(R.id.tv_music_name);
        iv_user_level = (ImageView) itemview.findViewById(R.id.iv_user_level);
        iv_user_identity = (ImageView) itemview.findViewById(R.id.iv_user_identity);
        // Only these three views are click targets in this row; the identity badge has no
        // listener.
        iv_music_background.setOnClickListener(this);
        iv_music_head.setOnClickListener(this);
        iv_user_level.setOnClickListener(this);
    }

    public void bindTo(final MusicListBean musicListBean) {
        this.musicListBean = musicListBean;
        tv_music_creator.setText(musicListBean.getSingerName());
        tv_music_name.setText(musicListBean.getMusicName());
        // Cover and avatar loads are skipped when their URL is null.
        if (musicListBean.getCoverImageUrl() != null) {
            ImageUtils.setNetImage(itemView.getContext(), musicListBean.getCoverImageUrl(), iv_music_background);
        }
        // Avatar, level badge and identity badge are updated only when the bean has an uploader
        // attached.
        if (musicListBean.getUserList() != null) {
            if (musicListBean.getUserList().getHeadImageUrl() != null) {
                ImageUtils.setNetImage(itemView.getContext(), musicListBean.getUserList().getHeadImageUrl(), iv_music_head);
            }
            // getLevel maps the uploader's points to a level constant: LEVEL_NONE hides the badge,
            // and the other two show their matching icon.
            switch (LeanUser.getLevel(musicListBean.getUserList().getIntegral())) {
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
            LeanUser.setIdentityImage(musicListBean.getUserList().getIdentity(), iv_user_identity);
        }
    }


    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.iv_user_level:
                startLevelActivity();
                break;
            case R.id.iv_music_background:
                // Tapping the cover starts the purchase check, which ends either in playback, a
                // login screen or the buy dialog.
                searchBuyMusic(musicListBean.getObjectId());
                break;
            case R.id.iv_music_head:
                // Without an uploader there is no objectId to open a profile for, so the tap is
                // ignored.
                if (musicListBean.getUserList() == null) {
                    break;
                }
                Intent userInfoIntent = new Intent(itemView.getContext(), PersonalShowActivity.class);
                userInfoIntent.putExtra("userObjectId", musicListBean.getUserList().getObjectId());
                itemView.getContext().startActivity(userInfoIntent);
                break;
            default:
                break;
        }
    }

    private void showBuyDialog() {
        final ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
        Bundle bundle = new Bundle();
        // The price label is the point cost followed by a fixed suffix; a cost of 30 is shown as
        // "30" plus that suffix.
        bundle.putString("price", String.valueOf(musicListBean.getIntegral() + " 积分"));
        bundle.putString("title", musicListBean.getMusicName());
        confirmDialogFragment.setArguments(bundle);
        // The cast requires the row's context to be an Activity, because the dialog is shown
        // through that Activity's fragment manager.
        confirmDialogFragment.show(((Activity) (itemView.getContext())).getFragmentManager(), "PasswordDialogFragment");
        confirmDialogFragment.setOnConfirmListener(new ConfirmDialogFragment.OnConfirmClickListener() {
            @Override
            public void onConfirmClick(View v) {
                switch (v.getId()) {
                    case R.id.cancel:
                        confirmDialogFragment.dismiss();
                        break;
                    case R.id.confirm:
                        // Login is checked again at confirm time because buyMusic reads the
                        // current user's objectId directly.
                        if (AVUser.getCurrentUser() != null) {
                            confirmDialogFragment.dismiss();
                            // The cost is sent negated, so a 30-point track sends "-30" as the
                            // integral parameter.
                            buyMusic(String.valueOf(-musicListBean.getIntegral()), musicListBean.getObjectId());
                        } else {
                            itemView.getContext().startActivity(new Intent(itemView.getContext(), LoginActivity.class));
                            confirmDialogFragment.dismiss();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void addMusicToList() {
        final String musicUrl = musicListBean.getMusicUrl();
        MusicSaveListBean musicSaveListBean = new MusicSaveListBean();
        musicSaveListBean.setMusicUrl(musicUrl);
        musicSaveListBean.setMusicName(musicListBean.getMusicName());
        musicSaveListBean.setBackgroundUrl(musicListBean.getCoverImageUrl());
        musicSaveListBean.setMusicSingerName(musicListBean.getSingerName());
        musicSaveListBean.setTypeTag(musicListBean.getTypeTag());
        if (musicListBean.getUserList() != null && musicListBean.getUserList().getHeadImageUrl() != null) {
            musicSaveListBean.setHeadUrl(musicListBean.getUserList().getHeadImageUrl());
        }
        musicSaveListBean.setObjectId(musicListBean.getObjectId());

        // The play list is stored as one JSON string. The empty default means nothing has been
        // saved yet, so the list then starts with just this track.
        String playList = (String) SharePreferenceUtils.get(itemView.getContext(), "playList", "");
        List<MusicSaveListBean> musicSaveListBeanList = new ArrayList<>();
        if ("".equals(playList)) {
            musicSaveListBeanList.add(musicSaveListBean);
        } else {
            musicSaveListBeanList = JsonUtils.jsonToList(playList, new TypeToken<List<MusicSaveListBean>>() {
            });
            // Tracks are matched by music URL: the raw JSON is first scanned for the URL, then the
            // parsed list is searched for the entry with that exact URL.
            if (playList.contains(musicSaveListBean.getMusicUrl())) {
                for (int i = 0; i < musicSaveListBeanList.size(); i++) {
                    if (musicSaveListBeanList.get(i).getMusicUrl().equals(musicSaveListBean.getMusicUrl())) {
                        MusicSaveListBean oldSaveBean = musicSaveListBeanList.get(i);
                        // The replacement keeps the old entry's download flag and file path, so
                        // adding a track again does not lose its local copy.
                        musicSaveListBean.setDownload(oldSaveBean.isDownload());
                        musicSaveListBean.setFilePath(oldSaveBean.getFilePath());

                        // Removing and then inserting at the same index replaces the entry in
                        // place and keeps its position; break stops after the first match.
                        musicSaveListBeanList.remove(i);
                        musicSaveListBeanList.add(i, musicSaveListBean);
                        break;
                    }
                }
            } else {
                // A track not yet in the list is appended at the end.
                musicSaveListBeanList.add(musicSaveListBean);
            }
        }
        // The whole list is serialized again and overwrites the stored value.
        playList = new Gson().toJson(musicSaveListBeanList);
        SharePreferenceUtils.put(itemView.getContext(), "playList", playList);
    }

    /**
     * @param integral 支付积分
     * @param musicId  音频objectId
     */
    private void buyMusic(String integral, String musicId) {
        // The progress dialog stays up until either callback runs; both of them dismiss it.
        final DialogUtils dialogUtils = new DialogUtils(itemView.getContext());
        dialogUtils.show();

        Map<String, String> map = new HashMap<>();
        // Callers must make sure a user is logged in, since this reads the current user's objectId
        // without a check.
        map.put("userId", AVUser.getCurrentUser().getObjectId());
        map.put("integral", integral);
        map.put("musicId", musicId);

        GetBuilder builder = OkHttpUtils.get()
                .url("https://music-server.example/leancloud/reduceIntegralMusic.php");
        builder.params(map)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure is only logged; apart from the dialog closing, the
                        // user sees nothing.
                        LogUtils.i("buy music error is " + e.toString());
                        dialogUtils.dismiss();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.i("buy music callback is " + response);
                        dialogUtils.dismiss();
                        // A body of "2" means the user has too few points and shows a toast; every
                        // other body is taken as success and opens the player.
                        if (response.equals("2")) {
                            ToastUtils.TextToast(itemView.getContext(), "积分不够~", 0);
                        } else {
                            turnToMusicPlay();
                        }
                    }
                });
    }

    /**
     * 调用音乐播放界面进行播放
     */
    private void turnToMusicPlay() {
        Intent intent = new Intent(itemView.getContext(), MusicPlayActivity.class);
        intent.putExtra("musicUrl", musicListBean.getMusicUrl());
        // The track is written to the stored play list before the player activity is started.
        addMusicToList();
        itemView.getContext().startActivity(intent);
    }

    /**
     * 判断音乐是否是购买的音乐
     *
     * @param musicId
     */
    private void searchBuyMusic(String musicId) {
        // A cost of 0 marks a free track, which plays without any login or purchase check.
        if (musicListBean.getIntegral() == 0) {
            turnToMusicPlay();
            //未登录账号按钮弹出登录框
        } else {
            // For a paid track, a user who is not logged in is sent to the login screen and
            // nothing plays.
            if (!isLogin()) {
                itemView.getContext().startActivity(new Intent(itemView.getContext(), LoginActivity.class));
            } else {
                // Queries the current user's "buyMusic" relation for this objectId; one or more
                // results mean the track was already bought.
                AVRelation<LeanLYMusic> leanLYMusicAVRelation = AVUser.getCurrentUser(LeanUser.class).getRelation("buyMusic");
                AVQuery<LeanLYMusic> leanLYMusicAVQuery = leanLYMusicAVRelation.getQuery();
                leanLYMusicAVQuery.whereEqualTo("objectId", musicId);
                leanLYMusicAVQuery.findInBackground(new FindCallback<LeanLYMusic>() {
                    @Override
                    public void done(List<LeanLYMusic> list, AVException e) {
                        if (e == null) {
                            if (list.size() != 0) {
                                turnToMusicPlay();
                            } else {
                                // An empty result means the track has not been bought yet, so the
                                // purchase dialog is offered.
                                showBuyDialog();
                            }
                        } else {
                            // When the query fails, the error is only logged: no dialog is shown
                            // and nothing plays.
                            LogUtils.i("get the music buy list error is " + e.toString());
                        }
                    }
                });
            }
        }
    }
}
