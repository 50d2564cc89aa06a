/*
 * Drives the music player as a signed-in listener to check comments end to end: text is typed into
 * the comment box and sent, then the list, the message count and the stored Danmu and Reply
 * records are compared. Each test seeds tracks and users, opens the player with play(home(...),
 * ...) and polls with waitUntil, because saving and loading happen asynchronously. The static
 * comment helper stores a Danmu the way another client would, so a list can start with rows;
 * GuestTest reuses it too.
 */
package com.nordalin.asmr.musicextra;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.MusicPlayActivity;
import com.nordalin.asmr.activity.UserSearchActivity;
import com.nordalin.asmr.bean.LeanUser;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Comments on a track: send, reply, like, @mention, and the owner's reply notification. */
public class CommentTest extends MusicExtraBase {

    /**
     * Saves a Danmu directly, bypassing the UI, with likeCount 0 and the author and track stored
     * as pointer fields.
     */
    static void comment(AVObject track, AVUser user, String text, String reply) {
        AVObject danmu = new AVObject("Danmu");
        danmu.put("messageDanmuM", text);
        danmu.put("likeCount", 0);
        danmu.put("userList", user);
        danmu.put("musicList", track);
        // replyMessage is only written for a non-null reply, so "" stores an empty field while
        // null leaves it absent; these are the two shapes the player must read.
        if (reply != null) {
            danmu.put("replyMessage", reply);
        }
        danmu.save();
    }

