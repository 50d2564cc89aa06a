/*
 * Hosts the music home screen: a search button, a play button and two text tabs that switch a
 * ViewPager between a recommendation page and a home page. Views and the two child fragments are
 * prepared in initViewsAndEvents, while the pager adapter is only attached in onFirstUserVisible,
 * which starts on the home page. Tab colours follow the selected page whether it changes by swipe
 * or by tab click. EventBus MusicPlayAnimationEvent posts start or stop the play button's
 * animation.
 */
package com.nordalin.asmr.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.MusicPlayActivity;
import com.nordalin.asmr.activity.SearchActivity;
import com.nordalin.asmr.adapter.MyFragmentPagerAdapter;
import com.nordalin.asmr.common.BaseFragment;
import com.nordalin.asmr.event.BaseEvent;
import com.nordalin.asmr.event.MusicPlayAnimationEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment {

    private ImageView iv_search;
    private ImageView iv_play_music;
    private TextView tv_music_recommend;
    private TextView tv_music_home;

    /**
     * Loaded in initViewsAndEvents; stays null before then, which onReceive checks before touching
     * the play button.
     */
    Animation operatingAnim;

    private ViewPager vp_home;
    private MyFragmentPagerAdapter myFragmentPagerAdapter;
    /**
     * Order sets the page indices used everywhere below: 0 is MusicRecommendFragment, 1 is
     * MusicHomeFragment.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initViewsAndEvents(View rootView) {
        iv_search = (ImageView) rootView.findViewById(R.id.iv_search);
        iv_play_music = (ImageView) rootView.findViewById(R.id.iv_play_music);
        tv_music_recommend = (TextView) rootView.findViewById(R.id.tv_music_recommend);
        tv_music_home = (TextView) rootView.findViewById(R.id.tv_music_home);

        tv_music_home.setOnClickListener(this);
        tv_music_recommend.setOnClickListener(this);
        iv_play_music.setOnClickListener(this);
        iv_search.setOnClickListener(this);

        //初始化播放动画
        operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.music_roation);
        LinearInterpolator lin = new LinearInterpolator();
        // A linear interpolator keeps the animation at a constant rate instead of easing in and
        // out.
        operatingAnim.setInterpolator(lin);

        vp_home = (ViewPager) rootView.findViewById(R.id.vp_home);

        MusicRecommendFragment musicRecommendFragment = new MusicRecommendFragment();
        MusicHomeFragment musicHomeFragment = new MusicHomeFragment();

        fragmentList.add(musicRecommendFragment);
        fragmentList.add(musicHomeFragment);

    }

    @Override
    protected void onFirstUserVisible() {
        // Built with the child fragment manager so the pages belong to this fragment; it reads
        // fragmentList, so initViewsAndEvents must have filled it first.
        myFragmentPagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentList);
        vp_home.setAdapter(myFragmentPagerAdapter);

        // Opens on the home page; the page listener is added after this call, so this first
        // selection does not recolour the tabs.
        vp_home.setCurrentItem(1);

        vp_home.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Highlights the selected tab in blue and the other in white; positions 0 and 1
                // match the order of fragmentList.
                switch (position) {
                    case 0:
                        tv_music_recommend.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
                        tv_music_home.setTextColor(Color.WHITE);
                        break;
                    case 1:
                        tv_music_home.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
                        tv_music_recommend.setTextColor(Color.WHITE);
                        break;
                    default:
                        break;

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    protected void DestroyViewAndThing() {

    }

    @Override
    public void onViewClick(View v) {
        // Switches over the four views that initViewsAndEvents registers with this fragment as
        // click listener.
        switch (v.getId()) {
            case R.id.iv_search:
                Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
                searchIntent.putExtra("searchFlag", "music");
                startActivity(searchIntent);
                break;

            case R.id.tv_music_recommend:
                //跳转到推荐的Fragment
                vp_home.setCurrentItem(0);
                // Colours are set here directly; if the page actually changes, onPageSelected sets
                // the same colours again.
                tv_music_recommend.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
                tv_music_home.setTextColor(Color.WHITE);
                break;

            case R.id.tv_music_home:
                //跳转到首页的Fragment
                vp_home.setCurrentItem(1);
                tv_music_home.setTextColor(ContextCompat.getColor(getActivity(), R.color.blue));
                tv_music_recommend.setTextColor(Color.WHITE);
                break;
            case R.id.iv_play_music:
                Intent playMusicIntent = new Intent(getActivity(), MusicPlayActivity.class);
                startActivity(playMusicIntent);
                break;
        }
    }

    /**
     * Runs on the main thread, so the view animation calls are made on the UI thread whatever
     * thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceive(BaseEvent event) {
        if (event instanceof MusicPlayAnimationEvent) {
            MusicPlayAnimationEvent musicPlayAnimationEvent = (MusicPlayAnimationEvent) event;
            // Tag 0 stops the play button animation and tag 1 starts it; any other tag is ignored.
            switch (musicPlayAnimationEvent.getTag()) {
                case 0:
                    if (operatingAnim != null) {
                        iv_play_music.clearAnimation();
                    }
                    break;
                case 1:
                    if (operatingAnim != null) {
                        iv_play_music.startAnimation(operatingAnim);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
