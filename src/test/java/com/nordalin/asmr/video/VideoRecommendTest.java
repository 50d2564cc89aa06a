/*
 * Tests the recommend page of the Video tab: a feed that grows in steps of five rows through
 * pull-to-refresh and load-more, and in-row playback that depends on login and points.
 * openRecommend opens the tab, taps the page title, and lets the page switch settle before the
 * list is read. pullToRefresh drives the SwipeRefreshLayout with touch events, then calls the
 * spinner's onAnimationEnd by reflection. Every check waits on the adapter's item count, because
 * each page arrives asynchronously.
 */
package com.nordalin.asmr.video;

import android.app.Activity;
import android.os.SystemClock;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.LoginActivity;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.fragment.VideoRecommendFragment;
import com.shuyu.gsyvideoplayer.GSYVideoPlayer;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Video tab, page "recommend": the feed, refresh and load-more, playing inside the list after the buy rules. */
public class VideoRecommendTest extends VideoTestBase {

    /** Opens the Video tab's page "recommend" and gives its list. */
    private static RecyclerView openRecommend(Activity home) {
        openVideoTab(home);
        home.findViewById(R.id.tv_video_recommend).performClick();
        // settle runs 20 steps of 50 ms, drawing each frame, so the page switch finishes and the
        // fragment's view is laid out.
        settle(home.getWindow().getDecorView());
        return list(fragment(home, VideoRecommendFragment.class).getView(), R.id.rv_video_recommend);
    }

