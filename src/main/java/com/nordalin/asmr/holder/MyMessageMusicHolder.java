/*
 * Binds a reply notification about a music track and decides what a tap on the track card does.
 * Free tracks (integral 0) open in the player at once. Otherwise, a logged-in user's "buyMusic"
 * relation is queried: an owned track opens, and an unowned one shows a purchase dialog.
 * Confirming the purchase sends a GET to a PHP endpoint that deducts points, and any reply other
 * than "2" leads to turnToMusicPlay. That method also records the track in the play list stored as
 * JSON in shared preferences. leanLYMusic, set in bindTo, is the state that every later step
 * reads.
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
import com.nordalin.asmr.bean.LeanReply;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.bean.MusicSaveListBean;
import com.nordalin.asmr.common.BaseReplyMessageHolder;
import com.nordalin.asmr.fragment.ConfirmDialogFragment;
import com.nordalin.asmr.utils.DateUtils;
import com.nordalin.asmr.utils.DialogUtils;
import com.nordalin.asmr.utils.ImageUtils;
import com.nordalin.asmr.utils.JsonUtils;
import com.nordalin.asmr.utils.LogUtils;
import com.nordalin.asmr.utils.SharePreferenceUtils;
import com.nordalin.asmr.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

public class MyMessageMusicHolder extends BaseReplyMessageHolder {

    private ImageView iv_music_bg;
    private TextView tv_music_user_name;
    private TextView tv_music_name;
    private RelativeLayout rl_music_message;
    private LeanLYMusic leanLYMusic;

    public MyMessageMusicHolder(View itemView) {
        super(itemView);
        iv_music_bg = itemView.findViewById(R.id.iv_music_bg);
        tv_music_name = itemView.findViewById(R.id.tv_music_name);
        tv_music_user_name = itemView.findViewById(R.id.tv_music_user_name);
        rl_music_message = itemView.findViewById(R.id.rl_music_message);
        rl_music_message.setOnClickListener(this);
    }

    @Override
    public void bindTo(LeanReply leanReply) {
        this.reply = leanReply;
        AVUser replyUser = leanReply.getAVUser("replyUserList");
        leanUser = leanReply.getAVUser("replyUserList",LeanUser.class);
        if(replyUser.getAVFile("headImageUrl")!=null){
            ImageUtils.setNetImage(itemView.getContext(), replyUser.getAVFile("headImageUrl").getUrl(),iv_user_avatar);
        }
        tv_user_name.setText(leanUser.getiName());
        tv_time.setText(DateUtils.getShowTime(leanReply.getCreatedAt()));
        currentMessage = leanReply.getMessage();
        // collect the @user mentions in the message
        Pattern pattern = Pattern.compile("@[^@ ]+");
        Matcher matcher = pattern.matcher(currentMessage);
        // Mentions are found the same way as in the other reply holders: "@" followed by
        // characters up to the next "@" or space, each stored with its start offset.
        while (matcher.find()){
            String group = matcher.group();
            currentMatcherMap.put(group,matcher.start());
            currentStringList.add(group);
            LogUtils.i("get the matcher start is "+matcher.start());
        }
        tv_comment.setText(getClickableSpan());
        tv_comment.setMovementMethod(LinkMovementMethod.getInstance());
        // Any failure while reading the music pointer, including a null leanLYMusic, is caught and
        // printed. Binding still goes on to the level badge and identity icon, and a null
        // leanLYMusic makes later taps on the card do nothing.
        try{
            leanLYMusic = leanReply.getAVObject("musicList",LeanLYMusic.class);
            if(leanLYMusic.getCoverImageUrl()!=null){
                ImageUtils.setNetImage(itemView.getContext(),leanLYMusic.getCoverImageUrl().getUrl(),iv_music_bg);
            }
            tv_music_user_name.setText(leanLYMusic.getSingerName());
            tv_music_name.setText(leanLYMusic.getMusicName());
        }catch (Exception e){
            e.printStackTrace();
        }
        switch (LeanUser.getLevel(leanUser.getIntegral())){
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
        LeanUser.setIdentityImage(leanUser.getIdentity(),iv_user_identity);

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()){
            case R.id.iv_user_avatar:
                LogUtils.i("get the user head click");
                openUserInfoShow(leanUser);
                break;
            case R.id.rl_music_message:
                // The track card is not clickable until a music object has been bound.
                if(leanLYMusic==null){
                    return;
                }
                searchBuyMusic(leanLYMusic.getObjectId());
                break;
        }
    }

    private void addMusicToList(){
        // Builds the play-list entry from the bound track; a missing cover is stored as a null
        // background URL.
        String musicUrl = leanLYMusic.getMusicUrl().getUrl();
        MusicSaveListBean musicSaveListBean = new MusicSaveListBean();
        musicSaveListBean.setMusicUrl(musicUrl);
        musicSaveListBean.setMusicName(leanLYMusic.getMusicName());
        musicSaveListBean.setBackgroundUrl(leanLYMusic.getCoverImageUrl() == null ? null : leanLYMusic.getCoverImageUrl().getUrl());
        musicSaveListBean.setMusicSingerName(leanLYMusic.getSingerName());
        musicSaveListBean.setObjectId(leanLYMusic.getObjectId());
        musicSaveListBean.setTypeTag(leanLYMusic.getTypeTag());
        // 将播放记录以Json字符串的形式保存在sharePreference中
        String playList = (String) SharePreferenceUtils.get(itemView.getContext(), "playList", "");
        // When the preference is empty, this new list holds just the current track; otherwise it
        // is replaced by the parsed list.
        List<MusicSaveListBean> musicSaveListBeanList = new ArrayList<>();
        // 如果字符串为空
        if("".equals(playList)){
            musicSaveListBeanList.add(musicSaveListBean);
        }
        // 如果字符串不为空
        else{
            // 先将json字符串转换成List<MusicSaveListBean>列表
            musicSaveListBeanList = JsonUtils.jsonToList(playList,new TypeToken<List<MusicSaveListBean>>(){});
            // 如果播放列表中已经存在这个音乐
            if(playList.contains(musicSaveListBean.getMusicUrl())){
                // The raw JSON substring test above is followed by a search for the entry whose
                // URL is exactly equal.
                for (int i=0;i<musicSaveListBeanList.size();i++){
                    if(musicSaveListBeanList.get(i).getMusicUrl().equals(musicSaveListBean.getMusicUrl())){
                        MusicSaveListBean oldSaveBean = musicSaveListBeanList.get(i);
                        // The download flag and local file path from the old entry are carried
                        // over, so refreshing an entry does not lose a downloaded copy.
                        musicSaveListBean.setDownload(oldSaveBean.isDownload());
                        musicSaveListBean.setFilePath(oldSaveBean.getFilePath());
                        // Removing and inserting at the same index replaces the entry in place,
                        // keeping its position in the play list.
                        musicSaveListBeanList.remove(i);
                        musicSaveListBeanList.add(i,musicSaveListBean);
                        break;
                    }
                }

            }
            // 没有这个音乐
            else{
                // A track not yet in the list is appended at the end.
                musicSaveListBeanList.add(musicSaveListBean);
            }
        }
        // The whole list is serialized again and overwrites the stored "playList" value.
        playList = new Gson().toJson(musicSaveListBeanList);
        SharePreferenceUtils.put(itemView.getContext(),"playList",playList);
    }

    private void showBuyDialog() {
        ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();
        Bundle bundle = new Bundle();
        // The price label is the track's integral followed by the points unit, for example "30
        // 积分".
        String price = String.valueOf(leanLYMusic.getIntegral())+" 积分";
        bundle.putString("price",price);
        bundle.putString("title",leanLYMusic.getMusicName());
        confirmDialogFragment.setArguments(bundle);
        // The cast requires an Activity context, because the dialog is shown through that
        // Activity's fragment manager.
        confirmDialogFragment.show(((Activity)itemView.getContext()).getFragmentManager(), "PasswordDialogFragment");
        confirmDialogFragment.setOnConfirmListener(new ConfirmDialogFragment.OnConfirmClickListener() {
            @Override
            public void onConfirmClick(View v) {
                switch (v.getId()){
                    case R.id.cancel:
                        confirmDialogFragment.dismiss();
                        break;
                    case R.id.confirm:
                        // Buying needs a logged-in user; without one, the dialog closes and the
                        // login screen opens instead.
                        if(AVUser.getCurrentUser()!=null){
                            confirmDialogFragment.dismiss();
                            // The deduction is sent as a negated string; an integral of 30 becomes
                            // "-30".
                            buyMusic(String.valueOf(-leanLYMusic.getIntegral()),leanLYMusic.getObjectId());
                        }else {
                            itemView.getContext().startActivity(new Intent(itemView.getContext(),LoginActivity.class));
                            confirmDialogFragment.dismiss();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Shows a progress dialog while the deduction request runs; both callbacks dismiss it. It is
     * reached only from the confirm branch, after a non-null current user was checked.
     */
    private void buyMusic(String newIntegral,String musicId) {
        DialogUtils dialogUtils = new DialogUtils(itemView.getContext());
        dialogUtils.show();
        Map<String,String > params = new HashMap<>();
        params.put("userId",AVUser.getCurrentUser().getObjectId());
        params.put("integral",newIntegral);
        params.put("musicId",musicId);
        // userId, integral and musicId are sent as query parameters of a GET request.
        OkHttpUtils.get().url("https://asmr-app.example/leancloud/reduceIntegralMusic.php").params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.i("buy music error is "+ e.toString());
                // A network failure is only logged; the user sees no message and the player does
                // not open.
                dialogUtils.dismiss();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.i("buy music callback is "+ response);
                dialogUtils.dismiss();
                // "2" is the only reply treated as "not enough points"; every other reply body
                // counts as a successful purchase.
                if(response.equals("2")){
                    ToastUtils.TextToast(itemView.getContext(),"积分不够~",0);
                }else{
                    turnToMusicPlay();
                }
            }
        });
    }

    /**
     * Opens the player for the bound track's audio URL, saving the track into the play list before
     * the activity is started.
     */
    private void turnToMusicPlay() {
        Intent intent = new Intent(itemView.getContext(), MusicPlayActivity.class);
        String url = leanLYMusic.getMusicUrl().getUrl();
        intent.putExtra("musicUrl",url);
        addMusicToList();
        itemView.getContext().startActivity(intent);
    }

    private void searchBuyMusic(String musicId) {
        // Free tracks skip both the login check and the purchase lookup.
        if(leanLYMusic.getIntegral()==0){
            turnToMusicPlay();
            return;
        }
        if(!isLogin()){
            itemView.getContext().startActivity(new Intent(itemView.getContext(),LoginActivity.class));
            return;
        }
        // 在后台查询这首歌有没有被当前用户购买
        LeanUser user = AVUser.getCurrentUser(LeanUser.class);
        // The user's "buyMusic" relation is narrowed to this one objectId, so a non-empty result
        // means the track was already bought.
        AVRelation<LeanLYMusic> baughtRelation = user.getRelation("buyMusic");
        AVQuery<LeanLYMusic> query = baughtRelation.getQuery();
        query.whereEqualTo("objectId",musicId);
        query.findInBackground(new FindCallback<LeanLYMusic>() {
            @Override
            public void done(List<LeanLYMusic> list, AVException e) {
                if(e==null){
                    if(list.size()!=0){
                        turnToMusicPlay();
                    }else{
                        showBuyDialog();
                    }
                }else{
                    LogUtils.i("get the music buy list error is "+e.toString());
                }
            }
        });
    }
}
