/*
 * Opens a ShareSDK one-key share dialog whose title, text, links and image are filled according to
 * tag, and rewards a completed share. When a platform reports success and userId is non-empty, the
 * daily share count is bumped through AnalyticUtils. The first five shares earn 5 points, which
 * addIntegral sends to the integral API as a GET with the current AVUser's id. Errors and cancels
 * are ignored.
 */
package com.nordalin.asmr.utils;

import android.content.Context;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.avos.avoscloud.AVUser;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class ShareUtils {

    /**
     * @param tag 分享类型：music、video、article 或 game
     */
    public static void showShare(final Context context, String title, String imageUrl, String id, String tag
            , final String userId, String abstracter) {
        OnekeyShare oks = new OnekeyShare();

        // replace removes every occurrence of ".gif", not just the suffix, so "cover.gif" becomes
        // "cover"; imageUrl must be non-null.
        if (imageUrl.endsWith(".gif")) {
            imageUrl = imageUrl.replace(".gif", "");
        }
        // tag must not be null, since switching on a null String throws NullPointerException.
        // Music and video append id as the query string of their player page, while article and
        // game use id itself as the link; any other tag leaves the share fields unset but still
        // shows the dialog.
        switch (tag) {
            case "music":
                oks.setTitle(title + "(来自:梦境ASMR)");
                // text是分享文本
                oks.setText(title + "(来自:梦境ASMR)http://www.share.example/mplayer.html?" + id);
                oks.setComment(title + "(来自:梦境ASMR)http://www.share.example/mplayer.html?" + id);
                oks.setUrl("http://www.share.example/mplayer.html?" + id);
                oks.setSite(title + "(来自:梦境ASMR)");
                oks.setSiteUrl("http://www.share.example/mplayer.html?" + id);
                oks.setTitleUrl("http://www.share.example/mplayer.html?" + id);
                oks.setImageUrl(imageUrl);
                break;
            case "video":
                oks.setTitle(title + "(来自:梦境ASMR)");
                // text是分享文本
                oks.setText(title + "(来自:梦境ASMR)http://www.share.example/a.html?" + id);
                oks.setComment(title + "(来自:梦境ASMR)http://www.share.example/a.html?" + id);
                oks.setUrl("http://www.share.example/a.html?" + id);
                oks.setSite(title + "(来自:梦境ASMR)");
                oks.setSiteUrl("http://www.share.example/a.html?" + id);
                oks.setTitleUrl("http://www.share.example/a.html?" + id);
                oks.setImageUrl(imageUrl);
                break;
            case "article":
                oks.setTitle(title + "(来自:梦境ASMR)");
                oks.setText(abstracter + "(来自:梦境ASMR)" + id);
                oks.setComment(abstracter + "(来自:梦境ASMR)" + id);
                oks.setUrl(id);
                oks.setSite(title + "(来自:梦境ASMR)");
                oks.setSiteUrl(id);
                oks.setTitleUrl(id);
                oks.setImageUrl(imageUrl);
                break;
            // For games, abstracter carries the score shown in the site text, and the title is
            // used without the app suffix.
            case "game":
                oks.setTitle(title);
                oks.setText(id);
                oks.setComment(id);
                oks.setUrl(id);
                oks.setSite("我在梦境ASMR，玩听音辨物得了" + abstracter + "分");
                oks.setSiteUrl(id);
                oks.setTitleUrl(id);
                oks.setImageUrl(imageUrl);
                break;
            default:
                break;
        }
        oks.setCallback(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
            }

            @Override
            public void onComplete(Platform platform, int i,
                                   HashMap<String, Object> hashMap) {
                // userId must be non-null; an empty one means no count is kept and no points or
                // toast follow.
                if (!userId.equals("")) {
                    int times = AnalyticUtils.addTimes("share_day", "share_time");
                    LogUtils.i("分享成功 " + times);
                    // The first five counted shares of a day earn 5 points each.
                    if (times <= 5) {
                        ToastUtils.TextToast(context, "分享成功 +5", Toast.LENGTH_SHORT);
                        addIntegral(5);
                    } else
                        ToastUtils.TextToast(context, "分享成功", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onCancel(Platform platform, int i) {
            }
        });
        // 启动分享GUI
        oks.show(context);
    }

    /**
     * 添加积分
     */
    private static void addIntegral(int i) {
        // Requires a logged-in AVUser, because getObjectId is called directly on the result of
        // getCurrentUser. The response is only logged and errors are ignored, so a failed award is
        // neither reported nor retried.
        Map<String, String> map = new HashMap<>();
        map.put("integral", String.valueOf(i));
        map.put("userId", AVUser.getCurrentUser().getObjectId());
        OkHttpUtils
                .get()
                .url("https://www.api.example/api/integral")
                .params(map)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.i("分享获取积分返回数据---->" + response);
                    }
                });
    }
}
