/*
 * Shows one quiz question as a two-sided card that flips with a 3D animation: the front holds the
 * question image and the back holds four answer options. Tapping the front plays a short local
 * sound, flips to the back, and streams the question's music through a player from MusicService
 * that a worker thread prepares. Picking an option flips back to the front and swaps in the cover
 * image; on the first answer only, it marks the pick right or wrong and posts a score event. The
 * setters must run before the view is built, and the flip listener relies on flips strictly
 * alternating.
 */
package com.nordalin.asmr.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nordalin.asmr.R;
import com.nordalin.asmr.bean.LeanGame;
import com.nordalin.asmr.common.BaseFragment;
import com.nordalin.asmr.event.GameAnswerEvent;
import com.nordalin.asmr.event.GameScoreEvent;
import com.nordalin.asmr.event.GameScrollEvent;
import com.nordalin.asmr.service.MusicService;
import com.nordalin.asmr.utils.ImageUtils;
import com.nordalin.asmr.utils.LogUtils;
import com.nordalin.asmr.utils.ToastUtils;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.greenrobot.eventbus.EventBus;

public class CardFragment extends BaseFragment {

    private FrameLayout mFlCardBack;
    private FrameLayout mFlCardFront;
    private ImageView iv_question;
    private RelativeLayout rl_container;
    private ImageView iv_card_panduan;
    private RelativeLayout rl_a, rl_b, rl_c, rl_d;
    private TextView tv_q_a, tv_q_b, tv_q_c, tv_q_d;

    /**
     * One out and one in animator serve both flip directions; their targets are swapped on each
     * flip, so the leaving face always gets mRightOutSet and the arriving face always gets
     * mLeftInSet.
     */
    private AnimatorSet mRightOutSet;
    private AnimatorSet mLeftInSet;
    private String imageUrl;
    private LeanGame leanGame;
    /**
     * Index of the chosen option, 0 to 3 for A to D, compared against leanGame.getResult(); a
     * click on a view matching no case keeps the previous value.
     */
    int result;

    /**
     * Streams the question's music; a new one is obtained from MusicService on each front tap and
     * released when the fragment becomes invisible or its view is destroyed.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Plays the bundled card sound on each flip; it is recreated every time, with the previous
     * instance released first.
     */
    public MediaPlayer localMediaPlayer;
    private Thread musicThread;

    /**
     * Set only after the first scored answer, so later picks show a toast instead of scoring
     * again.
     */
    private boolean isAnswer = false;//是否回答过
    private boolean isFront = true;//是否为正面

    /**
     * Must be called before the view is built; initViewsAndEvents reads it once and skips loading
     * when it is null.
     */
    public void setImageUrl(String url) {
        this.imageUrl = url;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_card;
    }

    /**
     * Same timing as setImageUrl: the option texts are filled once from this game, and the click
     * handlers later read its answer, cover and music.
     */
    public void setGame(LeanGame leanGame) {
        this.leanGame = leanGame;
    }

