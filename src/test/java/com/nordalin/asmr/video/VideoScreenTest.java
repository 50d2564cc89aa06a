/*
 * Tests the video screen's actions for a signed-in user and for a guest, and removal from the
 * collected-videos list. Most tests seed an uploader's video, sign up a viewer last, and open the
 * video with openVideo from the Video tab's home. Each action is checked twice: through the toast
 * or label the screen shows, and through the stored data read back with AVQuery, a relation query,
 * or stored(). rate taps the rating bar at a computed x. Comments are driven by tapping rows,
 * typing into et_comment, and tapping btn_send.
 */
package com.nordalin.asmr.video;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.AVUser;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.LoginActivity;
import com.nordalin.asmr.activity.MyLikeActivity;
import com.nordalin.asmr.activity.PersonalShowActivity;
import com.nordalin.asmr.activity.UserSearchActivity;
import com.nordalin.asmr.activity.VideoActivity;
import com.nordalin.asmr.activity.VideoChildListActivity;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.fragment.FragmentVideoLatest;
import com.nordalin.asmr.fragment.VideoLikeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** On the video screen: rate, collect, follow the uploader, share, open the uploader's profile, comments. */
public class VideoScreenTest extends VideoTestBase {

    /** Touches the rating bar at the given number of stars, as a finger does. */
    static void rate(VideoActivity video, int stars) {
        View bar = video.findViewById(R.id.rating_video);
        // x lies inside the padded track, at (stars − 0.3) / 5 of its width, just short of that
        // star's right edge; for stars 4 on a 100 px track with no padding, x = 74.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (stars - 0.3f) / 5;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, act as a tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void rateCollectFollowShareAndOpenTheUploader() throws Exception {
        LeanUser ann = uploader("ann");
        AVObject rain = video("rain", "耳搔", 0, ann);
        LeanUser vic = signUp("vic", 0);
        VideoActivity video = openVideo("rain");

        rate(video, 4);
        waitUntil(() -> "打分成功~".equals(latestToast()));
        assertEquals(View.VISIBLE, video.findViewById(R.id.tv_my_score).getVisibility());
        assertEquals("我评分:4", text(video, R.id.tv_my_score));
        // Rating gives vic 4 points, up from 0, and the video's stored score becomes 4.
        waitUntil(() -> stored(vic, "integral") == 4);
        assertEquals(4, stored(rain, "score"));

        video.findViewById(R.id.tv_video_like).performClick();
        waitUntil(() -> "已收藏".equals(text(video, R.id.tv_video_like)));
        // The collection is checked in vic's videoCollection relation, which must hold rain.
        assertEquals(1, vic.getRelation("videoCollection").getQuery().whereEqualTo("objectId", rain.getObjectId()).count());

        video.findViewById(R.id.btn_follow).performClick();
        waitUntil(() -> "关注成功！".equals(latestToast()));
        assertEquals("已关注", text(video, R.id.btn_follow));
        // The first followee of vic read from the backend must be ann.
        assertEquals(ann.getObjectId(), AVUser.followeeQuery(vic.getObjectId(), LeanUser.class).find().get(0).getObjectId());

        video.findViewById(R.id.tv_video_share).performClick();
        waitUntil(() -> "分享成功 +5".equals(latestToast()));

        video.findViewById(R.id.iv_singer_avatar).performClick();
        assertEquals(ann.getObjectId(), started(video, PersonalShowActivity.class).getStringExtra("userObjectId"));
        // opened again, the screen shows what the user did
        VideoActivity again = Robolectric.buildActivity(VideoActivity.class, video.getIntent()).setup().get();
        waitUntil(() -> "已收藏".equals(text(again, R.id.tv_video_like)) && "已关注".equals(text(again, R.id.btn_follow))
                && "我评分:4".equals(text(again, R.id.tv_my_score)));
    }

