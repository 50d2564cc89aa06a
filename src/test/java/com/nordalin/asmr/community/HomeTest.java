/*
 * Tests the main screen under a Robolectric runner that instruments HomeActivity and intercepts
 * its calls of System.exit. One test walks the bottom bar. Each tap must move the ViewPager to its
 * page, give the tapped icon its selected drawable and set the previous one back to normal. The
 * dynamic tab and the card game icon start LoginActivity until a user signs up, and the game then
 * also checks the user's integral and a per-day play record. The other test steps Robolectric's
 * main-looper clock between back presses to check that the activity finishes only when two presses
 * come close enough together.
 */
package com.nordalin.asmr.community;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.avos.avoscloud.AVUser;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.CardGameActivity;
import com.nordalin.asmr.activity.HomeActivity;
import com.nordalin.asmr.activity.LoginActivity;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.utils.AnalyticUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.MethodRef;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: tabs, the login gates of the dynamic tab and the card game icon, back twice to exit. */
@RunWith(HomeTest.NoExitRunner.class)
public class HomeTest extends CommunityTestBase {

    /**
     * HomeActivity ends the process with System.exit(0) after its second back press. This runner has Robolectric
     * instrument HomeActivity and intercept its calls of System.exit, which then do nothing (Robolectric has no
     * handler for them), so the test JVM lives on; no SecurityManager is needed (gone in newer JDKs).
     * Instrumented, HomeActivity reads the time from Robolectric's clock.
     */
    public static class NoExitRunner extends RobolectricTestRunner {
        public NoExitRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // Starts from the default configuration for this test method, so Robolectric's usual
            // instrumentation stays in place, then adds HomeActivity and the System.exit
            // interception before building the class loader's configuration.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .addInstrumentedClass(HomeActivity.class.getName())
                    .addInterceptedMethod(new MethodRef(System.class, "exit"))
                    .build();
        }
    }

    private static void assertIcon(Activity home, int id, int icon) {
        // Drawables from the same resource share one ConstantState through the Resources cache,
        // while each getDrawable call returns a new Drawable, so comparing constant states with
        // assertSame tells whether the ImageView shows that mipmap.
        Drawable shown = ((ImageView) bar(home, id)).getDrawable();
        assertSame(home.getResources().getDrawable(icon).getConstantState(), shown.getConstantState());
    }

    private static void tap(Activity home, int id) {
        // Goes through bar() because the pages hold views with the same ids; idling afterwards
        // runs the work the click posted before the caller asserts.
        bar(home, id).performClick();
        idle();
    }

    private static void assertStarted(Activity from, Class<?> cls) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call consumes
        // one start and a later check sees only newer starts.
        assertEquals(cls.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabsSwitchPagesAndIconsAndTheDynamicTabAndCardGameNeedALogin() throws Exception {
        Activity home = launch();
        ViewPager pages = home.findViewById(R.id.vp_home);
        tap(home, R.id.iv_video);
        assertEquals(1, pages.getCurrentItem());
        assertIcon(home, R.id.iv_video, R.mipmap.video);
        assertIcon(home, R.id.iv_home, R.mipmap.home_normal);
        tap(home, R.id.iv_me);
        assertEquals(3, pages.getCurrentItem());
        assertIcon(home, R.id.iv_me, R.mipmap.me);
        assertIcon(home, R.id.iv_video, R.mipmap.video_normal);
        // Without a logged-in user the dynamic tab starts LoginActivity and leaves the pager on
        // the "me" page.
        tap(home, R.id.iv_dynamic);
        assertStarted(home, LoginActivity.class);
        assertEquals(3, pages.getCurrentItem());
        tap(home, R.id.iv_music);
        assertStarted(home, LoginActivity.class);

        // An integral of 499 is one under the game's limit: the tap below gets a toast, and
        // setting exactly 500 lets the game start, so 500 itself passes.
        signUp("ann", 499);
        tap(home, R.id.iv_dynamic);
        assertEquals(2, pages.getCurrentItem());
        assertIcon(home, R.id.iv_dynamic, R.mipmap.dynamic);
        assertIcon(home, R.id.iv_me, R.mipmap.me_normal);
        tap(home, R.id.iv_home);
        assertEquals(0, pages.getCurrentItem());
        assertIcon(home, R.id.iv_home, R.mipmap.home);

        tap(home, R.id.iv_music);
        assertEquals("积分小于500无法进入游戏", latestToast());
        AVUser.getCurrentUser(LeanUser.class).setIntegral(500);
        tap(home, R.id.iv_music);
        assertStarted(home, CardGameActivity.class);
        // Records a play for today under these keys, so the next tap only shows a toast and the
        // started-activity queue stays empty.
        AnalyticUtils.addTimes("game_day", "game_time");
        tap(home, R.id.iv_music);
        assertEquals("一天只能玩一次哦", latestToast());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        Activity home = launch();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Moves the instrumented clock 5 s forward first, so the first press lies well past the
        // clock's starting point.
        wait(Duration.ofSeconds(5));
        home.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", latestToast());
        assertFalse(home.isFinishing());
        // 2.5 s after the previous press is outside the two-second window, so this press counts as
        // a new first press and the activity keeps running.
        wait(Duration.ofMillis(2500));
        home.dispatchKeyEvent(back);
        assertFalse(home.isFinishing());
        // 1.9 s is inside the window, so this press finishes the activity; its System.exit call is
        // intercepted and the test JVM keeps running.
        wait(Duration.ofMillis(1900));
        home.dispatchKeyEvent(back);
        assertTrue(home.isFinishing());
    }

    private static void wait(Duration time) {
        // idleFor advances the main looper's clock by the given time and runs every task that
        // falls due within it.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }
}
