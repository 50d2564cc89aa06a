/*
 * Checks searching from the Home tab, whose search icon opens SearchActivity. Each search fills
 * two pages from the stored tracks, latest and hot. The helpers open that screen from the main
 * screen and run a query by typing it and pressing the search screen's own icon.
 */
package com.nordalin.asmr.music;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.avos.avoscloud.AVObject;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.MusicPlayActivity;
import com.nordalin.asmr.activity.SearchActivity;
import com.nordalin.asmr.utils.SharePreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Search music from the Home tab: by name or singer, newest first and most liked first. */
public class MusicSearchTest extends MusicTestBase {

    @Test
    public void searchFindsTracksByNameOrSingerOnBothPages() throws Exception {
        // 夜雨 matches by name, 海浪 by its singer 雨果, and 森林 not at all; 海浪 is the newer track and 夜雨
        // the more liked with five likes, which gives the two orders.
        AVObject night = music("夜雨", "小林", "音声", 0);
        music("海浪", "雨果", "音声", 0);
        music("森林", "阿木", "音声", 0);
        night.put("likeCount", 5);
        night.save();
        SearchActivity search = openSearch();
        search("雨", search);
        RecyclerView latest = search.findViewById(R.id.rv_search_latest);
        RecyclerView hot = search.findViewById(R.id.rv_search_hot);
        waitUntil(() -> latest.getAdapter() != null && hot.getAdapter() != null);
        assertEquals("[海浪, 夜雨]", names(latest).toString());
        assertEquals("[夜雨, 海浪]", names(hot).toString());
    }

    @Test
    public void emptyQueryIsRefusedAndNoMatchIsTold() throws Exception {
        music("夜雨", "小林", "音声", 0);
        SearchActivity search = openSearch();
        RecyclerView latest = search.findViewById(R.id.rv_search_latest);
        // An empty query only shows a toast: the latest page is left with no adapter at all.
        search("", search);
        assertEquals("查询内容不能为空！", latestToast());
        idle();
        assertNull(latest.getAdapter());

        // A query with no match still sets an adapter, an empty one, next to its toast.
        search("晴天", search);
        waitUntil(() -> latest.getAdapter() != null);
        assertEquals("没有搜到相关内容～", latestToast());
        assertEquals(0, latest.getAdapter().getItemCount());
    }

    @Test
    public void searchingAgainKeepsOneSpacingOnEachPage() throws Exception {
        music("夜雨", "小林", "音声", 0);
        SearchActivity search = openSearch();
        RecyclerView latest = search.findViewById(R.id.rv_search_latest);
        RecyclerView hot = search.findViewById(R.id.rv_search_hot);
        search("雨", search);
        search("夜", search);
        waitUntil(() -> latest.getAdapter() != null && hot.getAdapter() != null);
        // Each page keeps one item decoration after two searches, so a repeated search does not
        // stack spacing.
        assertEquals(1, latest.getItemDecorationCount());
        assertEquals(1, hot.getItemDecorationCount());
    }

    @Test
    public void aFoundTrackWithoutCoverPlays() throws Exception {
        AVObject bare = music("无图", "小林", "音声", 0);
        // Clearing the cover leaves the found track with no image to load.
        bare.put("coverImageUrl", null);
        bare.save();
        SearchActivity search = openSearch();
        search("无图", search);
        RecyclerView latest = search.findViewById(R.id.rv_search_latest);
        waitUntil(() -> latest.getAdapter() != null);
        tap(latest, 0);
        // Tapping the found row starts the player with the audio file's URL as an extra and
        // records the track in the playList preference; the player is then built from that same
        // intent.
        Intent play = lastStarted(search);
        assertEquals(MusicPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(bare.getAVFile("musicUrl").getUrl(), play.getStringExtra("musicUrl"));
        assertTrue(((String) SharePreferenceUtils.get(app, "playList", "")).contains("无图"));
        MusicPlayActivity player = Robolectric.buildActivity(MusicPlayActivity.class, play).setup().get();
        waitUntil(() -> "01:00".equals(text(player, R.id.tv_music_length)));
        assertEquals("无图", text(player, R.id.tv_music_name));
    }

    private SearchActivity openSearch() throws Exception {
        Activity home = launchHome();
        musicTab(home).findViewById(R.id.iv_search).performClick();
        return next(home, SearchActivity.class);
    }

    private static void search(String query, SearchActivity search) {
        ((EditText) search.findViewById(R.id.et_search)).setText(query);
        search.findViewById(R.id.iv_search).performClick();
    }
}
