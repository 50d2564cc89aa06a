/*
 * Tests the status feed on the dynamic tab. Statuses are sent with sendStatus into every user's
 * inbox and the tab is then opened as the last user to sign up. The tests cover rows with their
 * counts and a like that counts only once, and sending through SendDynamicActivity with a check of
 * each inbox. They also cover refreshing for newer statuses and loading older ones by scrolling,
 * and a status without a StatusCount whose reused row must not write to the counts it showed
 * before. refresh fires the SwipeRefreshLayout listener by reflection and count reads one field of
 * a StatusCount from the store.
 */
package com.nordalin.asmr.community;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVStatus;
import com.avos.avoscloud.AVUser;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.DynamicCommentActivity;
import com.nordalin.asmr.activity.H5Activity;
import com.nordalin.asmr.activity.SendDynamicActivity;
import com.nordalin.asmr.bean.LeanUser;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

/** The status feed (dynamic tab, "动态"): list, like, paging, refresh, sending a status. */
public class StatusFeedTest extends CommunityTestBase {

    /**
     * The dynamic tab starts LoginActivity when no one is logged in, so callers sign a user up
     * before this.
     */
    private Activity openFeed() throws Exception {
        Activity home = launch();
        click(home, R.id.iv_dynamic);
        return home;
    }

    @Test
    public void feedShowsStatusesWithCountsAndALikeCountsOnce() throws Exception {
        seedFeedAccount();
        LeanUser ann = signUp("ann", 5000);
        sendStatus("first", 0, 0);
        AVStatus status = sendStatus("hello", 2, 1);
        signUp("bob", 0);
        Activity home = openFeed();
        RecyclerView list = home.findViewById(R.id.rv_dynamic_dynamic);
        waitUntil(() -> rows(list) == 2);
        View top = row(list, 0);
        // The row shows ann, the time label, the text and the seeded counts: 2 likes and 1
        // message.
        assertEquals("ann\n刚刚\nhello\n2\n1\n", visibleText(top));
        assertEquals("first", text(row(list, 1), R.id.tv_dynamic_message));

        String countId = (String) status.getData().get("statusCountId");
        // The first like raises the label from 2 to 3 at once, and the store reaches 3 after its
        // answer.
        top.findViewById(R.id.iv_dynamic_zan).performClick();
        assertEquals("3", text(top, R.id.tv_dynamic_comment_zan_count));
        waitUntil(() -> count(countId, "likeCount") == 3);
        top.findViewById(R.id.iv_dynamic_zan).performClick();
        // A second tap must change nothing: the sleep gives any store request time to finish, and
        // idle delivers its answer before label and store are both checked at 3.
        Thread.sleep(300);
        idle();
        assertEquals("3", text(top, R.id.tv_dynamic_comment_zan_count));
        assertEquals(3, count(countId, "likeCount"));

        top.findViewById(R.id.iv_user_head).performClick();
        assertEquals(ann.getObjectId(), started(home).getStringExtra("userObjectId"));
        // ann's integral of 5000 gives her a visible level icon, whose click opens H5Activity with
        // the rules title.
        View level = top.findViewById(R.id.iv_user_level);
        assertEquals(View.VISIBLE, level.getVisibility());
        level.performClick();
        Intent rules = started(home);
        assertEquals(H5Activity.class.getName(), rules.getComponent().getClassName());
        assertEquals("积分规则", rules.getStringExtra("title"));
    }

    @Test
    public void sendingAStatusReachesEveryInboxAndEmptyTextIsRefused() throws Exception {
        seedFeedAccount();
        LeanUser ann = signUp("ann", 0);
        signUp("bob", 0);
        Activity home = openFeed();
        RecyclerView list = home.findViewById(R.id.rv_dynamic_dynamic);
        click(home, R.id.iv_send_message);
        SendDynamicActivity send = next(home, SendDynamicActivity.class);
        // Empty content is refused with a toast and the send screen stays open.
        click(send, R.id.tv_right);
        assertEquals("发送内容不能为空！", latestToast());
        assertFalse(send.isFinishing());

        ((EditText) send.findViewById(R.id.et_content)).setText("good night ");
        // The text was entered with a trailing space and each inbox holds it without that space,
        // so sending trims the text.
        click(send, R.id.tv_right);
        waitUntil(send::isFinishing);
        assertEquals("发送消息成功！", latestToast());
        // The feed account, ann and bob (the sender) each get exactly one status in their inbox,
        // with bob as its source.
        for (String id : new String[]{FEED_ID, ann.getObjectId(), AVUser.getCurrentUser().getObjectId()}) {
            List<AVStatus> inbox = AVStatus.inboxQuery(AVUser.createWithoutData(LeanUser.class, id), "all").find();
            assertEquals(1, inbox.size());
            assertEquals("good night", inbox.get(0).getData().get("text"));
            assertEquals("bob", inbox.get(0).getSource().getString("iName"));
        }
        // The open feed shows the new status only after a refresh.
        refresh(home);
        waitUntil(() -> rows(list) == 1);
        assertEquals("good night", text(row(list, 0), R.id.tv_dynamic_message));
    }

