// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer (video playback service) written for this app: a black player view with back, title, start, lock and full-screen controls; no video is decoded.
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoPlayer;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.listener.StandardVideoAllCallBack;

/**
 * Hands no playback to its full-screen copy, unlike the library: the copy gets only the URL,
 * title, callback, lock listener and playing flag, and leaving full screen passes only that flag
 * back.
 */
public class StandardGSYVideoPlayer extends GSYVideoPlayer {

    private ImageView backButton;
    private ImageView fullscreenButton;
    private ImageView startButton;
    private ImageView lockButton;
    private TextView titleView;
    private boolean needLockFull;
    private boolean locked;
    private LockClickListener lockClickListener;
    private boolean fullscreen;
    private boolean hideStatusBar;
    private StandardGSYVideoPlayer origin;

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        init();
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundColor(Color.BLACK);
        LinearLayout topBar = new LinearLayout(getContext());
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        backButton = button(android.R.drawable.ic_menu_revert);
        backButton.setVisibility(GONE);
        topBar.addView(backButton);
        titleView = new TextView(getContext());
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine();
        topBar.addView(titleView);
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        startButton = button(android.R.drawable.ic_media_play);
        startButton.setOnClickListener(v -> {
            if (TextUtils.isEmpty(url)) {
                if (callBack != null) {
                    callBack.onClickStartError(url, title);
                }
            } else if (playing) {
                onVideoPause();
            } else {
                startPlayLogic();
            }
        });
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        lockButton = button(android.R.drawable.ic_lock_idle_lock);
        lockButton.setVisibility(GONE);
        lockButton.setOnClickListener(v -> {
            locked = !locked;
            startButton.setVisibility(locked ? GONE : VISIBLE);
            fullscreenButton.setVisibility(locked ? GONE : VISIBLE);
            if (lockClickListener != null) {
                lockClickListener.onClick(v, locked);
            }
        });
        addView(lockButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.START | Gravity.CENTER_VERTICAL));

        fullscreenButton = button(android.R.drawable.ic_menu_crop);
        addView(fullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.BOTTOM));
    }

    private ImageView button(int drawable) {
        ImageView button = new ImageView(getContext());
        button.setImageResource(drawable);
        button.setPadding(16, 16, 16, 16);
        return button;
    }

    @Override
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        titleView.setText(title);
        return super.setUp(url, cacheWithPlay, title);
    }

    @Override
    protected void onStateChanged() {
        startButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    public void setStandardVideoAllCallBack(StandardVideoAllCallBack callBack) {
        setVideoAllCallBack(callBack);
    }

    public void setLockClickListener(LockClickListener lockClickListener) {
        this.lockClickListener = lockClickListener;
    }

    /**
     * Whether the full-screen copy shows the lock button.
     */
    public void setNeedLockFull(boolean needLockFull) {
        this.needLockFull = needLockFull;
    }

    // Rotation by sensor, its landscape lock, the full-screen animation and touch gestures (seek,
    // volume, brightness) have nothing to act on in this stand-in.
    public void setRotateViewAuto(boolean rotateViewAuto) {
    }

    public void setLockLand(boolean lockLand) {
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
    }

    public void setIsTouchWiget(boolean isTouchWiget) {
    }

    /**
     * Covers the activity's content with a full-screen copy of this player and returns it; its back and
     * full-screen buttons leave it again. statusBar hides the status bar meanwhile (these screens have no
     * action bar).
     */
    public GSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // The actionBar argument is not used here; in the library, true also hides the support
        // action bar while full screen lasts.
        Activity activity = activity(context);
        StandardGSYVideoPlayer full = new StandardGSYVideoPlayer(activity);
        full.fullscreen = true;
        full.origin = this;
        full.hideStatusBar = statusBar;
        full.setUp(url, false, title);
        full.callBack = callBack;
        full.playing = playing;
        full.onStateChanged();
        full.lockClickListener = lockClickListener;
        full.lockButton.setVisibility(needLockFull ? VISIBLE : GONE);
        full.backButton.setVisibility(VISIBLE);
        full.backButton.setOnClickListener(v -> backFromWindowFull(activity));
        full.fullscreenButton.setOnClickListener(v -> backFromWindowFull(activity));
        if (statusBar) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(full,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return full;
    }

    /**
     * Leaves the full-screen player of this activity, if one is shown, reporting onQuitFullscreen.
     *
     * @return whether a full-screen player was shown
     */
    public static boolean backFromWindowFull(Context context) {
        Activity activity = activity(context);
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            View child = content.getChildAt(i);
            if (child instanceof StandardGSYVideoPlayer && ((StandardGSYVideoPlayer) child).fullscreen) {
                StandardGSYVideoPlayer full = (StandardGSYVideoPlayer) child;
                content.removeView(full);
                if (full.hideStatusBar) {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                full.origin.playing = full.playing;
                full.origin.onStateChanged();
                if (full.callBack != null) {
                    full.callBack.onQuitFullscreen(full.url, full.title);
                }
                return true;
            }
        }
        return false;
    }

    private static Activity activity(Context context) {
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }
}
