package com.nordalin.asmr.video;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.nordalin.asmr.AppTestBase;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.VideoActivity;
import com.nordalin.asmr.activity.VideoChildListActivity;
import com.nordalin.asmr.fragment.VideoHomeFragment;
import com.nordalin.asmr.bean.LeanUser;
import com.shuyu.gsyvideoplayer.GSYVideoPlayer;
import com.youth.banner.Banner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Seeding of videos and their uploaders, and finding rows on the video screens. */
abstract class VideoTestBase extends AppTestBase {

    /** A saved file with some bytes (cover, media, avatar). */
    static AVFile file(String name) throws IOException {
        File f = File.createTempFile("video", name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3});
        }
        AVFile file = AVFile.withAbsoluteLocalPath(name, f.getAbsolutePath());
        file.save();
        return file;
    }

    /** A reviewed video of the uploader, with a cover, a page URL and a media file. */
    static AVObject video(String name, String tags, int integral, LeanUser owner) throws Exception {
        AVObject video = new AVObject("Video");
        video.put("videoName", name);
        video.put("singerName", owner.getiName());
        video.put("categoryTag", tags);
        video.put("integral", integral);
        video.put("review", 1);
        video.put("coverImageFile", file(name + ".png"));
        video.put("videoFile", file(name + ".mp4"));
        video.put("videoUrl", "http://v.example/page/" + name + ".shtml");
        video.put("userList", owner);
        video.save();
        Thread.sleep(2); // newest first: one video per millisecond
        return video;
    }

    /** A video banner of the given type; target is its content (0), url (1), video (2) or user (3). */
    static void banner(int type, Object target, LeanUser user) throws Exception {
        AVObject banner = new AVObject("VideoBanner");
        banner.put("type", type);
        banner.put("banner", file("banner" + type + ".png"));
        banner.put(type == 0 ? "content" : type == 1 ? "url" : "videoList", target);
        banner.put("userList", user);
        banner.save();
        Thread.sleep(2); // newest first: one banner per millisecond
    }

    /** Shows the banner's page and taps it. */
    static void tapBanner(Banner banner, int index) {
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        pager.setCurrentItem(index, false);
        idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("page " + index + " not shown");
    }

    /** The intent of the screen started last by the given one. */
    static Intent started(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Confirms the purchase in the dialog the screen shows; gives the price it showed. */
    static String confirmBuy(Activity activity) {
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("PasswordDialogFragment");
        View view = dialog.getDialog().findViewById(R.id.confirm);
        String price = ((TextView) dialog.getDialog().findViewById(R.id.tv_confirm_price)).getText().toString();
        view.performClick();
        return price;
    }

    /** The URL the player plays, or null when it does not play. */
    static String playing(View player) {
        try {
            Field url = GSYVideoPlayer.class.getDeclaredField("url");
            Field playing = GSYVideoPlayer.class.getDeclaredField("playing");
            url.setAccessible(true);
            playing.setAccessible(true);
            return (Boolean) playing.get(player) ? (String) url.get(player) : null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The stored value of an object's number field. */
    static int stored(AVObject o, String key) {
        try {
            return o.fetch().getInt(key);
        } catch (AVException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs the uploader up; the one signed up last is the current user. */
    static LeanUser uploader(String name) throws AVException {
        return signUp(name, 0);
    }

    /** The first fragment of the given class under the activity (nested ones included). */
    static <T extends Fragment> T fragment(Activity activity, Class<T> cls) {
        List<Fragment> all = new ArrayList<>(((FragmentActivity) activity).getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            Fragment f = all.get(i);
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
            all.addAll(f.getChildFragmentManager().getFragments());
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Scrolls the list (and the screen around it) until the row at the position shows, and gives its text. */
    static String rowText(RecyclerView list, int position) {
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        idle();
        View row = list.getLayoutManager().findViewByPosition(position);
        if (row == null) {
            return "";
        }
        row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true); // a list inside a scrolling screen
        idle();
        return visibleText(row);
    }

    /** Scrolls the list until the row at the position shows, and gives the row. */
    static View rowView(RecyclerView list, int position) {
        rowText(list, position);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Scrolls the list to the first row whose text contains the given text, and gives that row. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (rowText(list, i).contains(text)) {
                return list.getLayoutManager().findViewByPosition(i);
            }
        }
        throw new AssertionError("no row with " + text);
    }

    /** The first line (the name) of every row of the list. */
    static String texts(RecyclerView rv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            sb.append(rowText(rv, i).split("\n")[0]).append(' ');
        }
        return sb.toString().trim();
    }

    /** Taps the pager tab with the given title. */
    static void tab(View indicator, String title) {
        if (indicator instanceof TextView && title.equals(((TextView) indicator).getText().toString())) {
            indicator.performClick();
        } else if (indicator instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) indicator).getChildCount(); i++) {
                tab(((ViewGroup) indicator).getChildAt(i), title);
            }
        }
    }

    static RecyclerView list(View root, int id) {
        return (RecyclerView) root.findViewById(id);
    }

    /** Opens the Video tab of the main screen. */
    static void openVideoTab(Activity home) {
        home.findViewById(R.id.iv_video).performClick();
        idle();
    }

    /** Opens the Video tab's home list and taps the video. */
    static RecyclerView tapVideo(Activity home, String name) {
        openVideoTab(home);
        RecyclerView rv = list(fragment(home, VideoHomeFragment.class).getView(), R.id.rv_video);
        waitUntil(() -> rv.getAdapter().getItemCount() > 9);
        row(rv, name).performClick();
        return rv;
    }

    /** Opens the Video tab's home list and taps "more" of its first category (耳搔). */
    static VideoChildListActivity openMore(Activity home) {
        openVideoTab(home);
        RecyclerView rv = list(fragment(home, VideoHomeFragment.class).getView(), R.id.rv_video);
        waitUntil(() -> rv.getAdapter().getItemCount() > 9);
        rowView(rv, 1).findViewById(R.id.tv_look_more).performClick();
        return next(home, VideoChildListActivity.class);
    }

    /** From the app's start, opens a video that plays at once (free, or bought) from the Video tab. */
    VideoActivity openVideo(String name) throws Exception {
        Activity home = launch();
        tapVideo(home, name);
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        return next(home, VideoActivity.class);
    }

    /** Lets a second of animations (page scrolls, pull-to-refresh) run, drawing the screen as it goes. */
    static void settle(View view) {
        View root = view.getRootView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            root.draw(canvas);
        }
    }
}
