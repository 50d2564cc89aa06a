/*
 * Tests the Video tab's home list, one RecyclerView whose row 0 is a Banner and whose row 1 is the
 * first category's header, with its videos in rows 2 to 5. openHome opens the tab and polls until
 * the adapter holds 41 rows before any row is read. Videos and banners are seeded through
 * VideoTestBase before launch. The tests cover the banner page count, swapping one category's
 * batch through its second icon, the "more" link, each banner type's target screen, and an adapter
 * built by hand with fewer videos than slots.
 */
package com.nordalin.asmr.video;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.BannerContentActivity;
import com.nordalin.asmr.activity.H5Activity;
import com.nordalin.asmr.activity.PersonalShowActivity;
import com.nordalin.asmr.activity.VideoActivity;
import com.nordalin.asmr.activity.VideoChildListActivity;
import com.nordalin.asmr.adapter.VideoListAdapter;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.bean.VideoListBean;
import com.nordalin.asmr.fragment.VideoHomeFragment;
import com.youth.banner.Banner;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Video tab, page "home": the category list with banners, a category icon, "more", the banners' targets. */
public class VideoHomeTest extends VideoTestBase {

    private RecyclerView openHome(Activity home) {
        openVideoTab(home);
        RecyclerView rv = list(fragment(home, VideoHomeFragment.class).getView(), R.id.rv_video);
        // 41 is the row count of the loaded home list; rows read before it is reached could come
        // from a list still filling.
        waitUntil(() -> rv.getAdapter().getItemCount() == 41);
        return rv;
    }

    @Test
    public void homeShowsCategoriesChangesABatchAndOpensMore() throws Exception {
        LeanUser ann = uploader("ann");
        for (int i = 1; i <= 4; i++) {
            video("ear" + i, "耳搔", 0, ann);
            video("role" + i, "扮演", 0, ann);
        }
        // Two banners, of type 0 and type 1, are seeded, so the banner pager should report two
        // pages.
        banner(0, "news", ann);
        banner(1, "http://h5.example/a.html", ann);
        Activity home = launch();
        RecyclerView rv = openHome(home);

        Banner banner = (Banner) rowView(rv, 0);
        // The Banner's first child is its ViewPager, whose adapter count matches the two seeded
        // banners.
        assertEquals(2, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        for (int i = 2; i <= 5; i++) {
            assertTrue(rowText(rv, i).startsWith("ear"));
        }
        // 耳搔's second icon (扮演) changes the batch under it, and only that one
        String nextCategory = rowText(rv, 7) + rowText(rv, 10);
        rowView(rv, 1).findViewById(R.id.iv_category_second).performClick();
        // The new batch arrives later; row 2 starting with "role" shows it has replaced the "ear"
        // videos.
        waitUntil(() -> rowText(rv, 2).startsWith("role"));
        for (int i = 3; i <= 5; i++) {
            assertTrue(rowText(rv, i).startsWith("role"));
        }
        assertEquals(nextCategory, rowText(rv, 7) + rowText(rv, 10));

        // The "more" link of row 1 opens VideoChildListActivity with that category's name in
        // tv_category_first.
        rowView(rv, 1).findViewById(R.id.tv_look_more).performClick();
        VideoChildListActivity more = next(home, VideoChildListActivity.class);
        assertEquals("耳搔", ((TextView) more.findViewById(R.id.tv_category_first)).getText().toString());
    }

    @Test
    public void aCategoryWithNothingNewKeepsItsBatch() throws Exception {
        LeanUser ann = uploader("ann");
        AVObject[] videos = new AVObject[4];
        for (int i = 0; i < 4; i++) {
            videos[i] = video("ear" + i, "耳搔", 0, ann);
        }
        Activity home = launch();
        RecyclerView rv = openHome(home);
        String batch = rowText(rv, 2) + rowText(rv, 5);
        // Once the first batch is shown, every seeded video gets review 0, so the swap finds no
        // videos; the list must keep its 41 rows and its old batch.
        for (AVObject video : videos) {
            video.put("review", 0);
            video.save();
        }
        rowView(rv, 1).findViewById(R.id.iv_category_second).performClick();
        // Waits until OkHttpUtils' client has no running calls, then idles the main thread so any
        // answer is handled before the checks.
        waitUntil(() -> OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0);
        idle();
        assertEquals(41, rv.getAdapter().getItemCount());
        assertEquals(batch, rowText(rv, 2) + rowText(rv, 5));
    }

    @Test
    public void bannersOpenTheirTargetByType() throws Exception {
        LeanUser bob = uploader("bob"); // no head image
        AVObject video = video("rain", "耳搔", 0, bob);
        // Banners are saved from type 3 down to type 0; because newest comes first, the pager
        // shows type 0 at index 0 and type 3 at index 3.
        banner(3, null, bob);
        banner(2, video, bob);
        banner(1, "http://h5.example/a.html", bob);
        banner(0, "news", bob);
        Activity home = launch();
        Banner banner = (Banner) rowView(openHome(home), 0);

        // started takes the next started intent off the queue, so each check sees only the intent
        // from its own tap.
        tapBanner(banner, 0);
        assertEquals("news", started(home, BannerContentActivity.class).getStringExtra("content"));
        tapBanner(banner, 1);
        assertEquals("http://h5.example/a.html", started(home, H5Activity.class).getStringExtra("url"));
        tapBanner(banner, 2);
        Intent play = started(home, VideoActivity.class);
        // A video banner passes the video's objectId and the uploader's name, here bob.
        assertEquals(video.getObjectId(), play.getStringExtra("videoObjectId"));
        assertEquals("bob", play.getStringExtra("userName"));
        tapBanner(banner, 3);
        // The user banner has no target value and opens PersonalShowActivity with the objectId of
        // the banner's userList user.
        assertEquals(bob.getObjectId(), started(home, PersonalShowActivity.class).getStringExtra("userObjectId"));
    }

    @Test
    public void aShortListShowsEachVideoOnceUnderTheHeadersItReaches() throws Exception {
        Activity home = launch();
        openVideoTab(home);
        RecyclerView rv = list(fragment(home, VideoHomeFragment.class).getView(), R.id.rv_video);
        // Six local beans that never touch the backend; they replace the adapter's data with a
        // VideoListAdapter and an empty second list.
        List<VideoListBean> videos = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            VideoListBean video = new VideoListBean();
            video.setVideoName("v" + i);
            videos.add(video);
        }
        rv.setAdapter(new VideoListAdapter(home, videos, new ArrayList<>()));
        // the banner, 耳搔 with four videos, 指触 with two
        assertEquals(9, rv.getAdapter().getItemCount());
        // v0 to v3 fill rows 2 to 5, row 6 is the second header, and v4 and v5 sit at rows 7 and
        // 8.
        int[] rows = {2, 3, 4, 5, 7, 8};
        for (int i = 0; i < rows.length; i++) {
            assertTrue(rowText(rv, rows[i]).startsWith("v" + i));
        }
    }
}
