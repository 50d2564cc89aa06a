package com.nordalin.asmr.me;

import android.app.Service;

import com.nordalin.asmr.AppTestBase;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

/**
 * Screens of earlier tests in the same sandbox are never destroyed, so they stay on the one EventBus and would
 * answer this test's events (a card game would score twice): they are taken off it before each test.
 */
public abstract class MeTestBase extends AppTestBase {

    @Before
    public void dropScreensOfEarlierTests() throws Exception {
        Field field = EventBus.class.getDeclaredField("typesBySubscriber");
        field.setAccessible(true);
        Map<?, ?> subscribers = (Map<?, ?>) field.get(EventBus.getDefault());
        for (Object subscriber : new ArrayList<>(subscribers.keySet())) {
            if (!(subscriber instanceof Service)) {
                EventBus.getDefault().unregister(subscriber);
            }
        }
    }
}