    private static void send(MusicPlayActivity player, String text) {
        ((EditText) player.findViewById(R.id.et_comment)).append(text);
        player.findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void aCommentIsSentShownAndTheOwnerIsTold() throws Exception {
        LeanUser owner = signUp("owner", 0);
        AVObject rain = track("Rain", owner);
        LeanUser me = signUp("me", 0);
        MusicPlayActivity player = play(home("Rain"), "Rain");
        // Before any comment the count view shows the no-comments text, not a zero count.
        assertEquals("当前还没有留言呦～", text(player, R.id.tv_message_count));
        send(player, "so calm");
        // The label switches to the count format once the first comment is saved and reloaded;
        // polling covers the asynchronous save.
        waitUntil(() -> "留言：  1".equals(text(player, R.id.tv_message_count)));
        View row = ((RecyclerView) player.findViewById(R.id.rv_music_message)).getChildAt(0);
        assertEquals("me", text(row, R.id.tv_user_name));
        assertEquals("so calm", text(row, R.id.tv_comment));
        // A successful send clears the box.
        assertEquals("", text(player, R.id.et_comment));
        AVObject saved = new AVQuery<AVObject>("Danmu").whereEqualTo("musicList", rain).getFirst();
        assertEquals("so calm", saved.getString("messageDanmuM"));
        assertEquals(me.getObjectId(), saved.getAVUser("userList").getObjectId());

        // Sending also notifies the track owner with a Reply of type 1 that carries the comment
        // text, the commenter and the track.
        AVQuery<AVObject> replies = new AVQuery<AVObject>("Reply").whereEqualTo("userList", owner);
        waitUntil(() -> replies.count() == 1);
        AVObject reply = replies.getFirst();
        assertEquals(1, reply.getInt("type"));
        assertEquals("so calm", reply.getString("message"));
        assertEquals(me.getObjectId(), reply.getAVUser("replyUserList").getObjectId());
        assertEquals(rain.getObjectId(), reply.getAVObject("musicList").getObjectId());
    }

    @Test
    public void replyMentionAndLikeAComment() throws Exception {
        AVObject rain = track("Rain", signUp("owner", 0));
        // a plain comment as another client stores it: with an empty reply
        comment(rain, signUp("Kim", 0), "lovely", "");
        signUp("me", 0);
        MusicPlayActivity player = play(home("Rain"), "Rain");
        RecyclerView list = player.findViewById(R.id.rv_music_message);
        waitUntil(() -> list.getChildCount() == 1);
        View kims = list.getChildAt(0);
        assertEquals("lovely", text(kims, R.id.tv_comment));

        // Liking the only row shows a toast, sets the row's count to 1 and writes likeCount 1 to
        // the only Danmu.
        kims.findViewById(R.id.iv_praise).performClick();
        waitUntil(() -> "已赞！".equals(latestToast()));
        assertEquals("1", text(kims, R.id.tv_like_count));
        assertEquals(1, new AVQuery<AVObject>("Danmu").getFirst().getInt("likeCount"));

        // Tapping a comment row prefills the box with an @mention of its author followed by a
        // space.
        kims.findViewById(R.id.rl_music_comment).performClick();
        assertEquals("@Kim ", text(player, R.id.et_comment));
        ((EditText) player.findViewById(R.id.et_comment)).append("@");
        // Typing @ after the prefill opens the user search, and choosing a user appends their
        // @mention after the existing text.
        UserSearchActivity search = next(player, UserSearchActivity.class);
        RecyclerView users = search.findViewById(R.id.rv_search_user);
        waitUntil(() -> row(users, "owner") != null);
        row(users, "owner").performClick();
        assertEquals("@Kim @owner ", text(player, R.id.et_comment));
        send(player, "thanks");
        waitUntil(() -> "留言：  2".equals(text(player, R.id.tv_message_count)));
        // The new comment comes first, at child 0, above Kim's.
        View mine = list.getChildAt(0);
        // A reply row shows the quoted comment as "@author text" and prefixes its own text with
        // the reply marker; the stored message keeps the mentions but not the marker, and
        // replyMessage holds the quoted line.
        assertEquals("@Kim lovely", text(mine, R.id.tv_reply_message));
        assertEquals("回复@Kim @owner thanks", text(mine, R.id.tv_comment));
        AVObject saved = new AVQuery<AVObject>("Danmu").whereEqualTo("messageDanmuM", "@Kim @owner thanks").getFirst();
        assertEquals("@Kim lovely", saved.getString("replyMessage"));
    }

    @Test
    public void aLikedRowBoundToAnotherCommentShowsAndLikesThatOne() throws Exception {
        AVObject rain = track("Rain", signUp("owner", 0));
        comment(rain, signUp("Kim", 0), "lovely", null);
        comment(rain, signUp("Lee", 0), "calm", null);
        signUp("me", 0);
        MusicPlayActivity player = play(home("Rain"), "Rain");
        RecyclerView list = player.findViewById(R.id.rv_music_message);
        waitUntil(() -> list.getChildCount() == 2);
        // The holder at adapter position 0 is liked first; after rebindAndLike moves it to
        // position 1, the comment the row now shows must be the one whose stored likeCount is 1.
        RecyclerView.ViewHolder liked = list.findViewHolderForAdapterPosition(0);
        liked.itemView.findViewById(R.id.iv_praise).performClick();
        waitUntil(() -> "1".equals(text(liked.itemView, R.id.tv_like_count)));

        rebindAndLike(list, liked, 1);
        String other = text(liked.itemView, R.id.tv_comment);
        assertEquals(1, new AVQuery<AVObject>("Danmu").whereEqualTo("messageDanmuM", other).getFirst().getInt("likeCount"));
    }

    @Test
    public void eachTrackShowsItsOwnComments() throws Exception {
        // Wind and Sea are opened and left before Rain, so comments from other tracks have already
        // been loaded; the list must still show only the current track's comments, also after next
        // moves from Rain to Wind and then to Sea, which has none.
        LeanUser owner = signUp("owner", 0);
        AVObject rain = track("Rain", owner);
        AVObject wind = track("Wind", owner);
        track("Sea", owner);
        comment(rain, signUp("Kim", 0), "lovely", null);
        comment(wind, owner, "thanks all", null);
        Activity home = home("Rain", "Wind", "Sea");
        play(home, "Wind").findViewById(R.id.iv_back).performClick();
        play(home, "Sea").findViewById(R.id.iv_back).performClick();
        MusicPlayActivity player = play(home, "Rain");
        RecyclerView list = player.findViewById(R.id.rv_music_message);
        waitUntil(() -> row(list, "lovely") != null);
        assertEquals("Kim", text(row(list, "lovely"), R.id.tv_user_name));

        player.findViewById(R.id.iv_next_music).performClick();
        waitUntil(() -> "Wind".equals(text(player, R.id.tv_music_name)) && row(list, "thanks all") != null);
        assertEquals("owner", text(row(list, "thanks all"), R.id.tv_user_name));
        player.findViewById(R.id.iv_next_music).performClick();
        waitUntil(() -> "当前还没有留言呦～".equals(text(player, R.id.tv_message_count)));
        // idle() runs before the adapter count is read, so pending list updates are applied.
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aReplyNoticeThatCannotBeSentIsReported() throws Exception {
        track("Rain", signUp("owner", 0));
        signUp("me", 0);
        MusicPlayActivity player = play(home("Rain"), "Rain");
        OkHttpUtils.setBaseUrl("http://127.0.0.1:1"); // the backend is out of reach
        // The comment is sent normally, and the owner notification that cannot reach the backend
        // must surface as the server-error toast.
        send(player, "so calm");
        waitUntil(() -> "服务器错误~".equals(latestToast()));
    }
}
