/*
 * Checks the play list screen end to end. Two stored tracks are tapped on the home grid, and the
 * player opened over the main screen shows the last tapped one. Its play list is then checked for
 * order, for a picked row that replaces both screens with a new player, and for a clear that still
 * holds when the list is opened again.
 */
package com.nordalin.asmr.music;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.MusicPlayActivity;
import com.nordalin.asmr.activity.MusicPlayListActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The play list: the tracks played so far, a picked row plays, clear empties it. */
public class MusicPlayListTest extends MusicTestBase {

    @Test
    public void playListShowsPlayedTracksPlaysThePickedOneAndClears() throws Exception {
        music("一", "歌手一", "音声", 0);
        music("二", "歌手二", "音声", 0);
        Activity home = launchHome();
        RecyclerView grid = homeGrid(home);
        // Grid rows from position 2 hold the tracks newest first, so row 2 is 二 and row 3 is 一;
        // cover opens the start made by the last tap.
        tap(grid, 2);
        tap(grid, 3);
        MusicPlayActivity player = cover(MusicPlayActivity.class);
        waitUntil(() -> "一".equals(text(player, R.id.tv_music_name)));

        player.findViewById(R.id.iv_play_list).performClick();
        MusicPlayListActivity list = next(player, MusicPlayListActivity.class);
        RecyclerView rows = list.findViewById(R.id.rv_play_list);
        assertEquals("[二, 一]", names(rows).toString());
        assertEquals("歌手二", text(row(rows, 0), R.id.tv_singer_name));

        // Picking a row finishes the player and the list alike, so the new player is taken from
        // the list screen's starts.
        row(rows, 0).performClick();
        assertTrue(player.isFinishing());
        assertTrue(list.isFinishing());
        MusicPlayActivity again = next(list, MusicPlayActivity.class);
        waitUntil(() -> "二".equals(text(again, R.id.tv_music_name)) && "01:00".equals(text(again, R.id.tv_music_length)));

        again.findViewById(R.id.iv_play_list).performClick();
        MusicPlayListActivity second = next(again, MusicPlayListActivity.class);
        second.findViewById(R.id.tv_list_clear).performClick();
        assertEquals(0, ((RecyclerView) second.findViewById(R.id.rv_play_list)).getAdapter().getItemCount());
        // Opening the list again from the same player shows that clearing emptied the kept list,
        // not only the adapter of the screen it was done on.
        again.findViewById(R.id.iv_play_list).performClick();
        MusicPlayListActivity reopened = next(again, MusicPlayListActivity.class);
        assertEquals(0, ((RecyclerView) reopened.findViewById(R.id.rv_play_list)).getAdapter().getItemCount());
    }
}
