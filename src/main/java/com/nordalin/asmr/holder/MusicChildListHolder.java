/*
 * Binds one track row, with its cover, name, creator avatar, level and identity badges, and starts
 * playback, profile or level actions when parts of the row are tapped. Tapping the cover runs the
 * same flow as the banner: free tracks play at once, paid tracks are checked against the current
 * user's buyMusic relation, and unbought ones go through a confirm dialog and a point-deducting
 * request. Before MusicPlayActivity opens, the track is merged into the JSON play history in
 * shared preferences. bindTo(music, user) must run before any tap, since the click handlers read
 * the music and user fields it sets.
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.LoginActivity;
import com.nordalin.asmr.activity.MusicPlayActivity;
import com.nordalin.asmr.bean.LeanLYMusic;
import com.nordalin.asmr.bean.LeanUser;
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
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * One holder per list row; it keeps the bound track and its creator so click handlers can act on
 * them later.
 */
public class MusicChildListHolder extends BaseHolder {
    public ImageView iv_music_background;
    public TextView tv_music_name;
    public TextView tv_music_creator;
    public ImageView iv_music_delete;
    public CircleImageView iv_music_head;
    public RelativeLayout rl_music_delete;
    private LeanLYMusic music;
    private LeanUser user;
    private ImageView iv_user_level;
    private ImageView iv_user_identity;

    /**
     * Looks up every row view once, then registers the holder as the click listener for the
     * identity badge, cover, avatar and level badge.
     */
    public MusicChildListHolder(View itemView) {
        super(itemView);
        iv_music_background = itemView.findViewById(R.id.iv_music_background);
        iv_music_head = itemView.findViewById(R.id.iv_music_head);
        tv_music_creator = itemView.findViewById(R.id.tv_music_creator);
        tv_music_name = itemView.findViewById(R.id.tv_music_name);
        iv_music_delete = itemView.findViewById(R.id.iv_music_delete);
        rl_music_delete = itemView.findViewById(R.id.rl_music_delete);
        iv_user_level = itemView.findViewById(R.id.iv_user_level);
        iv_user_identity = itemView.findViewById(R.id.iv_user_identity);
        iv_user_identity.setOnClickListener(this);
        iv_music_background.setOnClickListener(this);
        iv_music_head.setOnClickListener(this);
        iv_user_level.setOnClickListener(this);
    }

    /**
     * Stores the track and user for later clicks and fills the texts and images. When the cover or
     * user data is missing, the affected views are not touched.
     */
    public void bindTo(LeanLYMusic music, LeanUser user) {
        this.music = music;
        this.user =user;
        tv_music_creator.setText(music.getSingerName());
        tv_music_name.setText(music.getMusicName());
        if (music.getCoverImageUrl() != null) {
            ImageUtils.setNetImage(itemView.getContext(), music.getCoverImageUrl().getUrl(), iv_music_background);
        }
        if (user != null) {
            if (user.getHeadImageUrl() != null) {
                ImageUtils.setNetImage(itemView.getContext(), user.getHeadImageUrl().getUrl(), iv_music_head);
            }
            // The level comes from the user's integral value; only the three listed levels change
            // the badge, so any other value leaves it as the previous binding set it.
            switch (LeanUser.getLevel(user.getInt("integral"))) {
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
            // The identity badge is updated only when a user is present.
            LeanUser.setIdentityImage(user.getIdentity(), iv_user_identity);
        }
    }

    /**
     * Shows or hides the delete overlay for this row, independent of the track binding.
     */
    public void bindTo(boolean isDelete) {
        if (isDelete) {
            rl_music_delete.setVisibility(View.VISIBLE);
        } else {
            rl_music_delete.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewClick(View view) {
        // Dispatches by view id: level badge, cover or avatar. Ids without a case do nothing.
        switch (view.getId()) {
            case R.id.iv_user_level:
                startLevelActivity();
                break;
            case R.id.iv_music_background:
                // The cover starts the purchase check for the bound track; music must already be
                // bound.
                searchBuyMusic(music.getObjectId());
                break;
            case R.id.iv_music_head:
                openUserInfoShow(user);
                break;
        }
    }

    /**
     * 添加歌曲到播放历史记录里
     */
    private void addMusicToList() {
        // Builds a history record from the bound track and user, then merges it into the stored
        // list so that each music URL appears once.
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
        // The stored history is read as a JSON string, with the empty string as the default when
        // nothing has been saved.
        String playList = (String) SharePreferenceUtils.get(itemView.getContext(), "playList", "");
        List<MusicSaveListBean> musicSaveListBeanList = new ArrayList<>();
        // For the empty default, the history becomes a one-element list that holds only this
        // record.
        if (playList == "") {
            musicSaveListBeanList.add(musicSaveListBean);
        } else {
            // When the raw JSON contains this URL, the matching entry is replaced at the same
            // index and keeps its download flag and file path; otherwise the record is appended.
            // Example: [A, B] and B played again gives [A, B'], while playing C gives [A, B, C].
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
        // The merged list replaces the stored value in full.
        playList = new Gson().toJson(musicSaveListBeanList);
        SharePreferenceUtils.put(itemView.getContext(), "playList", playList);
    }

    /**
     * Shows the price and name in a confirm dialog. Confirming while logged in starts the
     * purchase; confirming while logged out opens the login screen; cancel only closes the dialog.
     */
    private void showBuyDialog() {
        final ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("price", String.valueOf(music.getIntegral()) + " 积分");
        bundle.putString("title", music.getMusicName());
        confirmDialogFragment.setArguments(bundle);
        // The cast needs the row's context to be an Activity.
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
                            // The point cost is sent as a negative number, so a cost of 3 is sent
                            // as "-3".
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
     * Sends a GET request with the user id, the signed points and the track id while a progress
     * dialog is shown; both callbacks close it, and a network error is only logged.
     */
    private void buyMusic(String integral, String musicId) {
        final DialogUtils dialogUtils = new DialogUtils(itemView.getContext());
        dialogUtils.show();
        Map<String, String> map = new HashMap<>();
        // The current user must be non-null; showBuyDialog checks this before calling.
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
                        // Only the exact body "2" shows the toast; every other body is treated as
                        // a successful purchase and plays the track.
                        if (response.equals("2")) {
                            ToastUtils.TextToast(itemView.getContext(), "积分不够~", Toast.LENGTH_SHORT);
                        } else {
                            turnToMusicPlay();
                        }
                    }
                });
    }

    /**
     * The history is updated before the player activity starts, so the record exists once playback
     * begins.
     */
    private void turnToMusicPlay() {
        Intent musicPlayIntent = new Intent(itemView.getContext(), MusicPlayActivity.class);
        musicPlayIntent.putExtra("musicUrl", music.getMusicUrl().getUrl());
        addMusicToList();
        itemView.getContext().startActivity(musicPlayIntent);
    }

    /**
     * Free tracks play at once. Paid tracks need a login: the current user's buyMusic relation is
     * queried for this id, no match opens the buy dialog, a match plays, and a query error is only
     * logged.
     */
    private void searchBuyMusic(String musicId) {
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
                // Without a login the login screen opens and nothing is played.
                itemView.getContext().startActivity(new Intent(itemView.getContext(), LoginActivity.class));
            }
        }

    }
}
