/*
 * Plays one fixed remote MP4 full screen in a StandardGSYVideoPlayer. onCreate removes the title
 * bar and sets the fullscreen flag before inflating the layout, then configures the player. The
 * fullscreen button rotates the screen through OrientationUtils, and the back button goes to
 * onBackPressed. onPause pauses playback, and onDestroy releases the orientation listener and
 * every player.
 */
package com.nordalin.asmr.activity;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.nordalin.asmr.R;
import com.nordalin.asmr.common.BaseActivity;
import com.nordalin.asmr.event.BaseEvent;
import com.shuyu.gsyvideoplayer.GSYVideoPlayer;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class VideoTestActivity extends BaseActivity {

    private StandardGSYVideoPlayer videoPlayer;
    OrientationUtils orientationUtils;
    @Override
    public void onCreate() {
        // Window features must be requested before setContentView, otherwise Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_test);
        videoPlayer = (StandardGSYVideoPlayer) findViewById(R.id.video);
        videoPlayer.setUp("http://data.vod.itc.cn/?new=/52/107/G8fkQ7VfJRzME8DOAI5cVA.mp4&vid=3540397&prod=app", false, "测试视频");
        videoPlayer.getBackButton().setVisibility(View.VISIBLE);
        // OrientationUtils is kept in a field so onDestroy can release its listener.
        orientationUtils = new OrientationUtils(this, videoPlayer);
        videoPlayer.getFullscreenButton().setOnClickListener(v -> orientationUtils.resolveByClick());
        videoPlayer.setIsTouchWiget(true);
        videoPlayer.getBackButton().setOnClickListener(v -> onBackPressed());
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPlayer.onVideoPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both releases happen together so no orientation callback or player outlives the screen.
        orientationUtils.releaseListener();
        GSYVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onViewClick(View v) {

    }

    @Override
    public void onEventReceive(BaseEvent event) {

    }


}
