/*
 * Checks the music home grid. Row 0 holds the banners and row 1 holds the category header, and the
 * tracks follow. The tests cover swapping the batch of tracks from a category icon, the "more"
 * links, and each banner type opening its own target. Tracks and banners are saved before
 * launchHome(). Taps are checked through the last started intent, or through its absence when
 * nothing should open.
 */
package com.nordalin.asmr.music;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.BannerContentActivity;
import com.nordalin.asmr.activity.H5Activity;
import com.nordalin.asmr.activity.MusicChildListActivity;
import com.nordalin.asmr.activity.MusicPlayActivity;
import com.nordalin.asmr.activity.PersonalShowActivity;
import com.nordalin.asmr.bean.LeanMusicBanner;
import com.nordalin.asmr.holder.MusicBannerHolder;
import com.nordalin.asmr.holder.MusicListCategoryHolder;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Music home: the category grid from the backend, banners from the store, a new batch per category icon, "more". */
public class MusicHomeTest extends MusicTestBase {

    @Test
    public void homeShowsCategoriesAndBannerChangesABatchAndOpensMore() throws Exception {
        // Three tracks in each of two categories, so a batch swap can be told apart by name.
        for (int i = 1; i <= 3; i++) {
            music("音声" + i, "小林", "音声", 0);
            music("宠音" + i, "小林", "宠音", 0);
        }
        banner(0, "春日特辑", null, null);
        Activity home = launchHome();
        RecyclerView grid = homeGrid(home);
        assertTrue(visibleText(row(grid, 0)).contains("春日特辑"));
        assertTrue(names(grid, 2, 5).containsAll(Arrays.asList("音声1", "音声2", "音声3")));

        // The second category icon swaps rows 2 to 4 to "宠音" tracks.
        row(grid, 1).findViewById(R.id.iv_category_second).performClick();
        waitUntil(() -> names(grid, 2, 5).stream().allMatch(n -> n.startsWith("宠音")));

        row(grid, 1).findViewById(R.id.tv_look_more).performClick();
        MusicChildListActivity list = next(home, MusicChildListActivity.class);
        assertEquals("音声", text(list, R.id.tv_category_first));
        assertEquals("宠音", text(list, R.id.tv_category_second));
        assertEquals("磁音", text(list, R.id.tv_category_third));
    }

    @Test
    public void bannerOpensItsTargetByType() throws Exception {
        AVObject music = music("潮汐", "小林", "音声", 0);
        banner(0, "图文", null, null);
        // Types 0 to 3 each get a different target field, or none for type 0.
        banner(1, "网页", "url", "http://h5.example/page.html");
        banner(2, "播放", "musicList", music);
        banner(3, "主页", "userList", creator());
        Activity home = launchHome();
        View banner = row(homeGrid(home), 0).findViewById(R.id.banner);
        ViewPager pages = (ViewPager) ((ViewGroup) banner).getChildAt(0);
        assertEquals(4, pages.getAdapter().getCount());
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            // Jumps without smooth scroll and idles, so the page is settled before its title is
            // read.
            pages.setCurrentItem(i, false);
            idle();
            String title = visibleText(banner).trim();
            titles.add(title);
            for (int c = 0; c < pages.getChildCount(); c++) {
                // The ViewPager keeps neighbouring pages laid out, so only the child whose left
                // edge equals the scroll offset is the page on screen.
                if (pages.getChildAt(c).getLeft() == pages.getScrollX()) {
                    pages.getChildAt(c).performClick();
                }
            }
            Intent started = lastStarted(home);
            // Pages are matched by title rather than by index, so no page order is assumed.
            switch (title) {
                case "图文":
                    assertEquals(BannerContentActivity.class.getName(), started.getComponent().getClassName());
                    assertEquals("图文", started.getStringExtra("content"));
                    break;
                case "网页":
                    assertEquals(H5Activity.class.getName(), started.getComponent().getClassName());
                    assertEquals("http://h5.example/page.html", started.getStringExtra("url"));
                    break;
                case "播放":
                    assertEquals(MusicPlayActivity.class.getName(), started.getComponent().getClassName());
                    assertEquals(music.getAVFile("musicUrl").getUrl(), started.getStringExtra("musicUrl"));
                    break;
                default:
                    assertEquals("主页", title);
                    assertEquals(PersonalShowActivity.class.getName(), started.getComponent().getClassName());
                    assertEquals(creator().getObjectId(), started.getStringExtra("userObjectId"));
            }
        }
        // Four distinct titles show that every page was visited once.
        assertEquals(4, titles.size());
    }

    @Test
    public void anEmptyHomeStopsItsSpinner() throws Exception {
        // With no data the refresh spinner must still stop.
        SwipeRefreshLayout refresh = launchHome().findViewById(R.id.srl_fragment_home);
        waitUntil(() -> !refresh.isRefreshing());
    }

    @Test
    public void aBannerBoundAgainOpensTheBannersItNowShows() throws Exception {
        music("潮汐", "小林", "音声", 0);
        banner(0, "旧", null, null);
        banner(0, "新", null, null);
        Activity home = launchHome();
        RecyclerView grid = homeGrid(home);
        // Row 0 is looked up first, so the banner row is on screen when its holder is fetched.
        row(grid, 0);
        List<LeanMusicBanner> older = new AVQuery<LeanMusicBanner>("MusicBanner").whereEqualTo("content", "旧").find();
        ((MusicBannerHolder) grid.findViewHolderForAdapterPosition(0)).bindTo(older);
        ViewGroup pages = (ViewGroup) ((ViewGroup) row(grid, 0).findViewById(R.id.banner)).getChildAt(0);
        pages.getChildAt(0).performClick();
        assertEquals("旧", lastStarted(home).getStringExtra("content"));
    }

    @Test
    public void tapsOnAnUnknownCategoryOrATrackWithoutUploaderDoNothing() throws Exception {
        music("甲", "小林", "音声", 0);
        music("乙", "小林", "音声", 0);
        AVObject alone = music("无主", "小林", "音声", 0);
        // Clearing userList leaves the track without an uploader, so tapping its head must start
        // nothing.
        alone.put("userList", null);
        alone.save();
        Activity home = launchHome();
        RecyclerView grid = homeGrid(home);
        // Track order in rows 2 to 4 is not assumed, so the row is found by name.
        for (int i = 2; i < 5; i++) {
            if ("无主".equals(text(row(grid, i), R.id.tv_music_name))) {
                row(grid, i).findViewById(R.id.iv_music_head).performClick();
            }
        }
        View category = LayoutInflater.from(home).inflate(R.layout.item_music_category, grid, false);
        // A holder built with an empty category string must ignore a tap on its first icon.
        new MusicListCategoryHolder(category, "");
        category.findViewById(R.id.iv_category_first).performClick();
        idle();
        assertNull(lastStarted(home));
    }

    /**
     * Saves a banner of the given type, putting the target only when a key is given, with an image
     * file named after the content. The 2 ms sleep keeps consecutive banners from being saved in
     * the same millisecond.
     */
    private void banner(int type, String content, String key, Object target) throws Exception {
        AVObject banner = new AVObject("MusicBanner");
        banner.put("type", type);
        banner.put("content", content);
        if (key != null) {
            banner.put(key, target);
        }
        banner.put("banner", file(content + ".jpg"));
        Thread.sleep(2);
        banner.save();
    }
}
