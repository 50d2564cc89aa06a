/*
 * Plays tracks through a bound MusicService and shows the current track's artwork, progress,
 * comments, collection state and rating. onCreate binds the service. When the connection arrives,
 * playServiceConnection either finds the track named by the "musicUrl" extra (adding it from the
 * download list if needed) and starts it on a worker thread, or rebuilds the screen from the track
 * the service is already playing. Service callbacks reach the UI through musicEventListener and
 * updateHandler; a track change refreshes the header, comments and collection icon. The shared
 * fields musicSaveListBeanList, currentPosition and musicObjectId link these steps, and every
 * cloud query reads musicObjectId when it is issued.
 */
package com.nordalin.asmr.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordalin.asmr.R;
import com.nordalin.asmr.adapter.MusicMessageListAdapter;
import com.nordalin.asmr.bean.LeanDanmu;
import com.nordalin.asmr.bean.LeanLYMusic;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.bean.MusicDownloadBean;
import com.nordalin.asmr.bean.MusicSaveListBean;
import com.nordalin.asmr.common.BaseActivity;
import com.nordalin.asmr.common.Constants;
import com.nordalin.asmr.event.BaseEvent;
import com.nordalin.asmr.event.UserSearchEvent;
import com.nordalin.asmr.fragment.RatingDialogFragment;
import com.nordalin.asmr.service.MusicService;
import com.nordalin.asmr.utils.AnalyticUtils;
import com.nordalin.asmr.utils.DateUtils;
import com.nordalin.asmr.utils.ImageUtils;
import com.nordalin.asmr.utils.InputUtils;
import com.nordalin.asmr.utils.JsonUtils;
import com.nordalin.asmr.utils.LogUtils;
import com.nordalin.asmr.utils.SharePreferenceUtils;
import com.nordalin.asmr.utils.ShareUtils;
import com.nordalin.asmr.utils.ToastUtils;
import com.nordalin.asmr.views.CustomScrollView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;

/**
 * Views register this activity as their click listener, and onViewClick switches on the view id;
 * onCreate() and onViewClick override hooks declared by BaseActivity.
 */
public class MusicPlayActivity extends BaseActivity {

    private RecyclerView rv_music_message;
    private MusicMessageListAdapter musicMessageListAdapter;

    private RelativeLayout rl_music_play;
    private RelativeLayout rl_comment_send;
    private ImageView iv_start_play;
    private ImageView iv_play_list;
    private ImageView iv_next_music;
    private ImageView iv_pre_music;
    private ImageView iv_recycle_type;
    private ImageView iv_back;
    private ImageView iv_music_share;
    private ImageView iv_music_like;
    private CustomScrollView scroll_music_play;
    private ImageView iv_rating_status;

    private TextView tv_current_length;
    TextView tv_music_name;
    private TextView tv_play_amount;
    private TextView tv_rating_score;
    private TextView tv_my_score;


    SeekBar musicProgress;

    TextView tv_music_length;

    ImageView iv_music_background;

    /**
     * Created in onCreate on the main thread, so messages posted here from service callbacks run
     * their view updates on that thread. In each message, what 0 carries the elapsed playback time
     * in obj, and what 1 carries the new play-list index, where -1 closes the screen.
     */
    private Handler updateHandler;

    /**
     * Cycles sequence → single → random → sequence on each iv_recycle_type click and is copied
     * into musicService.playType. It starts at "sequence" on every launch, whatever mode the
     * service currently holds.
     */
    private String playTag = "sequence";

    TextView tv_music_singer;

    private TextView tv_message_count;

    ImageView iv_music_download;

    private EditText et_comment;

    private Button btn_send;

    /**
     * Id of the track now shown. It starts empty and is set either by handler case 1 or by
     * onServiceConnected. Comments, play amount, rating, collection and sharing all key on this
     * value.
     */
    String musicObjectId="";

    private MaterialRatingBar rating_music;

    /**
     * isReply, leanUser and replyMessage are filled by replyListener and read by sendComment,
     * which clears isReply only after a comment saves successfully.
     */
    private boolean isReply;

    private LeanUser leanUser;

    private String replyMessage;

    private String musicTag = "";