    @Test
    public void refreshAddsOnlyNewerStatusesAndScrollingDownPagesOlderOnes() throws Exception {
        seedFeedAccount();
        signUp("ann", 0);
        for (int i = 1; i <= 53; i++) {
            sendStatus("s" + i, 0, 0);
        }
        Activity home = openFeed();
        RecyclerView list = home.findViewById(R.id.rv_dynamic_dynamic);
        // With 53 statuses, the first load brings 50, newest first.
        waitUntil(() -> rows(list) == 50);
        assertEquals("s53", text(row(list, 0), R.id.tv_dynamic_message));

        // Nothing is newer than the loaded rows, so a refresh only shows a toast and the list
        // keeps its 50 rows.
        refresh(home);
        waitUntil(() -> "没有更多数据了~".equals(latestToast()));
        assertEquals(50, rows(list));
        sendStatus("s54", 0, 0);
        refresh(home);
        // After s54 is sent, a refresh adds just that one status at the top, giving 51 rows.
        waitUntil(() -> rows(list) == 51);
        list.scrollToPosition(0);
        idle();
        assertEquals("s54", text(row(list, 0), R.id.tv_dynamic_message));

        // Scrolling to position 50, the last loaded row, loads the three older statuses, for 54
        // rows ending with s1.
        list.scrollToPosition(50);
        waitUntil(() -> rows(list) == 54);
        list.scrollToPosition(53);
        idle();
        assertEquals("s1", text(row(list, 53), R.id.tv_dynamic_message));
    }

    @Test
    public void aStatusWithoutCountsDoesNotOpenItsCommentsWithTheRowsFormerCounts() throws Exception {
        seedFeedAccount();
        signUp("ann", 0);
        String countId = (String) sendStatus("counted", 0, 0).getData().get("statusCountId");
        Activity home = openFeed();
        RecyclerView list = home.findViewById(R.id.rv_dynamic_dynamic);
        waitUntil(() -> rows(list) == 1);
        View before = row(list, 0);
        // a status without a StatusCount, as older statuses are
        AVStatus plain = AVStatus.createStatusWithData(java.util.Collections.singletonMap("text", "plain"));
        plain.setQuery(AVUser.getQuery());
        plain.setInboxType("all");
        plain.send();
        refresh(home);
        waitUntil(() -> rows(list) == 2);
        View top = row(list, 0);
        assertEquals("plain", text(top, R.id.tv_dynamic_message));
        // The row view that showed the counted status is the same one now bound to the plain
        // status, so any counts it kept from before would go to the wrong StatusCount.
        assertSame(before, top);
        top.findViewById(R.id.iv_dynamic_comment).performClick();
        DynamicCommentActivity comments = next(home, DynamicCommentActivity.class);
        ((EditText) comments.findViewById(R.id.et_comment)).setText("hi");
        click(comments, R.id.btn_send);
        RecyclerView messages = comments.findViewById(R.id.rv_comments);
        waitUntil(() -> rows(messages) == 1);
        // Gives any store write time to finish and delivers its answer, so a stray increment of
        // the counted status's messageCount would show up as nonzero.
        Thread.sleep(500);
        idle();
        assertEquals(0, count(countId, "messageCount"));
    }

    static void refresh(Activity home) throws Exception {
        SwipeRefreshLayout srl = home.findViewById(R.id.srl_dynamic_dynamic);
        // The listener sits in the support library's private mListener field; calling its
        // onRefresh runs the same code a pull gesture would.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(srl)).onRefresh();
    }

    static int count(String countId, String key) {
        try {
            // Checked exceptions are wrapped so count can be called inside waitUntil lambdas; it
            // fetches the StatusCount by id and returns the int stored under key.
            return new AVQuery<AVObject>("StatusCount").get(countId).getInt(key);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
