package com.nordalin.asmr;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LocalStore;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.backend.BackendServer;
import com.nordalin.asmr.service.DownloadService;
import com.nordalin.asmr.service.MusicService;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric is the app's host: it creates MyApplication from the manifest; this base starts the backend
 * replacement with the setting pointing at it, plays the part of the system for the app's two services
 * (created and bound as the OS would) and clears the store before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static BackendServer backend;
    protected Application app;

    @BeforeClass
    public static void startBackend() {
        if (backend == null) {
            backend = BackendServer.start();
        }
        System.setProperty("asmr.backend", backend.baseUrl());
    }

    @Before
    public void startHost() throws Exception {
        // each test is a fresh start of the app: screens of earlier tests must not stay on the event bus
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        LocalStore.reset();
        app = RuntimeEnvironment.getApplication();
        startService(DownloadService.class);
        startService(MusicService.class);
    }

    private void startService(Class<? extends Service> cls) {
        Intent intent = new Intent(app, cls);
        Service service = Robolectric.buildService(cls, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, cls), service.onBind(intent));
    }

    /** Binds the app's music service as a screen does and gives it. */
    protected MusicService musicService() {
        MusicService[] service = new MusicService[1];
        app.bindService(new Intent(app, MusicService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = ((MusicService.MusicBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, 0);
        idle();
        return service[0];
    }

    /** Starts the app as the launcher does and returns the first screen, resumed and visible. */
    protected Activity launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** Opens the screen that the given one starts next (waiting for it), as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return activity;
    }

    /** Signs a user up (username, email and iName from the name) with the given integral; it becomes the current user. */
    protected static LeanUser signUp(String name, int integral) throws AVException {
        AVUser user = new AVUser();
        user.setUsername(name);
        user.setPassword("secret1");
        user.setEmail(name + "@mail.example");
        user.put(LeanUser.INAME, name);
        user.signUp();
        LeanUser current = AVUser.getCurrentUser(LeanUser.class);
        current.setIntegral(integral);
        current.save();
        return current;
    }

    /** The text of the TextView with this id under a view, or on a screen. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * Binds a shown comment row to the item at position, as a list does when it reuses a row, then likes it
     * there: it shows no like count, and after the tap a count of 1.
     */
    protected static void rebindAndLike(RecyclerView list, RecyclerView.ViewHolder row, int position) {
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(row, position);
        assertEquals("", text(row.itemView, R.id.tv_like_count));
        row.itemView.findViewById(R.id.iv_praise).performClick();
        waitUntil(() -> !"".equals(text(row.itemView, R.id.tv_like_count)));
        assertEquals("1", text(row.itemView, R.id.tv_like_count));
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (answers of the backend arrive from other threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The first view under a view, in layout order, that is the one wanted. */
    protected static View find(View view, Predicate<View> wanted) {
        if (wanted.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the TextViews under a view that are on the screen, in layout order. */
    protected static String visibleText(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
