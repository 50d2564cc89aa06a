/*
 * Builds each test-only activity straight from an intent with Robolectric, runs it through setup,
 * and checks that its window shows its label. open runs idle before returning, so pending
 * main-thread work is done before the text is read.
 */
package com.nordalin.asmr.video;

import android.app.Activity;
import android.content.Intent;

import com.nordalin.asmr.AppTestBase;
import com.nordalin.asmr.activity.KotlinTestActivity;
import com.nordalin.asmr.activity.VideoTestActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

/** The two test screens (started by no other screen) open. */
public class TestScreensTest extends AppTestBase {

    private <T extends Activity> T open(Class<T> cls) {
        T activity = Robolectric.buildActivity(cls, new Intent(app, cls)).setup().get();
        idle();
        return activity;
    }

    @Test
    public void videoTestAndKotlinTestScreensOpen() {
        assertTrue(visibleText(open(VideoTestActivity.class).getWindow().getDecorView()).contains("测试视频"));
        assertTrue(visibleText(open(KotlinTestActivity.class).getWindow().getDecorView()).contains("Kotlin 测试页"));
    }
}
