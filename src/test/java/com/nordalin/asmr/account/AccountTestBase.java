package com.nordalin.asmr.account;

import android.app.Activity;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nordalin.asmr.AppTestBase;
import com.nordalin.asmr.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Small steps of a user shared by the account tests. */
abstract class AccountTestBase extends AppTestBase {

    /** Starts the app and opens the Me tab; returns the main screen. */
    Activity meTab() throws Exception {
        Activity home = launch();
        click(home, R.id.iv_me);
        return home;
    }

    /**
     * Opens a screen with a background video and shows its surface; with again, the user leaves and comes
     * back (the surface is destroyed and made again); then the screen is closed. The video plays each
     * time it shows, and its player is released at the end. The player is strict: a call in a state
     * where it is not allowed fails the test.
     */
    static void backgroundVideo(Class<? extends Activity> cls, boolean again) {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            players.add(shadow);
        });
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls).setup();
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) screen.get().findViewById(R.id.sv_bg)).getFakeSurfaceHolder();
        SurfaceHolder.Callback callback = holder.getCallbacks().iterator().next();
        callback.surfaceCreated(holder);
        idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        if (again) {
            callback.surfaceDestroyed(holder);
            callback.surfaceCreated(holder);
            idle();
            assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        }
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
        idle();
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /** Taps the shown view whose text is the given one: the touch goes to it or its nearest clickable parent. */
    static void tap(View root, String text) {
        View view = find(root, v -> v.isShown() && v instanceof TextView && text.contentEquals(((TextView) v).getText()));
        assertNotNull("no " + text, view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        frames(view.getRootView());
    }

    /** Lets a second of frames pass: Robolectric draws none, so the views' scrolling (a pager's page change) is stepped here. */
    static void frames(View root) {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            computeScroll(root);
        }
    }

    private static void computeScroll(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                computeScroll(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