    @Test
    public void commentReplyLikeAndMentionNotifyTheUploader() throws Exception {
        LeanUser ann = uploader("ann");
        AVObject rain = video("rain", "耳搔", 0, ann);
        // A comment by bob already on rain, starting with likeCount 0.
        AVObject hello = new AVObject("VideoMessage");
        hello.put("message", "hello");
        hello.put("likeCount", 0);
        hello.put("userList", uploader("bob"));
        hello.put("videoList", rain);
        hello.save();
        signUp("vic", 0);
        VideoActivity video = openVideo("rain");
        RecyclerView comments = list(video.getWindow().getDecorView(), R.id.rv_comments);
        EditText input = video.findViewById(R.id.et_comment);
        waitUntil(() -> comments.getAdapter() != null);

        row(comments, "hello").findViewById(R.id.iv_praise).performClick();
        waitUntil(() -> "已赞！".equals(latestToast()));
        // Liking the comment raises its stored likeCount from 0 to 1.
        assertEquals(1, stored(hello, "likeCount"));

        // a reply to bob
        row(comments, "hello").performClick();
        // Tapping a comment row fills the input with "@bob " as the start of a reply.
        assertEquals("@bob ", input.getText().toString());
        input.append("thanks");
        video.findViewById(R.id.btn_send).performClick();
        // The sent reply shows at the top of the list, and the count label now reads 2 (hello and
        // the reply).
        waitUntil(() -> rowText(comments, 0).contains("@bob hello"));
        assertEquals("留言：  2", text(video, R.id.tv_message_count));

        // typing @ picks a user to mention
        input.append("hi @");
        // Typing "@" starts UserSearchActivity; picking ann there adds "ann " after the @ in the
        // input.
        UserSearchActivity users = next(video, UserSearchActivity.class);
        ((EditText) users.findViewById(R.id.et_search)).setText("ann");
        RecyclerView found = list(users.getWindow().getDecorView(), R.id.rv_search_user);
        waitUntil(() -> found.getAdapter() != null && found.getAdapter().getItemCount() == 1);
        row(found, "ann").performClick();
        assertEquals("hi @ann ", input.getText().toString());
        video.findViewById(R.id.btn_send).performClick();
        waitUntil(() -> rowText(comments, 0).contains("hi @ann"));

        List<AVObject> stored = new AVQuery<AVObject>("VideoMessage").whereEqualTo("videoList", rain).find();
        // Three stored messages on rain: hello, the reply, and the mention.
        assertEquals(3, stored.size());
        List<AVObject> notices = new AVQuery<AVObject>("Reply").whereEqualTo("userList", ann).find();
        // ann, the uploader, has two Reply rows although the reply was addressed to bob; the first
        // stored row has type 2.
        assertEquals(2, notices.size());
        assertEquals(2, notices.get(0).getInt("type"));
    }

    @Test
    public void aLikedCommentRowBoundToAnotherCommentShowsAndLikesThatOne() throws Exception {
        // Two comments by bob on rain, both with likeCount 0.
        AVObject rain = video("rain", "耳搔", 0, uploader("ann"));
        LeanUser bob = uploader("bob");
        for (String text : new String[]{"hello", "bye"}) {
            AVObject message = new AVObject("VideoMessage");
            message.put("message", text);
            message.put("likeCount", 0);
            message.put("userList", bob);
            message.put("videoList", rain);
            message.save();
        }
        signUp("vic", 0);
        VideoActivity video = openVideo("rain");
        RecyclerView comments = list(video.getWindow().getDecorView(), R.id.rv_comments);
        waitUntil(() -> comments.getAdapter() != null);
        // The ViewHolder is kept rather than the row view, so the same holder can be checked after
        // it is bound to the other comment.
        RecyclerView.ViewHolder liked = comments.getChildViewHolder(row(comments, "hello"));
        liked.itemView.findViewById(R.id.iv_praise).performClick();
        waitUntil(() -> "1".equals(text(liked.itemView, R.id.tv_like_count)));

        // 1 minus the holder's position picks the other of the two rows: 0 becomes 1, and 1
        // becomes 0.
        rebindAndLike(comments, liked, 1 - liked.getAdapterPosition());
        // The rebound holder shows bye, and the second like went to bye's stored likeCount.
        assertEquals("bye", text(liked.itemView, R.id.tv_comment));
        assertEquals(1, new AVQuery<AVObject>("VideoMessage").whereEqualTo("message", "bye").getFirst().getInt("likeCount"));
    }

    @Test
    public void aSecondRatingIsRefusedFollowTogglesAndAnEmptyCommentIsRefused() throws Exception {
        LeanUser ann = uploader("ann");
        AVObject rain = video("rain", "耳搔", 0, ann);
        LeanUser vic = signUp("vic", 0);
        VideoActivity video = openVideo("rain");

        rate(video, 4);
        waitUntil(() -> "打分成功~".equals(latestToast()));
        // The second rating, of 2 stars, is refused; the points and the score stay at 4.
        rate(video, 2);
        waitUntil(() -> "已经评过分~".equals(latestToast()));
        waitUntil(() -> stored(vic, "integral") == 4);
        assertEquals(4, stored(rain, "score"));

        // Following twice toggles the state back: the label returns to "关注" and vic has no
        // followees.
        video.findViewById(R.id.btn_follow).performClick();
        waitUntil(() -> "关注成功！".equals(latestToast()));
        video.findViewById(R.id.btn_follow).performClick();
        waitUntil(() -> "取消关注成功！".equals(latestToast()));
        assertEquals("关注", text(video, R.id.btn_follow));
        assertEquals(0, AVUser.followeeQuery(vic.getObjectId(), LeanUser.class).find().size());

        video.findViewById(R.id.btn_send).performClick();
        // The empty comment is refused before any request is made, so the toast is read without
        // waiting.
        assertEquals("评论内容不能为空", latestToast());
    }

