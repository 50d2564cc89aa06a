/*
 * Seeds videos on the backend, opens the search screen from the Video tab's search icon, and
 * checks what the latest and hot result lists show. openSearch launches the app and returns the
 * SearchActivity started by the tapped icon. search then types into that screen's field and taps
 * its own search icon, so each test calls openSearch before search. Results and the no-match toast
 * arrive later, so those checks poll with waitUntil, while the empty-text toast is checked at
 * once.
 */
package com.nordalin.asmr.video;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.avos.avoscloud.AVObject;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.SearchActivity;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.fragment.SearchHotFragment;
import com.nordalin.asmr.fragment.SearchLatestFragment;
import com.nordalin.asmr.fragment.VideoFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Search from the Video tab: videos by name or uploader, latest and most liked. */
public class SearchVideoTest extends VideoTestBase {

    /**
     * Launches the main screen, switches to the Video tab, and taps the search icon inside
     * VideoFragment's view; the activity that tap started is returned.
     */
    private SearchActivity openSearch() throws Exception {
        Activity home = launch();
        openVideoTab(home);
        fragment(home, VideoFragment.class).getView().findViewById(R.id.iv_search).performClick();
        return next(home, SearchActivity.class);
    }

    private static void search(SearchActivity search, String text) {
        ((EditText) search.findViewById(R.id.et_search)).setText(text);
        search.findViewById(R.id.iv_search).performClick();
    }

    @Test
    public void searchFindsVideosByNameOrUploader() throws Exception {
        // Of the seeds, "rain sleep" matches by name and "wind" by its uploader rainer, "sea"
        // matches neither, and "rain hidden" matches by name but has review set to 0.
        LeanUser rainer = uploader("rainer");
        LeanUser ann = uploader("ann");
        AVObject liked = video("rain sleep", "耳搔", 0, ann);
        liked.put("likeCount", 9);
        liked.save();
        video("wind", "耳搔", 0, rainer);
        video("sea", "耳搔", 0, ann);
        AVObject hidden = video("rain hidden", "耳搔", 0, ann);
        hidden.put("review", 0);
        hidden.save();

        SearchActivity search = openSearch();
        search(search, "rain");
        RecyclerView latest = list(fragment(search, SearchLatestFragment.class).getView(), R.id.rv_search_latest);
        RecyclerView hot = list(fragment(search, SearchHotFragment.class).getView(), R.id.rv_search_hot);
        // The test treats both result lists having adapters as the search having answered.
        waitUntil(() -> latest.getAdapter() != null && hot.getAdapter() != null);
        // The latest list runs newest first: wind was saved after "rain sleep" (video() pauses 2
        // ms after each save), and the review 0 video is not listed.
        assertEquals("wind rain sleep", texts(latest));
        tab(search.findViewById(R.id.tab_indicator_search), "最热");
        settle(hot);
        // In the hot list "rain sleep" comes first with likeCount 9, ahead of wind, which never
        // had likeCount set.
        assertEquals("rain sleep wind", texts(hot));
    }

    @Test
    public void emptyTextIsRefusedAndNoMatchIsTold() throws Exception {
        video("wind", "耳搔", 0, uploader("ann"));
        SearchActivity search = openSearch();
        // The empty-text toast is read without waiting; the no-match toast below comes after the
        // query returns, so that check polls.
        search(search, "");
        assertEquals("查询内容不能为空！", latestToast());
        search(search, "fire");
        waitUntil(() -> "没有搜到相关内容～".equals(latestToast()));
    }
}