    @Override
    public void onCreate() {
        // The layout must be inflated before bindView, because bindView looks up every view in it.
        setContentView(R.layout.activity_music_play);
        bindView();
        // Binding is asynchronous, so musicService stays null until onServiceConnected runs.
        allowBindService();

        updateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        // obj holds a boxed int, which toString and Integer.valueOf turn back into
                        // the millisecond position that DateUtils formats.
                        tv_current_length.setText(DateUtils.calculateMusicLength(Integer.valueOf(msg.obj.toString())));
                        break;
                    case 1:
                        int position = (int) msg.obj;
                        // -1 means the service has no track to show, so the screen closes instead
                        // of indexing the list.
                        if (position == -1) {
                            finish();
                            break;
                        }
                        // A streamed track shows the loading indicator until onPrepare calls
                        // closeLoading, and its download button stays enabled. A downloaded track
                        // gets the finished icon, and its button stops taking clicks.
                        if (!musicSaveListBeanList.get(position).isDownload()) {
                            showLoading();
                            iv_music_download.setImageResource(R.mipmap.music_download);
                            iv_music_download.setClickable(true);
                        } else {
                            iv_music_download.setImageResource(R.mipmap.music_download_finish);
                            iv_music_download.setClickable(false);
                        }
                        String backgroundUrl = musicSaveListBeanList.get(position).getBackgroundUrl();
                        String musicName = musicSaveListBeanList.get(position).getMusicName();
                        String singerName = musicSaveListBeanList.get(position).getMusicSingerName();
                        musicObjectId = musicSaveListBeanList.get(position).getObjectId();
                        tv_music_singer.setText(singerName);
                        tv_music_name.setText(musicName);
                        // Resets the like icon to uncollected, because searchMusicCollection
                        // answers later and only switches it when the track is found in the user's
                        // collection.
                        iv_music_like.setImageResource(R.mipmap.music_collect);
                        // Uri.parse throws on null, so a missing URL is passed to Glide as a null
                        // model. Glide then shows the error or placeholder image.
                        Glide.with(getApplicationContext()).load(backgroundUrl == null ? null : Uri.parse(backgroundUrl)).placeholder(R.mipmap.music_bg).error(R.mipmap.music_bg).into(iv_music_background);
                        // Both calls read musicObjectId, so it must be assigned earlier in this
                        // branch, as it is above.
                        getCommentList();
                        searchMusicCollection(musicObjectId);
                        break;
                }
            }
        };
    }

    /**
     * Looks up every view, wires the click listeners, and sets up the scroll, layout, reply and
     * "@" text hooks. It runs once from onCreate.
     */
    private void bindView() {
        iv_start_play = this.findViewById(R.id.iv_start_play);
        tv_current_length = this.findViewById(R.id.tv_current_length);
        tv_music_length = this.findViewById(R.id.tv_music_length);
        iv_play_list = this.findViewById(R.id.iv_play_list);
        iv_next_music = this.findViewById(R.id.iv_next_music);
        iv_pre_music = this.findViewById(R.id.iv_pre_music);
        tv_music_name = findViewById(R.id.tv_music_name);
        iv_recycle_type = findViewById(R.id.iv_recycle_type);
        iv_music_background = findViewById(R.id.iv_music_background);
        iv_back = findViewById(R.id.iv_back);
        tv_music_singer = findViewById(R.id.tv_music_singer);
        rv_music_message = findViewById(R.id.rv_music_message);
        // an empty list until the comments load, so a comment sent before then (or after a failed load) has an adapter to go to
        rv_music_message.setLayoutManager(new LinearLayoutManager(MusicPlayActivity.this));
        musicMessageListAdapter = new MusicMessageListAdapter(MusicPlayActivity.this, danmuList, leanUserList);
        rv_music_message.setAdapter(musicMessageListAdapter);
        tv_message_count = findViewById(R.id.tv_message_count);
        iv_music_download = findViewById(R.id.iv_music_download);
        et_comment = findViewById(R.id.et_comment);
        btn_send = findViewById(R.id.btn_send);
        iv_music_share = findViewById(R.id.iv_music_share);
        iv_music_like = findViewById(R.id.iv_music_like);
        tv_play_amount = findViewById(R.id.tv_play_amount);
        iv_rating_status = findViewById(R.id.iv_rating_status);
        iv_rating_status.setOnClickListener(MusicPlayActivity.this);
        rating_music = findViewById(R.id.rating_music);
        tv_rating_score = findViewById(R.id.tv_rating_score);
        tv_my_score = findViewById(R.id.tv_my_score);
        iv_music_share.setOnClickListener(MusicPlayActivity.this);
        iv_music_like.setOnClickListener(MusicPlayActivity.this);
        btn_send.setOnClickListener(MusicPlayActivity.this);
        iv_music_download.setOnClickListener(MusicPlayActivity.this);
        iv_back.setOnClickListener(MusicPlayActivity.this);
        iv_recycle_type.setOnClickListener(MusicPlayActivity.this);
        iv_start_play.setOnClickListener(MusicPlayActivity.this);
        iv_play_list.setOnClickListener(MusicPlayActivity.this);
        iv_next_music.setOnClickListener(MusicPlayActivity.this);
        iv_pre_music.setOnClickListener(MusicPlayActivity.this);
        scroll_music_play = findViewById(R.id.scroll_music_play);
        // Any scroll of the page hides the soft keyboard.
        scroll_music_play.setScrollViewListener((scrollView, x, y, oldx, oldy) -> {
            InputUtils.closeInput(MusicPlayActivity.this,getCurrentFocus());
        });
        musicProgress = (SeekBar) findViewById(R.id.music_progress);
        rl_music_play = (RelativeLayout) findViewById(R.id.rl_music_play);
        rl_comment_send = (RelativeLayout) findViewById(R.id.rl_comment_send);
        // Sizes the player block and its background to the screen height minus the status bar, so
        // the player fills the first screen and the comments begin below it. For example, with
        // 1920 px of height and a 72 px status bar, both heights become 1848.
        rl_music_play.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    int height = dm.heightPixels;
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_music_background.getLayoutParams();
                    RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) rl_music_play.getLayoutParams();
                    // Set once: setting the params again asks for another layout, which calls this again on every frame
                    if (containerParams.height == height - getStatusBarHeight()) {
                        return;
                    }
                    containerParams.height = height - getStatusBarHeight();
                    params.height = height - getStatusBarHeight();
                    iv_music_background.setLayoutParams(params);
                    rl_music_play.setLayoutParams(containerParams);
                }
        );
        // The adapter calls this when a comment's reply is tapped, passing that comment's
        // position, text and author. It prefills "@name " with the caret at the end and opens the
        // keyboard. It only reaches the adapter that getCommentList creates; the empty adapter
        // from bindView never gets it.
        replyListener = (position, message, user) -> {
            LogUtils.i("get the reply position is " + position);
            isReply = true;
            leanUser = user;
            replyMessage = message;
            // Clearing focus and then requesting it again makes the field take focus even if it
            // already had it, so the keyboard can open on it.
            et_comment.clearFocus();
            et_comment.requestFocus();
            et_comment.setFocusable(true);
            // The text set here ends in a space, so the "@" check in onTextChanged does not open
            // the user search.
            et_comment.setText("@" + user.getString("iName") + " ");
            et_comment.setSelection(et_comment.getText().length());
            InputUtils.startInput(MusicPlayActivity.this,getCurrentFocus(),et_comment);
        };
        et_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // before == 0 means no characters were replaced, so deleting text never opens the
                // search.
                if (before == 0) {
                    String changed = s.toString();
                    LogUtils.i("et_comment changed is " + changed);
                    // typing "@" as the last character opens the user search
                    if (changed.split("")[changed.split("").length - 1].equals("@")) {
                        openActivity(UserSearchActivity.class);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * BIND_AUTO_CREATE starts the service if it is not running. The flag is set at once, before
     * the connection arrives, so a later unbind still matches this bind.
     */
    public void allowBindService() {
        Intent intent = new Intent(this, MusicService.class);
        this.bindService(intent, playServiceConnection, BIND_AUTO_CREATE);
        this.serviceIsBind = true;
    }


    /**
     * onPause and onDestroy both call this method. The flag stops a second unbindService on the
     * same connection, which Android rejects with an IllegalArgumentException.
     */
    public void allowUnbindService() {
        if (this.serviceIsBind) {
            this.unbindService(playServiceConnection);
            this.serviceIsBind = false;
        }
    }

    @Override
    public void onViewClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_send:
                InputUtils.closeInput(MusicPlayActivity.this,getCurrentFocus());
                // TextUtils.isEmpty only checks length, so a comment made only of spaces still
                // gets sent.
                if (TextUtils.isEmpty(et_comment.getText().toString())) {
                    showToast("评论内容不能为空");
                    break;
                }
                String comment = et_comment.getText().toString();
                sendComment(comment);
                break;
            case R.id.iv_pre_music:
                // The service chooses the track and reports it back through onChange, which
                // updates the screen.
                musicService.last();
                break;
            case R.id.iv_start_play:
                // The icon shows the action the next tap will take: the pause icon while playing,
                // and the play icon while paused.
                if (musicService.isPlaying()) {
                    musicService.pause();
                    iv_start_play.setImageResource(R.mipmap.music_play);
                } else {
                    musicService.resume();
                    iv_start_play.setImageResource(R.mipmap.music_pause);
                }
                break;
            case R.id.iv_next_music:
                musicService.next();
                break;
            case R.id.iv_music_share:
                // Shares the title, the singer, the current entry's artwork, and the track id. The
                // user id is sent only when someone is logged in; otherwise it is an empty string.
                if(musicSaveListBeanList!=null&&musicSaveListBeanList.get(currentPosition)!=null){
                    ShareUtils.showShare(MusicPlayActivity.this,tv_music_name.getText().toString()+"  作者:"+tv_music_singer.getText().toString(),musicSaveListBeanList.get(currentPosition).getBackgroundUrl(),musicObjectId,"music",isLogin()?AVUser.getCurrentUser().getObjectId():"","");
                }
                break;
            case R.id.iv_music_like://添加进收藏
                likeMusic();
                break;
            case R.id.iv_play_list:
                openActivity(MusicPlayListActivity.class);
                break;
            case R.id.iv_music_download:
                if (ContextCompat.checkSelfPermission(MusicPlayActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 112 is matched in onRequestPermissionsResult, which continues
                    // the download once the permission is granted.
                    ActivityCompat.requestPermissions(MusicPlayActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
                    break;
                }
                if (musicSaveListBeanList == null || musicSaveListBeanList.get(currentPosition) == null) {
                    break;
                }
                MusicSaveListBean musicSaveListBean = musicSaveListBeanList.get(currentPosition);
                if (musicSaveListBean.isDownload()) {
                    ToastUtils.TextToast(MusicPlayActivity.this, "歌曲已经下载过～", Toast.LENGTH_SHORT);
                    break;
                }
                // Hands the whole entry, including its URL and metadata, to downloadService.
                downloadService.downLoad(musicSaveListBean);
                break;
            case R.id.iv_recycle_type:
                // Each tap moves to the next mode. For example, "single" becomes "random" and
                // shows the random icon.
                if (playTag.equals("sequence")) {
                    playTag = "single";
                    iv_recycle_type.setImageResource(R.mipmap.music_single);
                }else if(playTag.equals("single")){
                    playTag = "random";
                    iv_recycle_type.setImageResource(R.mipmap.music_random);
                }else if(playTag.equals("random")){
                    playTag = "sequence";
                    iv_recycle_type.setImageResource(R.mipmap.music_sequence);
                }
                // The service reads playType when it chooses the next track.
                musicService.playType = playTag;
                break;
            case R.id.iv_rating_status:
                RatingDialogFragment dialogFragment = new RatingDialogFragment();
                dialogFragment.show(getFragmentManager(),"PasswordDialogFragment");
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Repeats the download click's "already downloaded" check for the current entry once
        // request 112 is granted.
        if (requestCode == 112 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            MusicSaveListBean musicSaveListBean = musicSaveListBeanList.get(currentPosition);
            if (musicSaveListBean.isDownload()) {
                ToastUtils.TextToast(MusicPlayActivity.this, "歌曲已经下载过～", Toast.LENGTH_SHORT);
            } else {
                downloadService.downLoad(musicSaveListBean);
            }
        } else {
            ToastUtils.TextToast(MusicPlayActivity.this, "拒绝不能下载哦～", Toast.LENGTH_SHORT);
        }
    }

    @Subscribe
    @Override
    public void onEventReceive(BaseEvent event) {
        if (event instanceof UserSearchEvent) {
            UserSearchEvent searchEvent = (UserSearchEvent) event;
            String iName = searchEvent.getUserName();
            et_comment.setText(et_comment.getText().toString() + iName + " ");
            et_comment.setSelection(et_comment.getText().toString().length());
        }

    }

    /**
     * Remembers the latest progress and seeks only when the user releases the thumb, so dragging
     * does not seek at each step. The progress is in milliseconds, because the bar's max is set to
     * the track duration.
     */
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            this.progress = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // onPublish also moves the bar in code, but only a finished drag reaches this seek.
            musicService.mediaPlayer.seekTo(progress);
        }
    }

    /**
     * Null until onServiceConnected runs, and null again after onServiceDisconnected.
     */
    MusicService musicService;
    /**
     * Index into musicSaveListBeanList for the shown track. During connection it is temporarily
     * -1, meaning the URL was not found.
     */
    int currentPosition = 0;
    private boolean serviceIsBind = false;

    private ServiceConnection playServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            musicService = ((MusicService.MusicBinder) service).getService();
            // The listener is registered before play is called, so the new track's onChange and
            // onPrepare reach this screen.
            musicService.setOnMusicEventListener(musicEventListener);
            currentPosition = musicService.getPlayingPosition();
            LogUtils.i("the music service is connected");
            // The musicUrl extra asks to play a specific track; without it, the screen shows
            // whatever the service is already playing.
            if (MusicPlayActivity.this.getIntent().hasExtra("musicUrl")) {
                musicSaveListBeanList = musicService.notifyMusicListChanged();
                String musicUrl = MusicPlayActivity.this.getIntent().getStringExtra("musicUrl");
                if(musicSaveListBeanList.size()!=0){
                    // Stops at the first URL match and sets -1 on each miss, so the result is the
                    // matching index or -1. For example, with [a, b, c] and url b: i=0 misses and
                    // sets -1, then i=1 matches and gives 1.
                    for (int i = 0; i < musicSaveListBeanList.size(); i++) {
                        if (musicSaveListBeanList.get(i).getMusicUrl().equals(musicUrl)) {
                            currentPosition = i;
                            break;
                        }else {
                            currentPosition = -1;
                        }
                    }
                }else {
                    currentPosition = -1;
                }
                if (currentPosition == -1) {
                    LogUtils.i("play list not contains download list ");
                    // The track is missing from the service list, so it is added to the saved play
                    // list from the download list. The list is then read from the service again,
                    // so the returned index points into the updated list.
                    currentPosition = addDownloadListToMusicPlayList(musicUrl);
                    musicSaveListBeanList = musicService.notifyMusicListChanged();
                }
                // play runs off the main thread, and its return value is only logged. The screen
                // updates when the service calls onChange.
                new Thread(() -> LogUtils.i("get the service position is " + musicService.play(currentPosition))).start();
            } else if(musicService.currentPosition!=-1){
                musicSaveListBeanList = musicService.notifyMusicListChanged();
                tv_music_length.setText(DateUtils.calculateMusicLength(musicService.mediaPlayer.getDuration()));
                MusicSaveListBean musicSaveListBean = musicSaveListBeanList.get(musicService.currentPosition);
                String backgroundUrl = musicSaveListBean.getBackgroundUrl();
                ImageUtils.setNetImage(getApplicationContext(), backgroundUrl, iv_music_background);
                musicProgress.setMax(musicService.mediaPlayer.getDuration());
                musicProgress.setProgress(musicService.mediaPlayer.getCurrentPosition());
                tv_music_name.setText(musicSaveListBean.getMusicName());
                tv_music_singer.setText(musicSaveListBean.getMusicSingerName());
                musicObjectId = musicSaveListBean.getObjectId();
                // A fire-and-forget GET that counts one more play for this track; both outcomes
                // are only logged.
                OkHttpUtils
                        .get()
                        .url("https://www.sampleapp.example/api/lymusicPlayAmount/"+musicObjectId)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                LogUtils.i("add music play +1 error");
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                LogUtils.i("add music play +1");
                            }
                        });
                if (musicSaveListBean.isDownload()) {
                    iv_music_download.setImageResource(R.mipmap.music_download_finish);
                    iv_music_download.setClickable(false);
                } else {
                    iv_music_download.setImageResource(R.mipmap.music_download);
                    iv_music_download.setClickable(true);
                }
                getCommentList();
                searchMusicCollection(musicObjectId);
            }
            // Attached after every connection because onStopTrackingTouch calls into musicService.
            musicProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicService = null;
        }

    };

    /**
     * Receives playback events from the service. onPublish and onChange send label updates through
     * updateHandler, while onPrepare and the seek-bar update in onPublish change views directly.
     */
    MusicService.OnMusicEventListener musicEventListener = new MusicService.OnMusicEventListener() {

        @Override
        public void onPublish(int percent) {
            Message message = new Message();
            // The value is used both as seek-bar progress against max = duration and as a
            // formatted time, so it is the playback position in milliseconds.
            message.obj = percent;
            message.what = 0;
            updateHandler.sendMessage(message);
            musicProgress.setProgress(percent);
        }

        @Override
        public void onChange(int position) {
            Message message = new Message();
            message.obj = position;
            // currentPosition changes at once, so share and download clicks use the new index even
            // before the handler message runs.
            currentPosition = position;
            message.what = 1;
            updateHandler.sendMessage(message);
        }

        @Override
        public void onPrepare(MediaPlayer mediaPlayer) {
            // Ends the loading indicator that handler case 1 shows for tracks that are not
            // downloaded.
            closeLoading();
            LogUtils.i("the music is OnPrepare closing loading ");
            tv_music_length.setText(DateUtils.calculateMusicLength(mediaPlayer.getDuration()));
            // The seek bar's max is the track duration, so progress and seeking share millisecond
            // units.
            musicProgress.setMax(mediaPlayer.getDuration());
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {

        }

    };


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unbinds only once a connection exists; onDestroy calls allowUnbindService again, and the
        // flag makes that second call do nothing.
        if (musicService != null) {
            allowUnbindService();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        allowUnbindService();
    }

    /**
     * Reads the system status_bar_height dimension. If that resource is not found, it returns 0,
     * and the layout listener then uses the full screen height.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Starts two independent background requests for musicObjectId. The first fetches the track
     * object for its play count and rating. The second queries its Danmu comments and rebuilds the
     * list adapter. Neither waits for the other.
     */
    final void getCommentList() {
        try {
            // createWithoutData builds a reference that carries only the id. fetchInBackground
            // fills in that same object, so the callback reads leanLYMusic rather than avObject.
            LeanLYMusic leanLYMusic = AVObject.createWithoutData(LeanLYMusic.class, musicObjectId);
            leanLYMusic.fetchInBackground(new GetCallback<AVObject>() {
                @Override
                public void done(AVObject avObject, AVException e) {
                    if (e == null) {
                        tv_play_amount.setText("播放量：" + leanLYMusic.getPlayAmount());
                        showRatingImage(leanLYMusic);
                    }
                }
            });
        } catch (AVException e) {
            e.printStackTrace();
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MusicPlayActivity.this);
        rv_music_message.setLayoutManager(linearLayoutManager);
        AVQuery<LeanDanmu> query = new AVQuery<>("Danmu");
        // If the network request fails, the last cached result for this query is used.
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.whereEqualTo("musicList", AVObject.createWithoutData("LYMusic", musicObjectId));
        // Loads each comment's userList pointer with its data, so getAVUser below returns an
        // author whose fields can be read.
        query.include("userList");
        // Comments with the most likes come first, and newer comments come first among equal like
        // counts.
        query.addDescendingOrder("likeCount");
        query.addDescendingOrder("createdAt");
        query.findInBackground(new FindCallback<LeanDanmu>() {
            @Override
            public void done(List<LeanDanmu> list, AVException e) {
                if (e == null) {
                    if (list.size() == 0) {
                        tv_message_count.setText("当前还没有留言呦～");
                    } else {
                        tv_message_count.setText("留言：  " + list.size());
                    }
                    // the list and its commenters belong to the track now shown
                    danmuList = list;
                    // leanUserList is kept parallel to danmuList by index, with one author per
                    // comment, and the adapter reads both.
                    leanUserList.clear();
                    for (LeanDanmu danmu : list) {
                        LeanUser avLeanUser = danmu.getAVUser("userList");
                        leanUserList.add(avLeanUser);
                    }
                    // A new adapter is created on each load so that it gets replyListener.
                    // sendComment later notifies this adapter after adding to the same two lists.
                    musicMessageListAdapter = new MusicMessageListAdapter(MusicPlayActivity.this, danmuList, leanUserList);
                    rv_music_message.setAdapter(musicMessageListAdapter);
                    musicMessageListAdapter.setReply(replyListener);
                } else {
                    ToastUtils.TextToast(MusicPlayActivity.this, MusicPlayActivity.this.getString(R.string.network_is_unavailable), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    private MusicMessageListAdapter.ReplyListener replyListener;
    final List<LeanUser> leanUserList = new ArrayList<>();
    List<LeanDanmu> danmuList = new ArrayList<>();

    /**
     * Sets the bar and the face image from the track's average score. Scores 1 to 5 each pick an
     * image and a label; any other value leaves the image unchanged and the label text empty after
     * the prefix. It also wires the rating gesture and loads the user's own score.
     */
    private void showRatingImage(LeanLYMusic leanLYMusic) {
        rating_music.setRating(leanLYMusic.getScore());
        switch (leanLYMusic.getScore()) {
            case 1:
                iv_rating_status.setImageResource(R.mipmap.normal_a);
                break;
            case 2:
                iv_rating_status.setImageResource(R.mipmap.normal_b);
                break;
            case 3:
                iv_rating_status.setImageResource(R.mipmap.normal_c);
                break;
            case 4:
                iv_rating_status.setImageResource(R.mipmap.normal_d);
                break;
            case 5:
                iv_rating_status.setImageResource(R.mipmap.normal_e);
                break;
        }
        tv_rating_score.setText("舒适度=" + getScoreContent(leanLYMusic.getScore()));
        // An OnTouchListener runs before the bar handles the event, and returning false lets the
        // bar still apply the touch. The 100 ms delay reads the rating after the bar has handled
        // the same ACTION_UP.
        rating_music.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                LogUtils.i("抬起操作");
                if (!isRating) {
                    Handler handler = new Handler();
                    handler.postDelayed(() -> {
                        ratingMusic(leanLYMusic.getObjectId(), rating_music.getRating());
                        // The float rating is truncated by the cast, so 3.5 picks the image for 3.
                        switch ((int) rating_music.getRating()) {
                            case 1:
                                iv_rating_status.setImageResource(R.mipmap.normal_a);
                                break;
                            case 2:
                                iv_rating_status.setImageResource(R.mipmap.normal_b);
                                break;
                            case 3:
                                iv_rating_status.setImageResource(R.mipmap.normal_c);
                                break;
                            case 4:
                                iv_rating_status.setImageResource(R.mipmap.normal_d);
                                break;
                            case 5:
                                iv_rating_status.setImageResource(R.mipmap.normal_e);
                                break;
                        }
                    }, 100);
                }
            }
            return false;
        });
        getMyScore(leanLYMusic.getObjectId());
    }

    /**
     * Maps scores 1 to 5 to their label and returns an empty string for any other value.
     */
    private String getScoreContent(int score) {
        String s = "";
        switch (score){
            case 1:
                s = "不适";
                break;
            case 2:
                s = "无感";
                break;
            case 3:
                s = "温和";
                break;
            case 4:
                s = "舒适";
                break;
            case 5:
                s = "高潮";
                break;
        }
        return s;
    }

    private boolean isRating = false;

    /**
     * Sends the points and the current user's id as GET parameters, and only logs the response. It
     * is called only after ratingMusic has checked that a user is logged in, because
     * getCurrentUser is used without a null check.
     */
    private static void addIntegral(int integral) {
        Map<String, String> map = new HashMap<>();
        map.put("integral", String.valueOf(integral));
        map.put("userId", AVUser.getCurrentUser().getObjectId());
        OkHttpUtils
                .get()
                .url("https://www.sampleapp.example/api/integral")
                .params(map)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.i("评测获取积分返回数据---->" + response);
                    }
                });
    }

    /**
     * Hides the personal score when no one is logged in. Otherwise it looks up the ScoreMusic rows
     * for this track and user, and shows the first row's score or hides the view when there is
     * none. A failed query only logs and leaves the view as it was.
     */
    private void getMyScore(String musicObjectId) {
        if (AVUser.getCurrentUser() == null) {
            tv_my_score.setVisibility(View.GONE);
        } else {
            AVQuery<AVObject> avObjectAVQuery = new AVQuery<>("ScoreMusic");
            avObjectAVQuery.whereEqualTo("musicId", musicObjectId);
            avObjectAVQuery.whereEqualTo("userId", AVUser.getCurrentUser().getObjectId());
            avObjectAVQuery.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> list, AVException e) {
                    if (e == null) {
                        LogUtils.i("get the search result is " + list.size());
                        if (list.size() != 0) {
                            int score = list.get(0).getInt("score");
                            tv_my_score.setText("我评分:" + score);
                        } else {
                            tv_my_score.setVisibility(View.GONE);
                        }
                    } else {
                        LogUtils.i("查询我评分失败log---->" + e.toString());
                    }
                }
            });
        }

    }

    /**
     * Sends the user to login when needed. Otherwise it saves a new Danmu with zero likes and
     * pointers to the user and the track, and marks it as a reply when one is pending. After the
     * save succeeds, it puts the comment first in the list, updates the count and clears the
     * input.
     */
    private void sendComment(String comment) {
        if (!isLogin()) {
            openActivity(LoginActivity.class);
        } else {
            LeanDanmu message = new LeanDanmu();
            message.setLikeCount(0);
            message.setMessageDanmuM(comment);
            message.put("userList", AVObject.createWithoutData("_User", AVUser.getCurrentUser().getObjectId()));
            message.put("musicList", AVObject.createWithoutData("LYMusic", musicObjectId));
            if (isReply) {
                // The stored reply text is "@" plus the replied user's name and the original
                // message, so the quoted comment travels with the new one.
                message.setReplyMessage("@" + leanUser.getiName() + " " + replyMessage);
            }
            message.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        LogUtils.i("save the message success!");
                        sendMessageReply(comment, AVUser.getCurrentUser().getObjectId(), "1", musicObjectId);
                        // Both lists gain their entry at index 0, so comments and authors stay
                        // paired, and the new comment shows at the top.
                        danmuList.add(0, message);
                        leanUserList.add(0, AVUser.getCurrentUser(LeanUser.class));
                        musicMessageListAdapter.notifyDataSetChanged();
                        // The count comes from danmuList, which already includes the new comment.
                        tv_message_count.setText("留言：  " + danmuList.size());
                        et_comment.setText("");
                        isReply = false;
                    } else {
                        LogUtils.i("save the message error is " + e.toString());
                    }
                }
            });
        }
    }

    /**
     * Saves the track reference first, then adds it to the user's musicCollection relation and
     * saves the user. The collected icon appears only after both saves succeed; a failure leaves
     * the icon unchanged.
     */
    private void likeMusic() {
        if (!isLogin()) {
            openActivity(LoginActivity.class);
        } else {
            LeanUser user = AVUser.getCurrentUser(LeanUser.class);
            AVObject leanMusic = AVObject.createWithoutData("LYMusic", musicObjectId);
            AVObject.saveAllInBackground(Arrays.asList(leanMusic), new SaveCallback() {
                @Override
                public void done(AVException e) {
                    if (e == null) {
                        AVRelation<AVObject> relation = user.getRelation("musicCollection");
                        relation.add(leanMusic);
                        user.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {
                                    iv_music_like.setImageResource(R.mipmap.music_collected);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Looks up url in the saved "downloadList" JSON and turns that entry into a downloaded
     * play-list entry with its local path. The entry replaces a play-list item with the same URL
     * in place, or is appended, and the list is saved back as "playList". It returns the last
     * index. For example, appending to a 3-item list returns 3, and an empty download list returns
     * -1.
     */
    final int addDownloadListToMusicPlayList(String url) {
        MusicDownloadBean musicDownloadBean = null;
        List<MusicSaveListBean> musicSaveListBeanList = new ArrayList<>();
        MusicSaveListBean musicSaveListBean;
        String playList;
        String downloadList = (String) SharePreferenceUtils.get(MusicPlayActivity.this, "downloadList", "");
        if (downloadList != "") {
            List<MusicDownloadBean> musicDownloadBeanList = JsonUtils.jsonToList(downloadList, new TypeToken<List<MusicDownloadBean>>() {
            });
            for (int i = 0; i < musicDownloadBeanList.size(); i++) {
                if (musicDownloadBeanList.get(i).getMusicUrl().equals(url)) {
                    musicDownloadBean = musicDownloadBeanList.get(i);
                    break;
                }
            }
            musicSaveListBean = new MusicSaveListBean();
            musicSaveListBean.setMusicUrl(musicDownloadBean.getMusicUrl());
            musicSaveListBean.setMusicName(musicDownloadBean.getMusicName());
            musicSaveListBean.setBackgroundUrl(musicDownloadBean.getBackgroundUrl());
            musicSaveListBean.setMusicSingerName(musicDownloadBean.getMusicSingerName());
            musicSaveListBean.setObjectId(musicDownloadBean.getObjectId());
            musicSaveListBean.setTypeTag(musicDownloadBean.getTypeTag());
            musicSaveListBean.setDownload(true);
            musicSaveListBean.setFilePath(musicDownloadBean.getPath());
            playList = (String) SharePreferenceUtils.get(MusicPlayActivity.this, "playList", "");
            if (playList == "") {
                musicSaveListBeanList.add(musicSaveListBean);
            } else {
                musicSaveListBeanList = JsonUtils.jsonToList(playList, new TypeToken<List<MusicSaveListBean>>() {
                });
                // Checking the raw JSON text first skips the loop when the URL cannot be in the
                // list; the loop then compares URLs exactly.
                if (playList.contains(musicSaveListBean.getMusicUrl())) {
                    for (int i = 0; i < musicSaveListBeanList.size(); i++) {
                        if (musicSaveListBeanList.get(i).getMusicUrl().equals(musicSaveListBean.getMusicUrl())) {
                            // Removing and then inserting at the same index replaces the entry
                            // while keeping the list order.
                            musicSaveListBeanList.remove(i);
                            musicSaveListBeanList.add(i, musicSaveListBean);
                            break;
                        }
                    }
                } else {
                    musicSaveListBeanList.add(musicSaveListBean);
                }
            }
            // The whole list, including the new or replaced entry, is written back as JSON.
            playList = new Gson().toJson(musicSaveListBeanList);
            SharePreferenceUtils.put(MusicPlayActivity.this, "playList", playList);
        }
        return musicSaveListBeanList.size() - 1;
    }


    /**
     * The service's play list, as returned by notifyMusicListChanged. It is null until the service
     * connects, and it is indexed by currentPosition and by handler positions.
     */
    List<MusicSaveListBean> musicSaveListBeanList;


    /**
     * Asks whether the logged-in user's musicCollection relation holds this track id. A match
     * shows the collected icon and disables clicks; no match re-enables clicks. It does nothing
     * when logged out or when the id is null or empty.
     */
    final void searchMusicCollection(String musicObjectId) {
        if (isLogin() && musicObjectId != null && !musicObjectId.equals("")) {
            LeanUser leanUser = AVUser.getCurrentUser(LeanUser.class);
            AVRelation<LeanLYMusic> relation = leanUser.getRelation("musicCollection");
            AVQuery<LeanLYMusic> avQuery = relation.getQuery();
            avQuery.whereEqualTo("objectId", musicObjectId);
            avQuery.findInBackground(new FindCallback<LeanLYMusic>() {
                @Override
                public void done(List<LeanLYMusic> list, AVException e) {
                    if (e == null) {
                        if (list.size() != 0) {
                            iv_music_like.setImageResource(R.mipmap.music_collected);
                            iv_music_like.setClickable(false);
                        } else {
                            iv_music_like.setClickable(true);
                            iv_music_like.setImageResource(R.mipmap.music_collect);
                        }
                    } else {
                        LogUtils.i("get the music buy list error is " + e.toString());
                    }
                }
            });
        }
    }

    /**
     * Sends the user's score for this track. The reply "2" means the track was already rated; any
     * other reply counts an evaluation, shows the score, and awards 4 points through addIntegral.
     * A network error is ignored silently.
     */
    private void ratingMusic(String musicObjectId, float rating) {
        if (!isLogin()) {
            openActivity(LoginActivity.class);
        } else {
            // The evaluation count read here is only logged; the success branch below increments
            // it.
            int times = AnalyticUtils.getTimes(Constants.SP_EVALUATE_DAY, Constants.SP_EVALUATE_TIME);
            LogUtils.i("成功评测次数为---" + times);
            LogUtils.i("视频打分=====>" + rating);
            Map<String, String> map = new HashMap<>();
            map.put("userId", AVUser.getCurrentUser().getObjectId());
            map.put("musicId", musicObjectId);
            // The score is truncated to a whole number, so a rating of 4.5 is sent as "4".
            map.put("score", String.valueOf((int)rating));
            OkHttpUtils
                    .get()
                    .url("https://sampleapp-cloud.example/leancloud/averagScoreMusic.php")
                    .params(map)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LogUtils.i("给视频打分----"+ response);
                            switch (response) {
                                case "2":
                                    ToastUtils.TextToast(MusicPlayActivity.this, "已经评过分~", Toast.LENGTH_SHORT);
                                    break;
                                default:
                                    AnalyticUtils.addTimes(Constants.SP_EVALUATE_DAY, Constants.SP_EVALUATE_TIME);
                                    ToastUtils.TextToast(MusicPlayActivity.this, "打分成功~", Toast.LENGTH_SHORT);
                                    // Reads the bar again instead of the rating argument, so it
                                    // shows the bar's value at the moment the reply arrives.
                                    tv_my_score.setText("我评分:" + (int)rating_music.getRating());
                                    tv_my_score.setVisibility(View.VISIBLE);
                                    MusicPlayActivity.addIntegral(4);
                                    break;
                            }
                        }
                    });
        }

    }

}
