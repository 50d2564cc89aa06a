/*
 * Tests the reply-notice screen, MyMessageActivity. reply() stores a Reply by bob addressed to the
 * current user (ann), and the type selects the item key. Type 0 is a status, 1 music, 2 video and
 * 3 a circle post. The first test checks that the home bar badge and the "me" page badge both show
 * the unread count, that opening the list hides both badges and clears every unread flag in the
 * store, and that each row opens its item's screen with the right extras. The other tests cover
 * music and video items lacking cover files, and mention links on rows that are rebound as the
 * list scrolls.
 */
package com.nordalin.asmr.community;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVStatus;
import com.avos.avoscloud.AVUser;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.CircleMessageActivity;
import com.nordalin.asmr.activity.DynamicCommentActivity;
import com.nordalin.asmr.activity.MusicPlayActivity;
import com.nordalin.asmr.activity.MyMessageActivity;
import com.nordalin.asmr.activity.VideoActivity;
import com.nordalin.asmr.bean.LeanCircle;
import com.nordalin.asmr.bean.LeanUser;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

/** My messages: the badges count unread replies; the list shows them by kind with links and marks them read. */
public class MyMessageTest extends CommunityTestBase {
    /**
     * Each test sets this before calling reply(), which stores it as the reply's author.
     */
    private LeanUser bob;

    /** A reply notice as the backend makes it: bob wrote message about the current user's item. */
    private void reply(int type, String itemKey, AVObject item, String message) {
        AVObject reply = new AVObject("Reply");
        reply.put("userList", AVUser.getCurrentUser());
        reply.put("replyUserList", bob);
        reply.put("message", message);
        reply.put("type", type);
        // A see value of 0 marks the reply unread; the badges count such replies and opening the
        // list must change them.
        reply.put("see", 0);
        reply.put(itemKey, item);
        // Only status replies carry the StatusCount id, read from the item itself, because the
        // status comment screen needs it as an extra.
        if (type == 0) reply.put("statusCountId", item.getString("statusCountId"));
        reply.save();
    }

    private static AVFile file(String name) throws Exception {
        // Writes three bytes to a temp file so the AVFile has local content to upload when its
        // owner is saved; name becomes the temp file's suffix and the AVFile's name.
        File f = File.createTempFile("seed", name);
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        return AVFile.withAbsoluteLocalPath(name, f.getAbsolutePath());
    }

    private static View rowWith(RecyclerView list, String comment) {
        // row() scrolls each position into sight, so the search also reaches rows past the screen;
        // the matching row is fetched again with row() so it is laid out when returned.
        for (int i = 0; i < rows(list); i++) {
            if (text(row(list, i), R.id.tv_comment).equals(comment)) return row(list, i);
        }
        // No row with that comment fails the test with the comment text in the message.
        throw new AssertionError("no row " + comment);
    }

    private static Intent tap(Activity from, View view) {
        // The screen may start its activity only after a store answer arrives, so started() waits
        // for the intent instead of reading it at once.
        view.performClick();
        return started(from);
    }

