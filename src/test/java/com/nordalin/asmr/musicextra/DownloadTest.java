/*
 * Tests downloading from the player's download key and from the download list screen reached
 * through the Me tab. Download state is read back from the playList JSON in shared preferences via
 * playList(), where these tests expect Rain at index 0 and Wind at index 1, and from the written
 * files. A failure is forced by renaming the backend's served file aside with served(), and is
 * detected through the "get the download error" log; renaming it back lets a retry succeed.
 * answerPermission plays the system's side of the runtime storage permission request.
 */
package com.nordalin.asmr.musicextra;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.nordalin.asmr.R;
import com.nordalin.asmr.activity.DownLoadActivity;
import com.nordalin.asmr.activity.MusicPlayActivity;
import com.nordalin.asmr.bean.LeanUser;
import com.nordalin.asmr.bean.MusicSaveListBean;
import com.nordalin.asmr.utils.SharePreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloading a track from the player, and the download list screen. */
public class DownloadTest extends MusicExtraBase {

    @Test
    public void aDownloadedTrackIsWrittenMarkedAndNotDownloadedAgain() throws Exception {
        track("Rain", signUp("owner", 0));
        Activity home = home("Rain");
        MusicPlayActivity player = play(home, "Rain");
        // The first tap asks for storage permission; granting it queues the track with a toast,
        // and completion is seen through the entry's download flag.
        player.findViewById(R.id.iv_music_download).performClick();
        answerPermission(player, true);
        assertEquals("歌曲已经加在下载队列～", latestToast());
        waitUntil(() -> playList().get(0).isDownload());
        MusicSaveListBean saved = playList().get(0);
        // The written file must hold exactly the seeded sound text.
        assertEquals("sound of Rain", new String(Files.readAllBytes(new File(saved.getFilePath()).toPath()), "UTF-8"));

        player.findViewById(R.id.iv_back).performClick();
        // Reopening the player for a downloaded track shows the finished icon and an unclickable
        // key, and a forced click only shows the already-downloaded toast.
        View download = play(home, "Rain").findViewById(R.id.iv_music_download);
        assertEquals(R.mipmap.music_download_finish, imageOf(download));
        assertFalse(download.isClickable());
        download.performClick();
        assertEquals("歌曲已经下载过～", latestToast());
    }

    @Test
    public void theDownloadListShowsProgressAndDeletes() throws Exception {
        // A 60 000-character sound makes the download long enough for the list to show
        // intermediate progress.
        AVObject rain = track("Rain", signUp("owner", 0), new String(new char[60_000]).replace('\0', 'x'));
        File served = served(rain);
        File aside = new File(served + ".aside");
        assertTrue(served.renameTo(aside));
        // With the permission granted up front, the first tap downloads and there is no request to
        // answer.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity home = home("Rain");
        MusicPlayActivity player = play(home, "Rain");
        player.findViewById(R.id.iv_music_download).performClick();
        waitUntil(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("get the download error")));
        player.findViewById(R.id.iv_back).performClick();

        home.findViewById(R.id.iv_me).performClick();
        home.findViewById(R.id.rl_download).performClick();
        DownLoadActivity list = next(home, DownLoadActivity.class);
        RecyclerView rows = list.findViewById(R.id.rv_download);
        View row = rows.getChildAt(0);
        assertEquals("Rain", text(row, R.id.task_name_tv));
        // The failed task is listed as not downloaded, and its percent text must not contain NaN
        // even though nothing was received.
        assertEquals("未下载", text(row, R.id.task_status_tv));
        assertFalse(text(row, R.id.tv_percent).contains("NaN"));

