/*
 * Seeds four videos of one uploader, opens the category list through the Video home's "more" link,
 * and checks the latest and hot order, the sub-category filter, and that tapping a free video
 * starts VideoActivity. Latest order follows save order, since video() pauses after each save. Hot
 * order puts old, with playAmount 50, first. The filter refetches both lists, so the test waits on
 * both item counts before reading either.
 */
package com.nordalin.asmr.video;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.avos.avoscloud.AVObject;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.VideoActivity;
import com.nordalin.asmr.activity.VideoChildListActivity;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.fragment.FragmentVideoHot;
import com.nordalin.asmr.fragment.FragmentVideoLatest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** VideoChildListActivity: latest and hot videos of a category; the sub-category labels switch both lists. */
public class VideoChildListTest extends VideoTestBase {

    @Test
    public void latestAndHotOfACategoryAndItsSubCategories() throws Exception {
        LeanUser ann = uploader("ann"); // no head image
        // playAmount 50 puts old at the top of the hot list although it was saved first.
        AVObject old = video("old", "耳搔", 0, ann);
        old.put("playAmount", 50);
        old.save();
        video("new", "耳搔", 0, ann);
        video("role", "扮演,耳搔x", 0, ann);
        AVObject hidden = video("hidden", "耳搔", 0, ann);
        hidden.put("review", 0);
        hidden.save();

        Activity home = launch();
        VideoChildListActivity child = openMore(home);
        RecyclerView latest = list(fragment(child, FragmentVideoLatest.class).getView(), R.id.rv_video_latest);
        RecyclerView hot = list(fragment(child, FragmentVideoHot.class).getView(), R.id.rv_video_hot);
        waitUntil(() -> latest.getAdapter() != null && hot.getAdapter() != null);
        // Newest first gives role, new, old; hidden, with review 0, is left out.
        assertEquals("role new old", texts(latest));
        tab(child.findViewById(R.id.tab_indicator_video), "最热");
        settle(hot);
        assertEquals("old new role", texts(hot));

        child.findViewById(R.id.tv_category_second).performClick();
        // Waiting on both counts keeps the check from reading one list while the other is still
        // loading.
        waitUntil(() -> hot.getAdapter().getItemCount() == 1 && latest.getAdapter().getItemCount() == 1);
        assertEquals("role", texts(hot));

        // a free video opens for watching, also from an uploader without a head image
        row(hot, "role").findViewById(R.id.iv_video).performClick();
        // The tap starts VideoActivity with the video's name as an extra, even though ann has no
        // head image.
        assertEquals("role", started(child, VideoActivity.class).getStringExtra("videoName"));
    }
}
