/*
 * Checks the circle screens against posts and comments created directly on the backend.
 * openNightCircle saves ann's two posts and signs up bob, the user whose comments appear later. It
 * checks the community tab's five circles, opens the first one and waits for its single post, and
 * both tests start from that state. One test sends a new post and finds it first in the same
 * circle and on the server. The other covers a post's comments, replies, likes, row rebinding and
 * following its author.
 */
package com.nordalin.asmr.community;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.CircleActivity;
import com.nordalin.asmr.activity.CircleMessageActivity;
import com.nordalin.asmr.activity.SendPostActivity;
import com.nordalin.asmr.bean.LeanCircle;
import com.nordalin.asmr.bean.LeanCircleMessage;
import com.nordalin.asmr.bean.LeanUser;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Circles ("社区"): the five circles, a circle's posts, sending a post, a post's comments. */
public class CircleTest extends CommunityTestBase {
    /**
     * These are CircleTag object ids, and post files a post under one by adding it to the
     * circleTag relation.
     */
    static final String NIGHT = "583f966561ff4b006c18ad80";
    static final String MUSIC = "583f966c79bc440065a283f6";
    private LeanUser ann;
    private LeanCircle nightPost;

    /** A post of the current user filed under the circle, as SendPostActivity files it. */
    static LeanCircle post(String circleId, String title, String content) {
        LeanCircle post = new LeanCircle();
        post.put("userList", AVUser.getCurrentUser());
        post.setTitle(title);
        post.setContent(content);
        post.getRelation("circleTag").add(AVObject.createWithoutData("CircleTag", circleId));
        post.save();
        return post;
    }

    /** ann has posted in the night and music circles; bob opens the night circle from the community tab. */
    private CircleActivity openNightCircle() throws Exception {
        ann = signUp("ann", 0);
        nightPost = post(NIGHT, "cannot sleep", "three in the morning");
        // The music post checks that the night circle lists only its own posts: the wait below
        // expects exactly one row.
        post(MUSIC, "rain", "rain sounds");
        signUp("bob", 0);
        Activity home = launch();
        click(home, R.id.iv_dynamic);
        // The community page is the second tab in the tab strip that is the dynamic fragment's
        // first child.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.tab_fragment_dynamic)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        idle();
        RecyclerView circles = home.findViewById(R.id.rv_community);
        assertEquals(5, rows(circles));
        String[] titles = {"深夜区", "音声区", "影音区", "失眠区", "科普区"};
        for (int i = 0; i < 5; i++) {
            assertEquals(titles[i], text(row(circles, i), R.id.tv_circle_title));
        }
        // The first row is the night circle, and its come-in button opens it.
        row(circles, 0).findViewById(R.id.btn_come_in).performClick();
        CircleActivity circle = next(home, CircleActivity.class);
        RecyclerView posts = circle.findViewById(R.id.rv_post_list);
        waitUntil(() -> rows(posts) == 1);
        return circle;
    }

    @Test
    public void aCircleListsItsOwnPostsAndANewPostIsFiledThere() throws Exception {
        CircleActivity circle = openNightCircle();
        assertEquals("深夜区", text(circle.getWindow().getDecorView(), R.id.tv_circle_title));
        RecyclerView posts = circle.findViewById(R.id.rv_post_list);
        // The row shows title, content and two zero counts, each followed by a newline.
        assertEquals("cannot sleep\nthree in the morning\n0\n0\n", visibleText(row(posts, 0)));

        click(circle, R.id.tv_right);
        SendPostActivity send = next(circle, SendPostActivity.class);
        EditText title = send.findViewById(R.id.et_title);
        EditText content = send.findViewById(R.id.et_content);
        // Content is checked before title: with both fields empty, the content toast comes first.
        click(send, R.id.tv_right);
        assertEquals("发送内容不能为空~", latestToast());
        content.setText("counting sheep");
        click(send, R.id.tv_right);
        assertEquals("发送标题不能为空~", latestToast());
        assertFalse(send.isFinishing());
        title.setText("tips");
        click(send, R.id.tv_right);
        waitUntil(send::isFinishing);
        assertEquals("发帖成功！", latestToast());
        waitUntil(() -> rows(posts) == 2);
        // The new post is listed first, ahead of ann's older one.
        assertEquals("tips", text(row(posts, 0), R.id.tv_post_title));
        // Querying by circle tag and title confirms that the post was filed under the night circle
        // with the current user as author.
        LeanCircle stored = new AVQuery<LeanCircle>("Circle").whereEqualTo("circleTag", AVObject.createWithoutData("CircleTag", NIGHT))
                .whereEqualTo("title", "tips").getFirst();
        assertEquals("counting sheep", stored.getContent());
        assertEquals(AVUser.getCurrentUser().getObjectId(), stored.getAVUser("userList").getObjectId());
    }

