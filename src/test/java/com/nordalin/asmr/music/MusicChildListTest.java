/*
 * Opens the category list from a "more" link on the music home and checks its two lists. The
 * latest list is ordered by recency and the hot list by play count. Tapping a sub-category label
 * reloads both lists.
 */
package com.nordalin.asmr.music;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.avos.avoscloud.AVObject;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.MusicChildListActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Category lists from "more" on the music home: latest and hot pages, the sub-category labels switch both. */
public class MusicChildListTest extends MusicTestBase {

    @Test
    public void latestAndHotPagesListTheCategoryAndLabelsSwitchThem() throws Exception {
        AVObject old = music("旧曲", "小林", "音声", 0);
        // Nine plays put the older track first in the hot list, while the newer one leads the
        // latest list.
        old.put("playAmount", 9);
        old.save();
        music("新曲", "小林", "音声", 0);
        music("小猫", "小林", "宠音", 0);
        // The header at row 1 is the first category, "音声".
        MusicChildListActivity list = more(1);
        RecyclerView latest = list.findViewById(R.id.rv_music_latest);
        RecyclerView hot = list.findViewById(R.id.rv_music_hot);
        waitUntil(() -> latest.getAdapter() != null && hot.getAdapter() != null);
        assertEquals("[新曲, 旧曲]", names(latest).toString());
        assertEquals("[旧曲, 新曲]", names(hot).toString());

        // The second label switches both lists to its category, leaving only "小猫".
        list.findViewById(R.id.tv_category_second).performClick();
        waitUntil(() -> "[小猫]".equals(names(latest).toString()) && "[小猫]".equals(names(hot).toString()));
    }

    @Test
    public void moreOnTheWhisperHeaderListsWhispers() throws Exception {
        music("耳语一", "小林", "耳语", 0);
        music("雨声", "小林", "音声", 0);
        // The header at row 5 belongs to the whisper category, so only that track is listed.
        MusicChildListActivity list = more(5);
        assertEquals("耳语", text(list, R.id.tv_category_first));
        RecyclerView latest = list.findViewById(R.id.rv_music_latest);
        waitUntil(() -> latest.getAdapter() != null);
        assertEquals("[耳语一]", names(latest).toString());
    }

    /** Taps "more" on the header at the given row of the music home. */
    private MusicChildListActivity more(int header) throws Exception {
        // Launches the home and taps the "more" link in the given header row, then returns the
        // activity it started.
        Activity home = launchHome();
        row(homeGrid(home), header).findViewById(R.id.tv_look_more).performClick();
        return next(home, MusicChildListActivity.class);
    }
}
