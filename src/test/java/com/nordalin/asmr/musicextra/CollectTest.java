/*
 * Checks collecting with the like button on the player and the my-likes screen reached from the me
 * tab. Collected and bought tracks are listed on their own pages. Deleting a collected row removes
 * only the link in the user's musicCollection relation. The edit buttons ignore taps made before
 * the collections have loaded.
 */
package com.nordalin.asmr.musicextra;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVRelation;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.MusicPlayActivity;
import com.nordalin.asmr.activity.MyLikeActivity;
import com.nordalin.asmr.bean.LeanUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Collecting a track with the like button, and my collections and purchases. */
public class CollectTest extends MusicExtraBase {

    @Test
    public void aCollectedTrackAndABoughtOneAreListed() throws Exception {
        LeanUser owner = signUp("owner", 0);
        track("Rain", owner);
        AVObject wind = track("Wind", owner);
        LeanUser me = signUp("me", 0);
        // Wind is put in the buyMusic relation of me directly, so the purchases page has it
        // without any buying in the app.
        me.getRelation("buyMusic").add(wind);
        me.save();
        Activity home = home("Rain");
        MusicPlayActivity player = play(home, "Rain");
        View like = player.findViewById(R.id.iv_music_like);
        like.performClick();
        waitUntil(() -> imageOf(like) == R.mipmap.music_collected);
        // The like is stored on me: Rain is the first track of its musicCollection relation.
        assertEquals("Rain", me.getRelation("musicCollection").getQuery().find().get(0).getString("musicName"));

        player.findViewById(R.id.iv_back).performClick();
        MyLikeActivity mine = openMyLikes(home);
        waitUntil(() -> row(mine.findViewById(R.id.rv_music_like), "Rain") != null);
        // Switches to the purchases page by tapping its title text.
        findText(mine.getWindow().getDecorView(), "购买音乐").performClick();
        waitUntil(() -> row(mine.findViewById(R.id.rv_personal_music_buy), "Wind") != null);
    }

    @Test
    public void removingACollectedTrackKeepsTheTrackAndTheOtherRowsOwner() throws Exception {
        LeanUser known = signUp("known", 6000);
        AVObject rain = track("Rain", known);
        AVObject wind = track("Wind", signUp("newcomer", 0));
        LeanUser me = signUp("me", 0);
        AVRelation<AVObject> collection = me.getRelation("musicCollection");
        collection.add(rain);
        collection.add(wind);
        me.save();
        Activity home = home("Rain");
        MyLikeActivity mine = openMyLikes(home);
        RecyclerView list = mine.findViewById(R.id.rv_music_like);
        waitUntil(() -> list.getChildCount() == 2);
        // Edit turns the button into 删除 and shows a delete control on the first row.
        mine.findViewById(R.id.tv_music_like_edit).performClick();
        idle();
        assertEquals("删除", text(mine, R.id.tv_music_like_edit));
        // Which track is the first row is not fixed, so the removed and kept names are taken from
        // what is shown.
        String removed = text(list.getChildAt(0), R.id.tv_music_name);
        String kept = removed.equals("Rain") ? "Wind" : "Rain";
        View delete = list.getChildAt(0).findViewById(R.id.rl_music_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 1 && row(list, removed) == null);

        // The relation keeps only the other track, while the removed track's own row remains in
        // LYMusic, so deleting unlinks the track and does not delete it.
        assertEquals(kept, collection.getQuery().find().get(0).getString("musicName"));
        assertEquals(1, collection.getQuery().count());
        assertNotNull(stored("LYMusic", (removed.equals("Rain") ? rain : wind).getObjectId()));
        // the badge of the row left is its own uploader's: "known" has a level, "newcomer" none
        assertEquals(kept.equals("Rain") ? View.VISIBLE : View.GONE,
                row(list, kept).findViewById(R.id.iv_user_level).getVisibility());
    }

    @Test
    public void editTappedBeforeTheCollectionsArriveWaitsForThem() throws Exception {
        signUp("me", 0);
        // Built without becoming visible, so the layout listener is in place before the first
        // layout.
        ActivityController<MyLikeActivity> controller = Robolectric.buildActivity(MyLikeActivity.class).create().start().resume();
        MyLikeActivity mine = controller.get();
        ViewPager pages = mine.findViewById(R.id.vp_like);
        // the user taps as soon as the pages are laid out, before the collections arrive
        pages.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the tap happens once, at the first layout.
                pages.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mine.findViewById(R.id.tv_music_like_edit).performClick();
            }
        });
        // Becoming visible lays out the pages and fires the tap, which must leave the button at 编辑
        // since nothing has loaded yet.
        controller.visible();
        assertEquals("编辑", text(mine, R.id.tv_music_like_edit));
        pages.setCurrentItem(1);
        // On the second page the video edit button likewise stays at 编辑 before idling; after idle,
        // a tap switches it to 删除.
        mine.findViewById(R.id.tv_video_like_edit).performClick();
        assertEquals("编辑", text(mine, R.id.tv_video_like_edit));
        idle();
        mine.findViewById(R.id.tv_video_like_edit).performClick();
        assertEquals("删除", text(mine, R.id.tv_video_like_edit));
    }

    /**
     * Opens MyLikeActivity through the me tab and its my-likes row, taking it from the main
     * screen's starts.
     */
    private static MyLikeActivity openMyLikes(Activity home) {
        home.findViewById(R.id.iv_me).performClick();
        idle();
        home.findViewById(R.id.rl_my_like).performClick();
        return next(home, MyLikeActivity.class);
    }
}