    /**
     * Pulls the list down as a user does. Robolectric runs the spinner's animation without telling the view
     * of its end (the framework does, and the refresh starts there), so that call is made here.
     */
    private static void pullToRefresh(SwipeRefreshLayout srl) throws Exception {
        long t = SystemClock.uptimeMillis();
        // The finger goes down at the horizontal centre, 10 px from the top. Ten moves of 60 px
        // take it to y 610, where it lifts at 120 ms.
        float x = srl.getWidth() / 2f;
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            srl.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
        }
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 610, 0));
        // Child 1 of the layout is taken as the spinner. onAnimationEnd is not public, so after
        // settle it is called through reflection.
        View spinner = srl.getChildAt(1);
        settle(srl);
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(spinner);
    }

    @Test
    public void feedRefreshesAppendsAndPlaysInTheList() throws Exception {
        LeanUser ann = uploader("ann");
        AVObject paid = null;
        for (int i = 1; i <= 7; i++) {
            // Seven videos carry two category tags; only v2 has a price, 30 points, and the rest
            // are free.
            AVObject v = video("v" + i, "耳搔,扮演", i == 2 ? 30 : 0, ann);
            v.put("playAmount", 10 - i); // the feed: most played first
            v.save();
            paid = i == 2 ? v : paid;
        }
        // vic is signed up last with 100 points, so the purchase below is paid from vic's account.
        LeanUser vic = signUp("vic", 100);
        Activity home = launch();
        RecyclerView rv = openRecommend(home);
        View page = fragment(home, VideoRecommendFragment.class).getView();
        // The first page holds five rows, led by v1 with playAmount 9, the highest.
        waitUntil(() -> rv.getAdapter().getItemCount() == 5);
        assertTrue(rowText(rv, 0).contains("v1"));

        pullToRefresh((SwipeRefreshLayout) page.findViewById(R.id.srl_video_recommend));
        waitUntil(() -> rv.getAdapter().getItemCount() == 10);
        // v6 is at row 0 and v1 has moved to row 5, so the five refreshed rows are placed ahead of
        // the first five.
        assertTrue(rowText(rv, 0).contains("v6"));
        assertTrue(rowText(rv, 5).contains("v1"));

        rv.scrollToPosition(9);
        // Scrolling to the last row loads one more page of five, making 15 rows.
        waitUntil(() -> rv.getAdapter().getItemCount() == 15);
        assertTrue(rowText(rv, 10).contains("v4"));

        // v2 costs 30: confirm, pay, then it plays in its row
        View row = row(rv, "v2");
        row.findViewById(R.id.list_item_btn).performClick();
        waitUntil(() -> home.getFragmentManager().findFragmentByTag("PasswordDialogFragment") != null);
        assertEquals("30 积分", confirmBuy(home));
        // The stored points drop from 100 to 70 once the 30-point price is paid.
        waitUntil(() -> stored(vic, "integral") == 70);
        ViewGroup container = row(rv, "v2").findViewById(R.id.list_item_container);
        // playing reads the player's non-public url and playing fields, so polling for a non-null
        // value waits until playback has begun.
        waitUntil(() -> container.getChildAt(0) instanceof GSYVideoPlayer && playing(container.getChildAt(0)) != null);
        // The URL played is that of the paid video's stored media file.
        assertEquals(paid.getAVFile("videoFile").getUrl(), playing(container.getChildAt(0)));
    }

    @Test
    public void moreScrollsAtTheBottomLoadOneBatch() throws Exception {
        LeanUser ann = uploader("ann");
        for (int i = 1; i <= 7; i++) {
            video("v" + i, "耳搔", 0, ann);
        }
        Activity home = launch();
        RecyclerView rv = openRecommend(home);
        waitUntil(() -> rv.getAdapter().getItemCount() == 5);
        settle(rv);
        // a fling past the end: the last scroll events all reach the bottom
        rv.scrollBy(0, 100000);
        rv.scrollBy(0, -10);
        rv.scrollBy(0, 10);
        waitUntil(() -> OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0);
        idle();
        assertEquals(10, rv.getAdapter().getItemCount());
    }

    @Test
    public void playInTheListSendsAGuestToLogInAndRefusesTooFewPoints() throws Exception {
        LeanUser ann = uploader("ann");
        video("free", "耳搔", 0, ann);
        video("dear", "耳搔", 30, ann);
        // Logging out before launch makes the screen open for a guest.
        AVUser.logOut();
        Activity home = launch();
        RecyclerView rv = openRecommend(home);
        waitUntil(() -> rv.getAdapter().getItemCount() == 2);

        row(rv, "free").findViewById(R.id.list_item_btn).performClick();
        // A guest's tap on play starts LoginActivity, even for a free video.
        started(home, LoginActivity.class);

        // poor has 10 points, below the 30-point price of "dear".
        LeanUser poor = signUp("poor", 10);
        row(rv, "dear").findViewById(R.id.list_item_btn).performClick();
        waitUntil(() -> home.getFragmentManager().findFragmentByTag("PasswordDialogFragment") != null);
        confirmBuy(home);
        waitUntil(() -> "积分不够~".equals(latestToast()));
        // The points stay at 10, no player is put in the row, and the play button stays visible.
        assertEquals(10, stored(poor, "integral"));
        View dear = row(rv, "dear");
        assertFalse(((ViewGroup) dear.findViewById(R.id.list_item_container)).getChildAt(0) instanceof GSYVideoPlayer);
        assertEquals(View.VISIBLE, dear.findViewById(R.id.list_item_btn).getVisibility());
    }

    @Test
    public void eachRowShowsTheIconsOfItsOwnCategories() throws Exception {
        LeanUser ann = uploader("ann");
        // tri has three category tags and playAmount 9, so it leads the feed; the five "one"
        // videos have a single tag.
        AVObject tri = video("tri", "耳搔,扮演,音声", 0, ann);
        tri.put("playAmount", 9);
        tri.save();
        for (int i = 1; i <= 5; i++) {
            video("one" + i, "耳搔", 0, ann);
        }
        signUp("vic", 0);
        Activity home = launch();
        RecyclerView rv = openRecommend(home);
        waitUntil(() -> rv.getAdapter().getItemCount() == 5);
        // Scrolling to row 4 loads the second page, giving ten rows to check.
        rv.scrollToPosition(4);
        waitUntil(() -> rv.getAdapter().getItemCount() == 10);
        // All ten rows are checked, so the third icon must show on rows with tri and be absent on
        // every other row, while the first icon must show on all of them.
        for (int i = 0; i < 10; i++) {
            boolean three = rowText(rv, i).contains("tri");
            View row = rv.getLayoutManager().findViewByPosition(i);
            assertEquals(three, ((ImageView) row.findViewById(R.id.iv_category_third)).getDrawable() != null);
            assertNotNull(((ImageView) row.findViewById(R.id.iv_category_first)).getDrawable());
        }
    }
}