    @Test
    public void badgesCountUnreadRepliesAndTheListLinksThemAndMarksThemRead() throws Exception {
        // Seeds the feed account first, so sendStatus also reaches that account's inbox, as in the
        // app.
        seedFeedAccount();
        bob = signUp("bob", 0);
        // ann signs up last, so she is the current user: the status, post, music and video belong
        // to her and the replies are addressed to her.
        signUp("ann", 0);
        AVStatus status = sendStatus("my status", 0, 0);
        LeanCircle post = CircleTest.post(CircleTest.NIGHT, "my post", "text");
        AVObject music = new AVObject("LYMusic");
        music.put("musicName", "rain");
        music.put("singerName", "ann");
        music.put("musicUrl", file("rain.mp3"));
        music.put("coverImageUrl", file("rain.png"));
        music.put("userList", AVUser.getCurrentUser());
        music.save();
        AVObject video = new AVObject("Video");
        video.put("videoName", "brush");
        video.put("videoUrl", "http://video.example/brush");
        video.put("coverImageFile", file("brush.png"));
        video.put("userList", AVUser.getCurrentUser());
        video.save();
        reply(0, "statusList", status, "s-msg");
        reply(1, "musicList", music, "m-msg");
        reply(2, "videoList", video, "v-msg");
        reply(3, "circleList", post, "c-msg");

        Activity home = launch();
        View homeBadge = bar(home, R.id.tv_message_count);
        // The badge appears only after the store answers with the unread count, here the four
        // replies.
        waitUntil(() -> homeBadge.getVisibility() == View.VISIBLE);
        assertEquals("4", ((TextView) homeBadge).getText().toString());
        click(home, R.id.iv_me);
        ViewGroup myMessage = home.findViewById(R.id.rl_my_message);
        assertEquals("4", text(myMessage, R.id.tv_message_count));

        myMessage.performClick();
        MyMessageActivity messages = next(home, MyMessageActivity.class);
        // Both badges are hidden as soon as the list is opened, before its rows load.
        assertEquals(View.GONE, homeBadge.getVisibility());
        assertEquals(View.GONE, myMessage.findViewById(R.id.tv_message_count).getVisibility());
        RecyclerView list = messages.findViewById(R.id.rv_my_message);
        waitUntil(() -> rows(list) == 4);
        // Opening the list also updates the store, so no Reply stays with see equal to 0.
        waitUntil(() -> new AVQuery<AVObject>("Reply").whereEqualTo("see", 0).count() == 0);

        View statusRow = rowWith(list, "s-msg");
        assertEquals("bob", text(statusRow, R.id.tv_user_name));
        // A status reply opens DynamicCommentActivity with the status as a parcel and the
        // StatusCount id that reply() copied onto the notice.
        Intent intent = tap(messages, statusRow.findViewById(R.id.rl_dynamic_comment));
        assertEquals(DynamicCommentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(status.getObjectId(), ((AVStatus) intent.getParcelableExtra("statusObject")).getObjectId());
        assertEquals(status.getData().get("statusCountId"), intent.getStringExtra("statusCountId"));

        intent = tap(messages, rowWith(list, "c-msg").findViewById(R.id.rl_dynamic_comment));
        assertEquals(CircleMessageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(post.getObjectId(), ((LeanCircle) intent.getParcelableExtra("leanCircle")).getObjectId());

        View musicRow = rowWith(list, "m-msg");
        assertEquals("rain", text(musicRow, R.id.tv_music_name));
        intent = tap(messages, musicRow.findViewById(R.id.rl_music_message));
        assertEquals(MusicPlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(music.getAVFile("musicUrl").getUrl(), intent.getStringExtra("musicUrl"));

        View videoRow = rowWith(list, "v-msg");
        assertEquals("brush", text(videoRow, R.id.tv_video_title));
        intent = tap(messages, videoRow.findViewById(R.id.rl_video_message));
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(video.getObjectId(), intent.getStringExtra("videoObjectId"));

        // After going back and switching tabs away and back, both badges stay hidden because no
        // unread Reply is left to count.
        click(messages, R.id.iv_back);
        click(home, R.id.iv_home);
        click(home, R.id.iv_me);
        assertEquals(View.GONE, homeBadge.getVisibility());
        assertEquals(View.GONE, myMessage.findViewById(R.id.tv_message_count).getVisibility());
    }

    @Test
    public void repliesOnAMusicOrVideoWithoutCoverOpenIt() throws Exception {
        // The music here has no cover or singer and the video has no URL or cover, yet both rows
        // must still bind and open their items.
        bob = signUp("bob", 0);
        signUp("ann", 0);
        AVObject music = new AVObject("LYMusic");
        music.put("musicName", "rain");
        music.put("musicUrl", file("rain.mp3"));
        music.put("userList", AVUser.getCurrentUser());
        music.save();
        AVObject video = new AVObject("Video");
        video.put("videoName", "brush");
        video.put("userList", AVUser.getCurrentUser());
        video.save();
        reply(1, "musicList", music, "m-msg");
        reply(2, "videoList", video, "v-msg");
        Activity home = launch();
        click(home, R.id.iv_me);
        click(home, R.id.rl_my_message);
        MyMessageActivity messages = next(home, MyMessageActivity.class);
        RecyclerView list = messages.findViewById(R.id.rv_my_message);
        waitUntil(() -> rows(list) == 2);
        Intent intent = tap(messages, rowWith(list, "m-msg").findViewById(R.id.rl_music_message));
        assertEquals(music.getAVFile("musicUrl").getUrl(), intent.getStringExtra("musicUrl"));
        intent = tap(messages, rowWith(list, "v-msg").findViewById(R.id.rl_video_message));
        assertEquals(video.getObjectId(), intent.getStringExtra("videoObjectId"));
    }

    @Test
    public void aReusedRowLinksOnlyItsOwnMentions() throws Exception {
        seedFeedAccount();
        bob = signUp("bob", 0);
        signUp("ann", 0);
        AVStatus status = sendStatus("my status", 0, 0);
        // Twelve replies, of which the first four mention @bob, so scrolling through them with
        // row() can rebind a view that showed a mention to a reply without one.
        for (int i = 0; i < 12; i++) {
            reply(0, "statusList", status, i < 4 ? "thanks a lot for this, @bob" : "hi " + i);
        }
        Activity home = launch();
        click(home, R.id.iv_me);
        click(home, R.id.rl_my_message);
        MyMessageActivity messages = next(home, MyMessageActivity.class);
        RecyclerView list = messages.findViewById(R.id.rv_my_message);
        waitUntil(() -> rows(list) == 12);
        for (int i = 0; i < 12; i++) {
            TextView comment = row(list, i).findViewById(R.id.tv_comment);
            Spanned text = (Spanned) comment.getText();
            int links = text.getSpans(0, text.length(), ClickableSpan.class).length;
            // A row gets one link exactly when its text contains @bob and none otherwise; the text
            // is the assertion message so a failure shows the offending row.
            assertEquals(text.toString(), text.toString().contains("@bob") ? 1 : 0, links);
        }
        // Tapping the mention starts the profile screen with bob's id.
        StatusCommentTest.tapMention(rowWith(list, "thanks a lot for this, @bob").findViewById(R.id.tv_comment), "@bob");
        Intent profile = started(messages);
        assertEquals(bob.getObjectId(), profile.getStringExtra("userObjectId"));
    }
}