    @Test
    public void aGuestWatchesAFreeVideoButIsSentToLogInToTakePart() throws Exception {
        AVObject rain = video("rain", "耳搔", 0, uploader("ann"));
        // Logging out makes the viewer a guest; the video is reached through the "more" list, not
        // through openVideo.
        AVUser.logOut();
        Activity home = launch();
        VideoChildListActivity more = openMore(home);
        RecyclerView latest = list(fragment(more, FragmentVideoLatest.class).getView(), R.id.rv_video_latest);
        waitUntil(() -> latest.getAdapter() != null);
        row(latest, "rain").findViewById(R.id.iv_video).performClick();
        VideoActivity video = next(more, VideoActivity.class);
        // A free video plays for a guest.
        waitUntil(() -> playing(video.findViewById(R.id.rl_wv_content)) != null);

        for (int id : new int[]{R.id.tv_video_like, R.id.btn_follow}) {
            video.findViewById(id).performClick();
            // started takes each LoginActivity intent off the queue, so each tap is checked on its
            // own.
            started(video, LoginActivity.class);
        }
        rate(video, 3);
        // The rating's login screen starts later, so peekNextStartedActivity polls for it without
        // taking it, and started then takes and checks it.
        waitUntil(() -> shadowOf(video).peekNextStartedActivity() != null);
        started(video, LoginActivity.class);
        ((EditText) video.findViewById(R.id.et_comment)).setText("hello");
        video.findViewById(R.id.btn_send).performClick();
        started(video, LoginActivity.class);
        // No comment was stored, and the video's score is still 0.
        assertEquals(0, new AVQuery<AVObject>("VideoMessage").count());
        assertEquals(0, stored(rain, "score"));
    }

    @Test
    public void removingACollectedVideoKeepsTheVideoAndTheOtherRowsUploader() throws Exception {
        AVObject rain = video("rain", "耳搔", 0, uploader("ann"));
        AVObject wind = video("wind", "耳搔", 0, uploader("bob"));
        // Both videos are put in me's videoCollection relation and saved before launch, so the
        // collected list shows two rows.
        LeanUser me = signUp("me", 0);
        AVRelation<AVObject> collection = me.getRelation("videoCollection");
        collection.add(rain);
        collection.add(wind);
        me.save();
        Activity home = launch();
        // The me tab leads to MyLikeActivity, where the collected-videos page is chosen by its tab
        // title.
        home.findViewById(R.id.iv_me).performClick();
        idle();
        home.findViewById(R.id.rl_my_like).performClick();
        MyLikeActivity mine = next(home, MyLikeActivity.class);
        tab(mine.findViewById(R.id.tab_indicator_like), "收藏视频");
        idle();
        View likes = fragment(mine, VideoLikeFragment.class).getView();
        RecyclerView list = list(likes, R.id.rv_video_like);
        // getChildCount counts the rows laid out, here both collected videos.
        waitUntil(() -> list.getChildCount() == 2);
        // Edit mode makes the rows' delete controls available.
        likes.findViewById(R.id.tv_video_like_edit).performClick();
        idle();
        assertEquals("wind", text(list.getChildAt(0), R.id.tv_video_message)); // newest first
        list.getChildAt(0).findViewById(R.id.rl_video_delete).performClick();
        waitUntil(() -> list.getChildCount() == 1);

        // Only rain is left in the relation, and both Video objects still exist, so removing a
        // video from the collection does not delete the video itself.
        assertEquals(rain.getObjectId(), collection.getQuery().getFirst().getObjectId());
        assertEquals(2, new AVQuery<AVObject>("Video").count());
        // The remaining row still opens rain with ann as its uploader after the other row was
        // removed.
        list.getChildAt(0).findViewById(R.id.iv_video).performClick();
        Intent play = started(mine, VideoActivity.class);
        assertEquals("rain", play.getStringExtra("videoName"));
        assertEquals("ann", play.getStringExtra("userName"));
    }
}
