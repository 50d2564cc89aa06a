/*
 * Two Robolectric tests of app start-up built on AppTestBase: one checks what the application
 * object sets up when it is created, the other starts the launcher screen and checks that its four
 * tab icons are visible.
 */
package com.nordalin.asmr;

import android.app.Activity;
import android.os.Environment;
import android.view.View;

import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.nordalin.asmr.activity.HomeActivity;
import com.nordalin.asmr.common.MyApplication;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The app starts: MyApplication.onCreate runs to its end and the launcher opens the four-tab main screen. */
public class AppStartTest extends AppTestBase {

    @Test
    public void applicationOnCreateRunsToItsEnd() {
        assertTrue(app instanceof MyApplication);
        // The application must publish itself in the static CONTEXT while it is created.
        assertSame(app, MyApplication.CONTEXT);
        // The downloader's default save root must be the asmrMusics folder on external storage,
        // and that folder must already exist.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/asmrMusics";
        assertEquals(root, FileDownloadUtils.getDefaultSaveRootPath());
        assertTrue(new File(root).isDirectory());
    }

    @Test
    public void launcherOpensHomeWithItsFourTabs() throws Exception {
        Activity home = launch();
        assertTrue(home instanceof HomeActivity);
        // Each of the four tab icons must be present and visible on the first screen.
        for (int id : new int[]{R.id.iv_home, R.id.iv_video, R.id.iv_dynamic, R.id.iv_me}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        // Prints the visible texts of the first screen to the test output for reading; it asserts
        // nothing.
        System.out.println("First screen:\n" + visibleText(home.getWindow().getDecorView()));
    }
}