        // Putting the served file back lets the retry from the action button succeed.
        assertTrue(aside.renameTo(served));
        List<String> shown = new ArrayList<>();
        TextView status = row.findViewById(R.id.task_status_tv);
        // Records each status text together with the percent shown at that moment, so the sequence
        // of states can be checked once the download ends.
        status.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                shown.add(s + " " + text(row, R.id.tv_percent));
            }
        });
        row.findViewById(R.id.task_action_btn).performClick();
        waitUntil(() -> "已完成".equals(status.getText().toString()));
        // The first recorded state is waiting at 0% and the second starts with connected.
        assertTrue(shown.toString(), shown.get(0).equals("等待中 0%") && shown.get(1).startsWith("已连接"));
        // The pattern accepts 1 to 99 percent, so at least one mid-download state must be seen.
        assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.matches("下载中 [1-9][0-9]?%")));
        // A finished row's action button becomes delete; clicking it removes the file, the row and
        // the playList download flag.
        assertEquals("删除", text(row, R.id.task_action_btn));
        File file = new File(playList().get(0).getFilePath());
        assertTrue(file.isFile());

        row.findViewById(R.id.task_action_btn).performClick();
        idle();
        assertFalse(file.exists());
        assertEquals(0, rows.getAdapter().getItemCount());
        assertFalse(playList().get(0).isDownload());
    }

    @Test
    public void aRefusedPermissionDownloadsNothingAndARetryDownloadsTheRightTrack() throws Exception {
        LeanUser owner = signUp("owner", 0);
        AVObject rain = track("Rain", owner);
        track("Wind", owner);
        Activity home = home("Rain", "Wind");
        MusicPlayActivity player = play(home, "Rain");
        player.findViewById(R.id.iv_music_download).performClick();
        answerPermission(player, false);
        assertEquals("拒绝不能下载哦～", latestToast());
        // A refused permission shows a toast and leaves the download list preference empty.
        assertEquals("", SharePreferenceUtils.get(app, "downloadList", ""));

        // Rain fails (its file is away), Wind is downloaded, then Rain is tried again
        File served = served(rain);
        File aside = new File(served + ".aside");
        assertTrue(served.renameTo(aside));
        player.findViewById(R.id.iv_music_download).performClick();
        answerPermission(player, true);
        waitUntil(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("get the download error")));
        player.findViewById(R.id.iv_back).performClick();
        player = play(home, "Wind");
        player.findViewById(R.id.iv_music_download).performClick();
        // Wind, at index 1, finishes after Rain's failure, so the failed task does not block later
        // downloads.
        waitUntil(() -> playList().get(1).isDownload());
        assertTrue(aside.renameTo(served));
        player.findViewById(R.id.iv_back).performClick();
        player = play(home, "Rain");
        player.findViewById(R.id.iv_music_download).performClick();
        waitUntil(() -> playList().get(0).isDownload());
        // The retried Rain must hold Rain's text, so the retry downloads its own track and not the
        // one fetched last.
        assertEquals("sound of Rain", new String(Files.readAllBytes(new File(playList().get(0).getFilePath()).toPath()), "UTF-8"));
    }

    @Test
    public void aCompletedRowBoundToAnUnfinishedTaskShowsItsProgress() throws Exception {
        LeanUser owner = signUp("owner", 0);
        AVObject rain = track("Rain", owner);
        track("Wind", owner);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity home = home("Rain", "Wind");
        File served = served(rain);
        assertTrue(served.renameTo(new File(served + ".aside")));
        MusicPlayActivity player = play(home, "Rain");
        player.findViewById(R.id.iv_music_download).performClick();
        waitUntil(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("get the download error")));
        player.findViewById(R.id.iv_back).performClick();
        player = play(home, "Wind");
        player.findViewById(R.id.iv_music_download).performClick();
        waitUntil(() -> playList().get(1).isDownload());
        player.findViewById(R.id.iv_back).performClick();

        home.findViewById(R.id.iv_me).performClick();
        home.findViewById(R.id.rl_download).performClick();
        RecyclerView rows = next(home, DownLoadActivity.class).findViewById(R.id.rv_download);
        // Wind's holder shows a completed task; it is rebound, through the raw Adapter type
        // because getAdapter returns a wildcard-typed adapter, to the position of Rain's failed
        // row.
        RecyclerView.ViewHolder done = rows.getChildViewHolder(row(rows, "Wind"));
        // bound again to the failed task, as a reused row is
        ((RecyclerView.Adapter) rows.getAdapter()).bindViewHolder(done, rows.getChildViewHolder(row(rows, "Rain")).getAdapterPosition());
        assertEquals("Rain", text(done.itemView, R.id.task_name_tv));
        // The progress bar, current length and cover must be visible for the unfinished task the
        // row now shows.
        for (int id : new int[]{R.id.task_pb, R.id.tv_current_length, R.id.view_download_cover}) {
            assertEquals(View.VISIBLE, done.itemView.findViewById(id).getVisibility());
        }
    }

    /** Answers the player's request for the storage permission as the system does. */
    private void answerPermission(MusicPlayActivity player, boolean grant) {
        // Reads the last permission request recorded for the player, which must use code 112 and
        // ask for write storage first.
        ShadowActivity.PermissionsRequest request = shadowOf(player).getLastRequestedPermission();
        assertEquals(112, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        if (grant) {
            // Granting in the shadow application makes later permission checks agree with the
            // result delivered next.
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        player.onRequestPermissionsResult(112, request.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Runs work posted by the result callback before the caller checks toasts.
        idle();
    }
}
