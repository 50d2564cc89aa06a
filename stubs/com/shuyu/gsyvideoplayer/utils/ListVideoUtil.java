// Stand-in for GSYVideoPlayer's ListVideoUtil (video playback service) written for this app: one player shared by the rows of a list, shown in the row that plays.
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class ListVideoUtil {

    private final Context context;
    private final StandardGSYVideoPlayer player;
    private VideoAllCallBack callBack;
    private ViewGroup fullViewContainer;
    private ViewGroup rowContainer;
    private boolean hideStatusBar;
    private boolean full;
    private int playPosition = -1;
    private String playTAG = "";
    private String url;
    private String title;

    public ListVideoUtil(Context context) {
        this.context = context;
        player = new StandardGSYVideoPlayer(context);
        player.getFullscreenButton().setOnClickListener(v -> {
            if (full) {
                leaveFull();
            } else {
                enterFull();
            }
        });
        player.getBackButton().setOnClickListener(v -> leaveFull());
    }

    public void setFullViewContainer(ViewGroup fullViewContainer) {
        this.fullViewContainer = fullViewContainer;
    }

    public void setHideStatusBar(boolean hideStatusBar) {
        this.hideStatusBar = hideStatusBar;
    }

    /**
     * No stream is fetched here, so there is no mobile-data warning to show.
     */
    public void setNeedShowWifiTip(boolean needShowWifiTip) {
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        this.callBack = callBack;
        player.setVideoAllCallBack(callBack);
    }

    public void setPlayPositionAndTag(int playPosition, String playTAG) {
        this.playPosition = playPosition;
        this.playTAG = playTAG;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public String getPlayTAG() {
        return playTAG;
    }

    /**
     * Fills a row's container: the player when this row (position and tag) is the one playing,
     * otherwise the cover with the play button shown.
     */
    public void addVideoPlayer(int position, View cover, String tag, ViewGroup container, View playBtn) {
        boolean plays = position == playPosition && tag.equals(playTAG) && !full;
        container.removeAllViews();
        View shown = plays ? player : cover;
        if (shown.getParent() != null) {
            ((ViewGroup) shown.getParent()).removeView(shown);
        }
        container.addView(shown, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (plays) {
            rowContainer = container;
        } else if (container == rowContainer) {
            rowContainer = null;
        }
        playBtn.setVisibility(plays ? View.INVISIBLE : View.VISIBLE);
    }

    public void startPlay(String url, String title) {
        this.url = url;
        this.title = title;
        player.setUp(url, false, title);
        player.startPlayLogic();
    }

    public StandardGSYVideoPlayer getGsyVideoPlayer() {
        return player;
    }

    public boolean isFull() {
        return full;
    }

    /**
     * There is no small floating window here.
     */
    public boolean isSmall() {
        return false;
    }

    // No video is decoded, so there is no length or position to give.
    public int getDuration() {
        return 0;
    }

    public int getCurrentPositionWhenPlaying() {
        return 0;
    }

    public void releaseVideoPlayer() {
        if (full) {
            leaveFull();
        }
        if (player.getParent() != null) {
            ((ViewGroup) player.getParent()).removeView(player);
        }
        player.release();
        rowContainer = null;
        playPosition = -1;
        playTAG = "";
    }

    private void enterFull() {
        if (player.getParent() != null) {
            ((ViewGroup) player.getParent()).removeView(player);
        }
        fullViewContainer.addView(player, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        fullViewContainer.setVisibility(View.VISIBLE);
        player.getBackButton().setVisibility(View.VISIBLE);
        if (hideStatusBar) {
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        full = true;
    }

    private void leaveFull() {
        if (!full) {
            return;
        }
        fullViewContainer.removeView(player);
        player.getBackButton().setVisibility(View.GONE);
        if (rowContainer != null) {
            rowContainer.removeAllViews();
            rowContainer.addView(player, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (hideStatusBar) {
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        full = false;
        if (callBack != null) {
            callBack.onQuitFullscreen(url, title);
        }
    }
}
