/*
 * Runs one round of the sound-guessing card game. It fetches the game rows from the cloud,
 * shuffles them, and builds up to five CardFragment pages in a ViewPager. The cards then drive
 * this screen only through bus events: GameScrollEvent locks or unlocks paging, and GameScoreEvent
 * adds to the on-screen total and posts the same amount to the integral endpoint. isRegister, set
 * from the intent, decides whether negative scores are applied at all.
 */
package com.nordalin.asmr.activity;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.nordalin.asmr.R;
import com.nordalin.asmr.adapter.MyFragmentPagerAdapter;
import com.nordalin.asmr.bean.LeanGame;
import com.nordalin.asmr.common.BaseActivity;
import com.nordalin.asmr.common.Constants;
import com.nordalin.asmr.event.BaseEvent;
import com.nordalin.asmr.event.GameScoreEvent;
import com.nordalin.asmr.event.GameScrollEvent;
import com.nordalin.asmr.fragment.CardFragment;
import com.nordalin.asmr.utils.AnalyticUtils;
import com.nordalin.asmr.utils.LogUtils;
import com.nordalin.asmr.views.EnableScrollViewPager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 听音辨物卡片游戏：每天一局，随机 5 张卡片，答对 +100 积分，答错 -100 积分。
 * 首页入口要求积分不少于 500，正好够 5 张全错。注册后进入（extra "register"）的新用户没有积分，
 * 答错不扣分。
 */
public class CardGameActivity extends BaseActivity {

    /**
     * Upper bound on cards per round; fewer are shown if the query returns fewer rows.
     */
    private static final int CARD_COUNT = 5;

    private TextView tv_game_score;
    private EnableScrollViewPager vp_card_game;

    /**
     * True only when the "register" extra equals "register"; a missing extra gives false.
     */
    private boolean isRegister;
    /**
     * Running sum of the scores applied in this round; it starts at 0 to match the "得分:0" label.
     */
    private int totalScore;

    @Override
    public void onCreate() {
        setContentView(R.layout.activity_card_game);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_game_score = (TextView) findViewById(R.id.tv_game_score);
        vp_card_game = (EnableScrollViewPager) findViewById(R.id.vp_card_game);
        iv_back.setOnClickListener(this);
        tv_title.setText("听音辨物");
        tv_game_score.setText("得分:0");

        isRegister = "register".equals(getIntent().getStringExtra("register"));
        getGameList();
    }

    /**
     * Loads every game row in the background, then builds the pages inside the callback, which is
     * where all round setup happens.
     */
    private void getGameList() {
        showLoading();
        AVQuery<LeanGame> gameAVQuery = new AVQuery<>("Game");
        // Raises the query's row cap to 1000 so the shuffle can draw from the whole set.
        gameAVQuery.limit(1000);
        gameAVQuery.findInBackground(new FindCallback<LeanGame>() {
            @Override
            public void done(List<LeanGame> list, AVException e) {
                closeLoading();
                // On failure the pager gets no adapter, so the screen stays empty apart from the
                // toast.
                if (e != null) {
                    showToast(getString(R.string.network_is_unavailable));
                    return;
                }
                // Shuffles the returned list in place, so the first CARD_COUNT entries form a
                // random draw.
                Collections.shuffle(list);
                List<Fragment> fragments = new ArrayList<>();
                // Math.min guards short lists. With 3 rows, subList(0, 3) gives three cards, and
                // an empty result gives no pages.
                for (LeanGame leanGame : list.subList(0, Math.min(CARD_COUNT, list.size()))) {
                    CardFragment cardFragment = new CardFragment();
                    // 卡片正面统一用游戏图标，答题后才换成答案的封面
                    cardFragment.setImageUrl("android.resource://" + getPackageName() + "/" + R.mipmap.tab_game);
                    cardFragment.setGame(leanGame);
                    fragments.add(cardFragment);
                }
                // Keeps every card page alive, so a card's answered state survives swiping away
                // and back.
                vp_card_game.setOffscreenPageLimit(fragments.size());
                vp_card_game.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
                // 记下今天已经玩过，首页据此每天只放行一次
                AnalyticUtils.addTimes(Constants.SP_GAME_DAY, Constants.SP_GAME_TIME);
            }
        });
    }

    @Override
    public void onViewClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    /**
     * The handler runs on the main thread because it touches the pager and the score label.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEventReceive(BaseEvent event) {
        if (event instanceof GameScrollEvent) {
            // 卡片翻到选项面时锁住翻页，答完再放开
            vp_card_game.setScrollEnable(((GameScrollEvent) event).isEnableScroll());
        } else if (event instanceof GameScoreEvent) {
            // 每张卡片只在第一次作答时发出得分
            int score = ((GameScoreEvent) event).getScore();
            // Worked example: an ordinary player answers right then wrong, 100 + (-100) = 0. A
            // registered newcomer gets +100 but the -100 is skipped, ending at 100.
            if (!(isRegister && score < 0)) {
                totalScore += score;
                addIntegral(score);
            }
            // The label is refreshed even when a score was skipped, so it always shows totalScore.
            tv_game_score.setText("得分:" + totalScore);
        }
    }

    /**
     * 把一张卡片的得分记到用户积分上（可为负）
     */
    private void addIntegral(int integral) {
        // Sends the score as a GET with integral and userId. It calls getObjectId directly on the
        // current user, so a logged-in user is expected.
        OkHttpUtils
                .get()
                .url(Constants.URL_ADD_INTEGRAL)
                .addParams("integral", String.valueOf(integral))
                .addParams("userId", AVUser.getCurrentUser().getObjectId())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.i("游戏积分返回数据---->" + response);
                    }
                });
    }
}