    @Test
    public void aPostsCommentsAreSentRepliedToAndLikedAndItsAuthorFollowed() throws Exception {
        CircleActivity circle = openNightCircle();
        // ann's two comments are saved before the post opens, so its list starts with 2 rows.
        for (String message : new String[]{"first!", "second!"}) {
            LeanCircleMessage comment = new LeanCircleMessage();
            comment.setMessage(message);
            comment.put("userList", ann);
            comment.put("circleList", nightPost);
            comment.save();
        }
        RecyclerView posts = circle.findViewById(R.id.rv_post_list);
        row(posts, 0).performClick();
        CircleMessageActivity detail = next(circle, CircleMessageActivity.class);
        assertEquals("ann", text(detail.getWindow().getDecorView(), R.id.tv_user_name));
        assertEquals("已有0人点赞", text(detail.getWindow().getDecorView(), R.id.btn_praise_time));
        RecyclerView list = detail.findViewById(R.id.rv_circle_message);
        EditText box = detail.findViewById(R.id.et_comment);

        click(detail, R.id.btn_send);
        assertEquals("评论内容不能为空~", latestToast());
        box.setText("me too");
        click(detail, R.id.btn_send);
        waitUntil(() -> rows(list) == 3);
        // bob's new comment is listed first, newest at the top.
        assertEquals("bob\n刚刚\nme too\n", visibleText(row(list, 0)));
        // Sending the comment is expected to create a Reply of type 3 whose userList is ann, the
        // post's author.
        waitUntil(() -> new AVQuery<AVObject>("Reply").whereEqualTo("userList", ann).whereEqualTo("type", 3).count() == 1);

        // Tapping a comment row fills the box with "@name " to start a reply.
        row(list, 0).performClick();
        idle();
        assertEquals("@bob ", box.getText().toString());
        box.setText("@bob try rain");
        click(detail, R.id.btn_send);
        waitUntil(() -> rows(list) == 4);
        assertAllRowsShown(list);
        // The reply row carries the prefixed reply text and, in tv_reply_message, the comment it
        // answers.
        assertEquals("回复@bob try rain", text(row(list, 0), R.id.tv_comment));
        assertEquals("@bob me too", text(row(list, 0), R.id.tv_reply_message));

        // Row 3 is the oldest comment, and its text is read so that its like can be found on the
        // server.
        String oldest = text(row(list, 3), R.id.tv_comment);
        row(list, 3).findViewById(R.id.iv_praise).performClick();
        waitUntil(() -> "已赞！".equals(latestToast()));
        assertEquals("1", text(row(list, 3), R.id.tv_like_count));
        assertEquals(1, new AVQuery<AVObject>("CircleMessage").whereEqualTo("message", oldest).getFirst().getInt("likeCount"));

        // rows bound again to other comments, as reused rows are: that comment's count, like and links only
        RecyclerView.ViewHolder liked = list.findViewHolderForAdapterPosition(3);
        rebindAndLike(list, liked, 2);
        // After rebinding, "second!" has a like count of 1 of its own.
        assertEquals(1, new AVQuery<AVObject>("CircleMessage").whereEqualTo("message", "second!").getFirst().getInt("likeCount"));
        RecyclerView.ViewHolder reply = list.findViewHolderForAdapterPosition(0);
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(reply, 1);
        Spanned comment = (Spanned) ((TextView) reply.itemView.findViewById(R.id.tv_comment)).getText();
        assertEquals("me too", comment.toString());
        assertEquals(0, comment.getSpans(0, comment.length(), ClickableSpan.class).length);

        // The follow button follows ann, the post's author: bob's followee count goes to 1 and
        // back to 0 after the second click.
        click(detail, R.id.btn_follow);
        waitUntil(() -> "已关注".equals(text(detail.getWindow().getDecorView(), R.id.btn_follow)));
        assertEquals(1, AVUser.followeeQuery(AVUser.getCurrentUser().getObjectId(), LeanUser.class).count());
        click(detail, R.id.btn_follow);
        waitUntil(() -> "关注".equals(text(detail.getWindow().getDecorView(), R.id.btn_follow)));
        assertEquals(0, AVUser.followeeQuery(AVUser.getCurrentUser().getObjectId(), LeanUser.class).count());
    }
}
