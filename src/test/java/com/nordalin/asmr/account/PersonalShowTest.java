/*
 * Exercises the profile screen: its header with name, signature, follower and followee counts and
 * follow button, its three content tabs, refreshing articles, and following from several routes.
 * Each test first creates its data directly on the backend. Content objects are tied to the user
 * through the userList field, and follows are made with followInBackground. Then the screen is
 * opened, either by the profile helper for a given user id or from the Me tab or a follower list
 * through next.
 */
package com.nordalin.asmr.account;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FollowCallback;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.FollowListActivity;
import com.nordalin.asmr.activity.LoginActivity;
import com.nordalin.asmr.activity.PersonalShowActivity;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.event.FollowClickEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PersonalShowTest extends AccountTestBase {

    private AVFile file(String name) throws IOException {
        // Writes three bytes to a cache file and wraps it as an AVFile with a local path, so each
        // saved object has a cover file to show.
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3});
        }
        return AVFile.withAbsoluteLocalPath(name, f.getAbsolutePath());
    }

    private static void follow(AVUser who, String userId) {
        // The callback ignores the outcome, and completion is left to the idle() call that
        // follows.
        who.followInBackground(userId, new FollowCallback() {
            @Override
            public void done(AVObject object, AVException e) {
            }
        });
        idle();
    }

    private static String shown(Activity screen) {
        // Collects the text shown anywhere in the screen's window, so tabs and lists are checked
        // by their content.
        return visibleText(screen.getWindow().getDecorView());
    }

    private static PersonalShowActivity profile(String userId) {
        // The profile screen takes the user to show from the userObjectId extra.
        Intent intent = new Intent().putExtra("userObjectId", userId);
        PersonalShowActivity show = Robolectric.buildActivity(PersonalShowActivity.class, intent).setup().get();
        // The name field stays empty until the user query returns, so a non-empty name marks that
        // the header has loaded.
        waitUntil(() -> text(show, R.id.tv_user_name).length() > 0);
        return show;
    }

    @Test
    public void ownProfileShowsTheirMusicVideosAndArticles() throws Exception {
        LeanUser alice = signUp("alice", 0);
        alice.setSignature("sleep well");
        alice.save();
        AVObject music = new AVObject("LYMusic");
        music.put("musicName", "Rain on roof");
        music.put("coverImageUrl", file("rain.png"));
        AVObject video = new AVObject("Video");
        video.put("videoName", "Soft brushing");
        video.put("coverImageFile", file("brush.png"));
        AVObject article = new AVObject("Article");
        article.put("title", "Ten sleep tips");
        article.put("abstracter", "how to fall asleep");
        article.put("coverImage", file("tips.png"));
        for (AVObject item : new AVObject[]{music, video, article}) {
            item.put("userList", alice);
            item.put("review", 1);
            item.save();
        }

        Activity home = meTab();
        click(home, R.id.rl_login);
        PersonalShowActivity show = next(home, PersonalShowActivity.class);
        // Music is the tab shown first, so its item appears without a tap.
        waitUntil(() -> shown(show).contains("Rain on roof"));
        assertEquals("alice", text(show, R.id.tv_user_name));
        assertEquals("sleep well", text(show, R.id.tv_show_signature));
        assertEquals("粉丝    0", text(show, R.id.tv_follower_count));
        assertEquals("关注    0", text(show, R.id.tv_follow_count));
        assertEquals("自己", text(show, R.id.btn_follow));
        // On the user's own profile, the follow button shows the self label and does not respond
        // to clicks.
        assertFalse(show.findViewById(R.id.btn_follow).isClickable());

        // tap finds the tab label by its text inside the indicator and steps frames, so the pager
        // finishes its page change before the next wait.
        tap(show.findViewById(R.id.tab_indicator_collect), "视频");
        waitUntil(() -> shown(show).contains("Soft brushing"));
        tap(show.findViewById(R.id.tab_indicator_collect), "文章");
        waitUntil(() -> shown(show).contains("Ten sleep tips"));
    }

    @Test
    public void articlesCanBeScrolledWhileTheyRefresh() throws Exception {
        LeanUser alice = signUp("alice", 0);
        for (int i = 1; i <= 12; i++) {
            AVObject article = new AVObject("Article");
            article.put("title", "tip " + i);
            article.put("abstracter", "how to sleep");
            article.put("coverImage", file("tip" + i + ".png"));
            article.put("userList", alice);
            article.save();
            // The short pause gives each article a distinct creation time, so their order is fixed
            // and "tip 12" is the newest.
            Thread.sleep(2);
        }
        PersonalShowActivity show = profile(alice.getObjectId());
        tap(show.findViewById(R.id.tab_indicator_collect), "文章");
        waitUntil(() -> shown(show).contains("tip 12"));
        SwipeRefreshLayout refresh = show.findViewById(R.id.srl_article);
        // SwipeRefreshLayout has no public getter for its listener, so reflection fetches it and
        // calls onRefresh directly, as a pull gesture would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // the user scrolls down while the query runs: the articles are still there
        ((RecyclerView) show.findViewById(R.id.rv_article)).scrollBy(0, 3000);
        // The trailing newline keeps "tip 1" apart from "tip 10" through "tip 12". After a
        // 3000-pixel scroll, the oldest article is on screen, so the list kept its rows while the
        // refresh ran.
        assertTrue(shown(show).contains("tip 1\n"));
        waitUntil(() -> !refresh.isRefreshing());
        // After the refresh ends, frames lets the list settle, and the newest article is expected
        // on screen again.
        frames(refresh);
        assertTrue(shown(show).contains("tip 12"));
    }

    @Test
    public void followAndUnfollowAFollowerFromTheFollowerList() throws Exception {
        LeanUser bob = signUp("bob", 0);
        LeanUser alice = signUp("alice", 0);
        // bob follows alice before her profile opens, so her follower count starts at 1.
        follow(bob, alice.getObjectId());

        Activity home = meTab();
        click(home, R.id.rl_login);
        PersonalShowActivity own = next(home, PersonalShowActivity.class);
        // The counts load after the name, so this waits on the follower count itself.
        waitUntil(() -> "粉丝    1".equals(text(own, R.id.tv_follower_count)));
        click(own, R.id.tv_follower_count);
        FollowListActivity followers = next(own, FollowListActivity.class);
        assertEquals("粉丝列表", text(followers, R.id.tv_title));
        waitUntil(() -> shown(followers).contains("bob"));
        tap(followers.findViewById(R.id.rv_follow_list), "bob");
        PersonalShowActivity show = next(followers, PersonalShowActivity.class);
        waitUntil(() -> "bob".equals(text(show, R.id.tv_user_name)));
        assertEquals("关注", text(show, R.id.btn_follow));

        click(show, R.id.btn_follow);
        waitUntil(() -> "已关注".equals(text(show, R.id.btn_follow)));
        // followerQuery counts bob's followers on the server, which shows that the button change
        // was saved.
        assertEquals(1, AVUser.followerQuery(bob.getObjectId(), LeanUser.class).count());
        // own is alice's profile, still open under bob's, and its followee count opens the
        // followee list, which now includes bob.
        click(own, R.id.tv_follow_count);
        FollowListActivity followees = next(own, FollowListActivity.class);
        assertEquals("关注列表", text(followees, R.id.tv_title));
        waitUntil(() -> shown(followees).contains("bob"));

        // A second click on a followed user unfollows them.
        click(show, R.id.btn_follow);
        waitUntil(() -> "关注".equals(text(show, R.id.btn_follow)));
        assertEquals(0, AVUser.followerQuery(bob.getObjectId(), LeanUser.class).count());
    }

    @Test
    public void switchingFromAFollowedUserToAnotherOffersAndMakesAFollow() throws Exception {
        String bobId = signUp("bob", 0).getObjectId();
        String carolId = signUp("carol", 0).getObjectId();
        follow(signUp("alice", 0), bobId);
        PersonalShowActivity show = profile(bobId);
        waitUntil(() -> "已关注".equals(text(show, R.id.btn_follow)));

        // A FollowClickEvent on the default bus switches the open profile to carol without a new
        // screen. The button must reset, because alice follows bob but not carol.
        EventBus.getDefault().post(new FollowClickEvent(carolId));
        waitUntil(() -> "carol".equals(text(show, R.id.tv_user_name)));
        waitUntil(() -> "关注".equals(text(show, R.id.btn_follow)));
        click(show, R.id.btn_follow);
        waitUntil(() -> "已关注".equals(text(show, R.id.btn_follow)));
        assertEquals(1, AVUser.followerQuery(carolId, LeanUser.class).count());
        // bob keeps his follower: the switch only added the follow of carol.
        assertEquals(1, AVUser.followerQuery(bobId, LeanUser.class).count());
    }

    @Test
    public void guestIsSentToLogInAndAFollowShowsOnReopening() throws Exception {
        String bobId = signUp("bob", 0).getObjectId();
        follow(signUp("alice", 0), bobId);
        AVUser.logOut();

        PersonalShowActivity show = profile(bobId);
        // For a guest, the follow button opens the login screen instead of following.
        click(show, R.id.btn_follow);
        next(show, LoginActivity.class);

        // After logging in directly, a freshly opened profile shows the earlier follow both on the
        // button and in the count.
        AVUser.logIn("alice", "secret1");
        PersonalShowActivity again = profile(bobId);
        waitUntil(() -> "已关注".equals(text(again, R.id.btn_follow)));
        assertEquals("粉丝    1", text(again, R.id.tv_follower_count));
    }
}