    @Override
    protected void initViewsAndEvents(View rootView) {
        mFlCardBack = (FrameLayout) rootView.findViewById(R.id.main_fl_card_back);
        mFlCardFront = (FrameLayout) rootView.findViewById(R.id.main_fl_card_front);
        iv_question = (ImageView) rootView.findViewById(R.id.iv_question);
        rl_container = (RelativeLayout) rootView.findViewById(R.id.card_container);
        iv_card_panduan = (ImageView) rootView.findViewById(R.id.iv_card_panduan);
        tv_q_a = (TextView) rootView.findViewById(R.id.tv_q_a);
        tv_q_b = (TextView) rootView.findViewById(R.id.tv_q_b);
        tv_q_c = (TextView) rootView.findViewById(R.id.tv_q_c);
        tv_q_d = (TextView) rootView.findViewById(R.id.tv_q_d);
        rl_a = (RelativeLayout) rootView.findViewById(R.id.rl_a);
        rl_b = (RelativeLayout) rootView.findViewById(R.id.rl_b);
        rl_c = (RelativeLayout) rootView.findViewById(R.id.rl_c);
        rl_d = (RelativeLayout) rootView.findViewById(R.id.rl_d);
        rl_a.setOnClickListener(this);
        rl_b.setOnClickListener(this);
        rl_c.setOnClickListener(this);
        rl_d.setOnClickListener(this);
        if (imageUrl != null) {
            ImageUtils.setNetImage(getActivity(), imageUrl, iv_question);
        }
        if (leanGame != null) {
            tv_q_a.setText("A:" + leanGame.getA());
            tv_q_b.setText("B:" + leanGame.getB());
            tv_q_c.setText("C:" + leanGame.getC());
            tv_q_d.setText("D:" + leanGame.getD());
        }

        // Front tap: the front stays unclickable until the return flip ends.
        // GameScrollEvent(false) is posted here and GameScrollEvent(true) after an answer, so
        // listeners can tell which side is open.
        mFlCardFront.setOnClickListener(v -> {
            releaseMediaPlayer(localMediaPlayer);
            localMediaPlayer = MediaPlayer.create(getActivity(), R.raw.current_card_music);
            localMediaPlayer.start();
            mRightOutSet.setTarget(mFlCardFront);
            mLeftInSet.setTarget(mFlCardBack);
            mRightOutSet.start();
            mLeftInSet.start();
            EventBus.getDefault().post(new GameAnswerEvent(isAnswer, leanGame));
            EventBus.getDefault().post(new GameScrollEvent(false));
            mFlCardFront.setClickable(false);
            LogUtils.i("left out set over");
            // The previous streaming player is released before a new one is taken from
            // MusicService, so the field holds at most one stream per card.
            releaseMediaPlayer(mediaPlayer);
            mediaPlayer = MusicService.getMediaPlayer(getActivity());
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(mp -> {
                LogUtils.i("music player is onPrepared ");
                mp.start();
            });
            // reset, setDataSource and prepareAsync run off the main thread. Playback starts from
            // the prepared listener above. Any exception is ignored, including a null music entry,
            // so the card simply stays silent.
            // The thread keeps its own reference, so a later release or replacement of the field
            // on the main thread only makes it fail into the catch below.
            final MediaPlayer player = mediaPlayer;
            musicThread = new Thread(() -> {
                try {
                    player.reset();
                    player.setDataSource(leanGame.getMusic().getUrl());
                    LogUtils.i("the music is  play url is " + leanGame.getMusic().getUrl());
                    player.prepareAsync();
                } catch (Exception e) {
                }
            });
            musicThread.start();
        });
        // The animators must exist before any click runs, which holds because the listeners can
        // only fire after this method returns.
        setAnimators();
        setCameraDistance();
    }

    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    protected void onUserVisible() {

    }

