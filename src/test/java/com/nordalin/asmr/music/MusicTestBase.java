package com.nordalin.asmr.music;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.nordalin.asmr.AppTestBase;
import com.nordalin.asmr.R;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.fragment.HomeFragment;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Music in the store (files served by the backend replacement, audio known to the host's MediaPlayer), the main screen
 * moved as the system moves it, and ways to read and tap the rows of a list.
 */
abstract class MusicTestBase extends AppTestBase {
    private ActivityController<? extends Activity> homeController;
    private AVUser creator;

    /** A reviewed track; its audio lasts 60 s and is prepared at once. */
    protected AVObject music(String name, String singer, String category, int integral) throws Exception {
        AVObject music = new AVObject("LYMusic");
        music.put("musicName", name);
        music.put("singerName", singer);
        music.put("categoryTag", category);
        music.put("integral", integral);
        music.put("review", 1);
        music.put("userList", creator());
        AVFile audio = file(name + ".mp3");
        music.put("musicUrl", audio);
        music.put("coverImageUrl", file(name + ".png"));
        Thread.sleep(2);
        music.save();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getUrl()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return music;
    }

    protected AVUser creator() throws Exception {
        if (creator == null) {
            AVUser current = AVUser.getCurrentUser();
            creator = new AVUser();
            creator.setUsername("creator");
            creator.setPassword("secret1");
            creator.setEmail("creator@mail.example");
            creator.put(LeanUser.INAME, "creator");
            creator.signUp();
            AVUser.logOut();
            if (current != null) {
                AVUser.logIn(current.getUsername(), "secret1");
            }
        }
        return creator;
    }

    protected AVFile file(String name) throws IOException {
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(name.getBytes("UTF-8"));
        }
        AVFile file = AVFile.withAbsoluteLocalPath(name, f.getAbsolutePath());
        file.save();
        return file;
    }

    /** Starts the app as the launcher does, keeping the main screen's controller to move it as the system would. */
    protected Activity launchHome() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        homeController = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return homeController.get();
    }

    /** Opens the screen the main screen started last; it covers the main screen, which is paused and stopped. */
    protected <T extends Activity> T cover(Class<T> cls) {
        Intent intent = lastStarted(homeController.get());
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        homeController.pause().stop();
        T next = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return next;
    }

    /** Back on the main screen: it comes to the front again. */
    protected void backHome() {
        homeController.restart().start().resume();
        idle();
    }

    @After
    public void closeHome() {
        if (homeController != null) {
            homeController.pause().stop().destroy();
        }
    }

    /** The screen the given one started last (the earlier ones are dropped). */
    protected static Intent lastStarted(Activity from) {
        Intent last = shadowOf(from).getNextStartedActivity();
        while (shadowOf(from).getNextStartedActivity() != null) {
            // older starts
        }
        return last;
    }

    /** The Home tab (music) of the main screen. */
    protected static View musicTab(Activity home) {
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no Home tab");
    }

    /** The home page's category grid, once loaded. */
    protected static RecyclerView homeGrid(Activity home) {
        RecyclerView grid = home.findViewById(R.id.rv_fragment_home);
        waitUntil(() -> grid.getAdapter() != null);
        return grid;
    }

    /** The row of a list at an adapter position, scrolled into view. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The track names of rows from..to-1. */
    protected static List<String> names(RecyclerView list, int from, int to) {
        List<String> names = new ArrayList<>();
        for (int i = from; i < to; i++) {
            names.add(text(row(list, i), R.id.tv_music_name));
        }
        return names;
    }

    protected static List<String> names(RecyclerView list) {
        return names(list, 0, list.getAdapter() == null ? 0 : list.getAdapter().getItemCount());
    }

    protected static void tap(RecyclerView list, int position) {
        row(list, position).findViewById(R.id.iv_music_background).performClick();
    }

    protected static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Seconds of the played time the player shows. */
    protected static int playedSeconds(Activity player) {
        String[] t = text(player, R.id.tv_current_length).split(":");
        return Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]);
    }

    /** A finger put down on the view, moved by dx, dy in steps and lifted. */
    protected static void drag(View view, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
    }
}
