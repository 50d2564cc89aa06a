/*
 * Base for the player feature tests: it seeds LYMusic records with uploaded sound and cover files,
 * starts the app, waits for the music home to list the seeded names, and reaches the player by
 * tapping a track's cover. The other helpers read back state the tests assert on: the playList
 * preference, stored records and integral, drawable resource ids, the next started activity, and
 * list rows found by their text. Before each test, any media source is given a one-hour duration.
 */
package com.nordalin.asmr.musicextra;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LocalStore;
import com.google.gson.reflect.TypeToken;
import com.nordalin.asmr.AppTestBase;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.MusicPlayActivity;
import com.nordalin.asmr.bean.MusicSaveListBean;
import com.nordalin.asmr.service.MusicService;
import com.nordalin.asmr.utils.JsonUtils;
import com.nordalin.asmr.utils.SharePreferenceUtils;

import org.junit.Before;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Tracks seeded in the store, and the way a user reaches one: the music home lists it, a tap on its cover opens the player. */
abstract class MusicExtraBase extends AppTestBase {

    @Before
    public void everyTrackPlaysAnHour() {
        // Any source reports 3 600 000 ms (one hour) with no preparation delay, longer than the
        // half-hour timers the tests run.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
    }

    /** A free, reviewed track whose sound file holds the given text, uploaded by owner. */
    static AVObject track(String name, AVUser owner, String sound) throws Exception {
        AVObject music = new AVObject("LYMusic");
        music.put("musicName", name);
        music.put("singerName", "singer of " + name);
        music.put("categoryTag", "音声");
        music.put("review", 1);
        music.put("musicUrl", file(name + ".mp3", sound));
        music.put("coverImageUrl", file(name + ".png", "cover"));
        music.put("userList", owner);
        music.save();
        return music;
    }

    static AVObject track(String name, AVUser owner) throws Exception {
        return track(name, owner, "sound of " + name);
    }

    private static AVFile file(String name, String content) throws Exception {
        // The temp file name ends with name, so the local path keeps its .mp3 or .png extension;
        // the file is deleted when the JVM exits.
        File f = File.createTempFile("seed", name);
        f.deleteOnExit();
        Files.write(f.toPath(), content.getBytes("UTF-8"));
        return AVFile.withAbsoluteLocalPath(name, f.getAbsolutePath());
    }

    /** The file the backend serves for the track's sound. */
    static File served(AVObject track) {
        // The sound's AVFile objectId keys the local store path, so renaming this file makes
        // downloads of the track fail until it is put back.
        return new File(LocalStore.filePath(track.getAVFile("musicUrl").getObjectId()));
    }

    /** The app from its start, with the music home listing the given tracks. */
    Activity home(String... names) throws Exception {
        Activity home = launch();
        for (String name : names) {
            // Blocks until each name has a text view, because the home list loads asynchronously.
            waitUntil(() -> findText(home.getWindow().getDecorView(), name) != null);
        }
        return home;
    }

    /** Taps the track's cover on the given screen and returns the player, loaded. */
    static MusicPlayActivity play(Activity from, String name) {
        View row = findText(from.getWindow().getDecorView(), name);
        // Climbs from the name's text view to the first ancestor that holds the cover view, which
        // is the track's row; it assumes the name is on screen inside such a row.
        while (row.findViewById(R.id.iv_music_background) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.iv_music_background).performClick();
        MusicPlayActivity player = next(from, MusicPlayActivity.class);
        // The player counts as loaded once it shows the name and the play-count line and its
        // comment list has an adapter.
        waitUntil(() -> name.equals(text(player, R.id.tv_music_name)) && text(player, R.id.tv_play_amount).startsWith("播放量")
                && ((RecyclerView) player.findViewById(R.id.rv_music_message)).getAdapter() != null);
        return player;
    }

    List<MusicSaveListBean> playList() {
        // Parses the stored JSON on each call, so it reflects the latest save.
        return JsonUtils.jsonToList((String) SharePreferenceUtils.get(app, "playList", ""), new TypeToken<List<MusicSaveListBean>>() {
        });
    }

    static int imageOf(View view) {
        // Returns the resource id that the ImageView's drawable was created from, as Robolectric
        // records it.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    static AVObject stored(String className, String objectId) {
        try {
            return new AVQuery<AVObject>(className).get(objectId);
        } catch (AVException e) {
            return null;
        }
    }

    static int integral(AVUser user) {
        return stored("_User", user.getObjectId()).getInt("integral");
    }

    static void assertOpened(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Pops the next started activity, so two calls check two separate starts; with no start,
        // null is compared with the expected name and the assert fails.
        assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
    }

    /** The row (item view) of a list that shows the given text. */
    static View row(RecyclerView list, String text) {
        // Only attached children are searched, so a row scrolled out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static TextView findText(View view, String text) {
        // Matches the whole text exactly, not a substring.
        return (TextView) find(view, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }
}