    /**
     * Releases the streamed music and interrupts its preparing thread when the card leaves view;
     * the thread's own reference then fails into its catch.
     */
    @Override
    protected void onUserInvisible() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (musicThread != null) {
            musicThread.interrupt();
            System.gc();
        }
    }

    @Override
    protected void DestroyViewAndThing() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        releaseMediaPlayer(localMediaPlayer);
        localMediaPlayer = null;
        if (musicThread != null) {
            musicThread.interrupt();
            System.gc();
        }
    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.rl_a:
                result = 0;
                break;
            case R.id.rl_b:
                result = 1;
                break;
            case R.id.rl_c:
                result = 2;
                break;
            case R.id.rl_d:
                result = 3;
                break;
        }

        releaseMediaPlayer(mediaPlayer);
        releaseMediaPlayer(localMediaPlayer);
        localMediaPlayer = MediaPlayer.create(getActivity(), R.raw.current_card_music);
        localMediaPlayer.start();
        EventBus.getDefault().post(new GameAnswerEvent(isAnswer, leanGame));
        EventBus.getDefault().post(new GameScrollEvent(true));
        // Replaces the question image with the cover, rounded with radius 30 and no margin; the
        // placeholder shows while the cover loads.
        Glide.with(getActivity()).
                load(leanGame.getCover().getUrl())
                .placeholder(R.mipmap.music_bg)
                .bitmapTransform(new RoundedCornersTransformation(getActivity(), 30, 0, RoundedCornersTransformation.CornerType.ALL))
                .into(iv_question);
        // The options stay disabled until the next front-to-back flip finishes and the end
        // listener enables them again.
        rl_a.setClickable(false);
        rl_b.setClickable(false);
        rl_c.setClickable(false);
        rl_d.setClickable(false);
        mRightOutSet.setTarget(mFlCardBack);
        mLeftInSet.setTarget(mFlCardFront);
        mRightOutSet.start();
        mLeftInSet.start();
        if (isAnswer) {
            ToastUtils.TextToast(getActivity(), "已经答过这道题了！", Toast.LENGTH_SHORT);
        } else {
            // Example: if the correct answer is 2, a click on C sets result to 2, so the true mark
            // shows and a score of 100 is posted; any other option posts -100.
            if (result == leanGame.getResult()) {
                iv_card_panduan.setImageResource(R.mipmap.card_true);
                EventBus.getDefault().post(new GameScoreEvent(leanGame, 100));
            } else {
                iv_card_panduan.setImageResource(R.mipmap.card_false);
                EventBus.getDefault().post(new GameScoreEvent(leanGame, -100));
            }
            // Highlights the correct option and marks the other three false, whatever was picked;
            // a result outside 0 to 3 leaves the backgrounds unchanged.
            switch (leanGame.getResult()) {
                case 0:
                    rl_a.setBackgroundResource(R.drawable.bg_game_select_true);
                    rl_b.setBackgroundResource(R.drawable.bg_game_select_false);
                    rl_c.setBackgroundResource(R.drawable.bg_game_select_false);
                    rl_d.setBackgroundResource(R.drawable.bg_game_select_false);
                    break;
                case 1:
                    rl_a.setBackgroundResource(R.drawable.bg_game_select_false);
                    rl_b.setBackgroundResource(R.drawable.bg_game_select_true);
                    rl_c.setBackgroundResource(R.drawable.bg_game_select_false);
                    rl_d.setBackgroundResource(R.drawable.bg_game_select_false);
                    break;
                case 2:
                    rl_a.setBackgroundResource(R.drawable.bg_game_select_false);
                    rl_b.setBackgroundResource(R.drawable.bg_game_select_false);
                    rl_c.setBackgroundResource(R.drawable.bg_game_select_true);
                    rl_d.setBackgroundResource(R.drawable.bg_game_select_false);
                    break;
                case 3:
                    rl_a.setBackgroundResource(R.drawable.bg_game_select_false);
                    rl_b.setBackgroundResource(R.drawable.bg_game_select_false);
                    rl_c.setBackgroundResource(R.drawable.bg_game_select_false);
                    rl_d.setBackgroundResource(R.drawable.bg_game_select_true);
                    break;
            }
            isAnswer = true;
        }
    }

    private void setAnimators() {
        mRightOutSet = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.anim_out);
        mLeftInSet = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.anim_in);
        mRightOutSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
        mLeftInSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // isFront still holds the side shown before this flip. True means the card just
                // turned to the back, so the options are enabled; false means it returned to the
                // front, so the front becomes tappable again. Only this end callback toggles the
                // flag, so each flip must end exactly once.
                if (!isFront) {
                    mFlCardFront.setClickable(true);
                    isFront = true;
                } else {
                    isFront = false;
                    rl_a.setClickable(true);
                    rl_b.setClickable(true);
                    rl_c.setClickable(true);
                    rl_d.setClickable(true);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
    }

    private void setCameraDistance() {
        // Scaling by screen density keeps the flip's perspective similar across screens; for
        // example, density 3.0 gives 120000. A large camera distance stops the rotating face from
        // distorting as it swings toward the viewer.
        int distance = 40000;
        float scale = getResources().getDisplayMetrics().density * distance;
        mFlCardFront.setCameraDistance(scale);
        mFlCardBack.setCameraDistance(scale);
    }

    /**
     * Releases only when the player is non-null and leaves the caller's field as it is; callers
     * that need the field cleared assign it themselves.
     */
    private void releaseMediaPlayer(MediaPlayer mMediaPlayer) {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
    }

}
