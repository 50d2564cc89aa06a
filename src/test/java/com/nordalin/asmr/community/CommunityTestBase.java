package com.nordalin.asmr.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVStatus;
import com.avos.avoscloud.AVUser;
import com.nordalin.asmr.AppTestBase;
import com.nordalin.asmr.R;
import com.nordalin.asmr.bean.LeanStatusCount;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the community tests: the feed account, statuses sent as the app sends them, list rows. */
abstract class CommunityTestBase extends AppTestBase {
    /** The account whose inbox the status feed shows (DynamicDynamicFragment). */
    static final String FEED_ID = "572c815871cfe40057968179";

    static void seedFeedAccount() {
        AVObject feed = AVObject.createWithoutData("_User", FEED_ID);
        feed.put("iName", "feed");
        feed.save();
    }

    /** Sends a status of the current user to every user's inbox, with a StatusCount of the given counts. */
    static AVStatus sendStatus(String text, int likes, int messages) {
        LeanStatusCount count = new LeanStatusCount();
        count.put("likeCount", likes);
        count.put("messageCount", messages);
        count.save();
        Map<String, Object> data = new HashMap<>();
        data.put("text", text);
        data.put("statusCountId", count.getObjectId());
        AVStatus status = AVStatus.createStatusWithData(data);
        status.setQuery(AVUser.getQuery());
        status.setInboxType("all");
        status.send();
        return status;
    }

    /** A view of the main screen's bottom bar (the pages hold views of the same ids). */
    static View bar(Activity home, int id) {
        return ((View) home.findViewById(R.id.iv_home).getParent()).findViewById(id);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The next screen the activity started, once it has (answers of the store arrive on the main looper). */
    static Intent started(Activity from) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** The row's view, scrolled into sight and laid out (a frame passes). */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Every row of the list is laid out: a list inside a scrolling page must show them all. */
    static void assertAllRowsShown(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(rows(list), list.getChildCount());
    }

    static int rows(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }
}
