/*
 * Tests DynamicCommentActivity as bob uses it on ann's status. openComments seeds the store, opens
 * the feed, taps the status text, waits until the comment count has loaded, and keeps ann and the
 * StatusCount id in fields for later checks. The first test covers the refusal of empty text,
 * sending, replying from a tapped row, the counts and Reply notices in the store, liking, and a
 * like after the row is rebound. The second covers mention links to profiles, a toast for unknown
 * names, and picking a user through UserSearchActivity after typing "@". tapMention is shared with
 * MyMessageTest.
 */
package com.nordalin.asmr.community;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.DynamicCommentActivity;
import com.nordalin.asmr.activity.PersonalShowActivity;
import com.nordalin.asmr.activity.UserSearchActivity;
import com.nordalin.asmr.bean.LeanUser;

import org.junit.Test;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Comments on a status (DynamicCommentActivity): send, reply, like, @mention links. */
public class StatusCommentTest extends CommunityTestBase {
    /**
     * Both fields are set by openComments; countId names the StatusCount of ann's status and is
     * read with StatusFeedTest.count.
     */
    private LeanUser ann;
    private String countId;

    /** ann's status in the feed; bob (the current user) opens its comments from the feed row. */
    private DynamicCommentActivity openComments(String text) throws Exception {
        seedFeedAccount();
        ann = signUp("ann", 0);
        // The status is sent while ann is the current user, so she is its source; bob signs up
        // afterwards and stays current for the rest of the test.
        countId = (String) sendStatus(text, 0, 0).getData().get("statusCountId");
        signUp("bob", 0);
        Activity home = launch();
        click(home, R.id.iv_dynamic);
        RecyclerView feed = home.findViewById(R.id.rv_dynamic_dynamic);
        waitUntil(() -> rows(feed) == 1);
        row(feed, 0).findViewById(R.id.tv_dynamic_message).performClick();
        DynamicCommentActivity comments = next(home, DynamicCommentActivity.class);
        // The count label is filled only after the store answers, so a zero count here shows the
        // screen has loaded.
        waitUntil(() -> text(comments.getWindow().getDecorView(), R.id.tv_message_count).equals("留言：0"));
        return comments;
    }

    private static void send(Activity comments, String text) {
        ((EditText) comments.findViewById(R.id.et_comment)).setText(text);
        click(comments, R.id.btn_send);
    }

    @Test
    public void commentsAreSentRepliedToAndLikedAndTheCountRises() throws Exception {
        DynamicCommentActivity comments = openComments("hello");
        assertTrue(visibleText(comments.findViewById(R.id.rl_content)).startsWith("ann\n刚刚\nhello\n"));
        RecyclerView list = comments.findViewById(R.id.rv_comments);
        // Empty text is refused with a toast and nothing is sent.
        send(comments, "");
        assertEquals("评论内容不能为空", latestToast());

        send(comments, "nice");
        waitUntil(() -> rows(list) == 1);
        // The new comment shows bob, the time label and its text; the label is updated and the box
        // cleared, and the StatusCount's messageCount in the store reaches 1.
        assertEquals("bob\n刚刚\nnice\n", visibleText(row(list, 0)));
        assertEquals("留言：  1", text(comments.getWindow().getDecorView(), R.id.tv_message_count));
        assertEquals("", text(comments.getWindow().getDecorView(), R.id.et_comment));
        waitUntil(() -> StatusFeedTest.count(countId, "messageCount") == 1);
        // ann is told of the comment on her status
        waitUntil(() -> new AVQuery<AVObject>("Reply").whereEqualTo("userList", ann).whereEqualTo("type", 0).count() == 1);

        // Tapping a comment row fills the box with "@", the author's name and a space, so the next
        // send becomes a reply to that comment.
        row(list, 0).findViewById(R.id.rl_dynamic_comment).performClick();
        EditText box = comments.findViewById(R.id.et_comment);
        assertEquals("@bob ", box.getText().toString());
        send(comments, "@bob thanks");
        waitUntil(() -> rows(list) == 2);
        // Newest comments come first, so the reply sits at row 0 with a prefix and the quoted
        // comment beneath it; the list lies inside a scrolling page and must lay out both rows.
        assertAllRowsShown(list);
        assertEquals("回复@bob thanks", text(row(list, 0), R.id.tv_comment));
        assertEquals("@bob nice", text(row(list, 0), R.id.tv_reply_message));
        AVObject reply = new AVQuery<AVObject>("StatusMessage").whereEqualTo("message", "@bob thanks").getFirst();
        // The reply is stored with the comment it answers in replyMessage, and the reply raises
        // messageCount to 2.
        assertEquals("@bob nice", reply.getString("replyMessage"));
        waitUntil(() -> StatusFeedTest.count(countId, "messageCount") == 2);

        // Row 1 holds the first comment, "nice"; liking it shows 1 on the row and in the store.
        row(list, 1).findViewById(R.id.iv_praise).performClick();
        waitUntil(() -> "已赞！".equals(latestToast()));
        assertEquals("1", text(row(list, 1), R.id.tv_like_count));
        assertEquals(1, new AVQuery<AVObject>("StatusMessage").whereEqualTo("message", "nice").getFirst().getInt("likeCount"));

        // the liked row bound again to the other comment, as a reused row is: that comment's count and like
        RecyclerView.ViewHolder liked = list.findViewHolderForAdapterPosition(1);
        rebindAndLike(list, liked, 0);
        // The store shows the like counted on the comment the row was bound to last.
        assertEquals(1, new AVQuery<AVObject>("StatusMessage").whereEqualTo("message", "@bob thanks").getFirst().getInt("likeCount"));
    }

