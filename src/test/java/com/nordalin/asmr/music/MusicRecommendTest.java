/*
 * Checks the recommend page of the Home tab. Stored tracks with scores are listed highest first,
 * and a pull reloads the list from the store, including a reload that finds nothing.
 */
package com.nordalin.asmr.music;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.avos.avoscloud.AVObject;
import com.nordalin.asmr.R;

import org.junit.Test;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Music recommendations (the "推荐" page of the Home tab): best rated first, pull to refresh. */
public class MusicRecommendTest extends MusicTestBase {

    @Test
    public void recommendPageListsBestRatedFirstAndPullRefreshes() throws Exception {
        scored("低分", 2);
        scored("高分", 5);
        Activity home = launchHome();
        musicTab(home).findViewById(R.id.tv_music_recommend).performClick();
        RecyclerView list = home.findViewById(R.id.rv_music_recommend);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("[高分, 低分]", names(list).toString());

        // 满分 ties 高分 at 5 but was saved later, and it is expected above it, so equal scores show
        // newest first.
        scored("满分", 5);
        pullToRefresh(home.findViewById(R.id.srl_music_recommend));
        waitUntil(() -> "[满分, 高分, 低分]".equals(names(list).toString()));
    }

    @Test
    public void aRefreshThatFindsNothingEmptiesTheShownList() throws Exception {
        AVObject only = scored("唯一", 4);
        Activity home = launchHome();
        musicTab(home).findViewById(R.id.tv_music_recommend).performClick();
        RecyclerView list = home.findViewById(R.id.rv_music_recommend);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("[唯一]", names(list).toString());

        // Tracks from music are saved with review 1; setting it to 0 leaves the page nothing to
        // find.
        only.put("review", 0);
        only.save();
        SwipeRefreshLayout refresh = home.findViewById(R.id.srl_music_recommend);
        pullToRefresh(refresh);
        // After the spinner stops, a further 100 ms lets the emptied list settle before its rows
        // are counted.
        waitUntil(() -> !refresh.isRefreshing());
        advance(100);
        assertEquals(0, list.getChildCount());
    }

    /**
     * Pulls the list down. The host draws no frames, so the spinner's end-of-animation call, on which the widget reports the
     * refresh, is made here as a drawn frame would make it.
     */
    private static void pullToRefresh(SwipeRefreshLayout refresh) throws Exception {
        // A downward drag of 800 px, starting 20 px below the top at the horizontal centre, must
        // start refreshing.
        drag(refresh, refresh.getWidth() / 2f, 20, 0, 800);
        assertTrue(refresh.isRefreshing());
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // The spinner is the layout's ImageView child, so the end call goes to each such child.
        for (int i = 0; i < refresh.getChildCount(); i++) {
            if (refresh.getChildAt(i) instanceof ImageView) {
                end.invoke(refresh.getChildAt(i));
            }
        }
    }

    /**
     * The score is put on a track that is already saved, so the track is saved a second time.
     */
    private AVObject scored(String name, int score) throws Exception {
        AVObject music = music(name, "小林", "音声", 0);
        music.put("score", score);
        music.save();
        return music;
    }
}