    @Test
    public void mentionsLinkToTheProfileAndTypingAtPicksAUser() throws Exception {
        // The status text mentions one existing user and one name that no user has.
        DynamicCommentActivity comments = openComments("hi @ann and @nobody");
        TextView message = comments.findViewById(R.id.tv_dynamic_message);
        tapMention(message, "@ann");
        Intent profile = started(comments);
        assertEquals(PersonalShowActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(ann.getObjectId(), profile.getStringExtra("userObjectId"));
        tapMention(message, "@nobody");
        // An unknown name gives a toast after the lookup answers, and no screen starts.
        waitUntil(() -> "该用户不存在！".equals(latestToast()));

        EditText box = comments.findViewById(R.id.et_comment);
        // Typing text that ends in "@" starts UserSearchActivity, which next() takes.
        box.setText("cc @");
        UserSearchActivity search = next(comments, UserSearchActivity.class);
        RecyclerView users = search.findViewById(R.id.rv_search_user);
        // Three users exist: the feed account, ann and bob. Their order is not relied on, so the
        // loop clicks whichever row shows ann.
        waitUntil(() -> rows(users) == 3);
        for (int i = 0; i < 3; i++) {
            if (text(row(users, i), R.id.tv_user_name).equals("ann")) row(users, i).performClick();
        }
        idle();
        assertTrue(search.isFinishing());
        // Picking a user finishes the search and puts the name and a space after the "@" in the
        // box.
        assertEquals("cc @ann ", box.getText().toString());
        send(comments, box.getText().toString());
        RecyclerView list = comments.findViewById(R.id.rv_comments);
        waitUntil(() -> rows(list) == 1);
        // The sent comment's mention also links to ann's profile.
        tapMention(row(list, 0).findViewById(R.id.tv_comment), "@ann");
        assertEquals(ann.getObjectId(), started(comments).getStringExtra("userObjectId"));
    }

    static void tapMention(View view, String name) {
        TextView text = (TextView) view;
        Spanned spanned = (Spanned) text.getText();
        // Takes the first occurrence of the name and the clickable spans covering it; if no span
        // covers it, spans[0] throws and the test fails.
        int start = spanned.toString().indexOf(name);
        ClickableSpan[] spans = spanned.getSpans(start, start + name.length(), ClickableSpan.class);
        spans[0].onClick(text);
        // Idles so the work the span's click posted runs before the caller checks the started
        // screen or a toast.
        idle();
    }
}
