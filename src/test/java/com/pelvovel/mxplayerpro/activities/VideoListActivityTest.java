/*
 * Robolectric tests of the folder screen, opened the way the launcher opens it: a click on the
 * folder list yields the intent that starts VideoListActivity. Each test covers one action:
 * showing the folder, search, pull-to-refresh, the refresh button, playing a row, Back, and the
 * row menu's delete, rename and share. The search, rename and share flows are shared with
 * AllVideosFragmentTest through TestVideos.
 */
package com.pelvovel.mxplayerpro.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelvovel.mxplayerpro.MainActivity;
import com.pelvovel.mxplayerpro.R;
import com.pelvovel.mxplayerpro.utils.PlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.TestVideos.add;
import static unnamed.TestVideos.clickMenu;
import static unnamed.TestVideos.idle;
import static unnamed.TestVideos.path;
import static unnamed.TestVideos.pull;
import static unnamed.TestVideos.renameThroughMenu;
import static unnamed.TestVideos.rows;
import static unnamed.TestVideos.searchThroughBar;
import static unnamed.TestVideos.shareThroughMenu;
import static unnamed.TestVideos.startMain;
import static unnamed.TestVideos.waitFor;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {
    Uri a;
    Uri b;
    VideoListActivity activity;
    RecyclerView list;

    /**
     * Opens the second folder, Trip, from the launcher's folder list.
     */
    @Before
    public void openFolder() throws Exception {
        // Home sorts before Trip by path, so Trip ends up at folder index 1, the row clicked
        // below.
        add("Home", "home.mp4");
        a = add("Trip", "a.mp4");
        b = add("Trip", "b.mp4");
        MainActivity main = startMain();
        shadowOf((ListView) main.findViewById(R.id.folder_list)).performItemClick(1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("position", -1));
        activity = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.rvList);
        // Lets the list lay out its rows before any test reads them.
        idle();
    }

    @Test
    public void showsTheFolderNameAndItsVideos() {
        assertEquals("Trip", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        List<String> rows = rows(list);
        rows.sort(null);
        assertEquals(Arrays.asList("a.mp4", "b.mp4"), rows);
    }

    @Test
    public void searchFiltersClearsAndCloses() throws Exception {
        // Upper case still matches, because the filter lower-cases both query and names, and only
        // b.mp4 contains "b.mp".
        searchThroughBar(activity, list, "B.MP");
    }

    @Test
    public void pullToRefreshRebuildsFromTheRegistry() throws Exception {
        add("Trip", "c.mp4");
        // The new video reaches the registry only through a rescan, run here on the launcher still
        // held in MainActivity.instance; the pull is then expected to rebuild the rows from the
        // registry, giving three.
        MainActivity.instance.refreshVideos();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeToRefresh);
        pull(swipe);
        assertFalse(swipe.isRefreshing());
        assertEquals(3, rows(list).size());
    }

    @Test
    public void refreshButtonReloadsTheDevicesVideos() throws Exception {
        add("Trip", "c.mp4");
        activity.findViewById(R.id.refresh).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Moves the main looper's clock three seconds ahead before waiting for the dialog to
        // close, so any work the refresh posted with a delay up to that long gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> !dialog.isShowing());
        assertEquals(3, rows(list).size());
    }

    @Test
    public void rowClickSavesTheListAndPlaysThatVideo() {
        // Row order is not fixed, so the expected path is that of whichever video the second row
        // shows.
        String path = path(rows(list).get(1).equals("a.mp4") ? a : b);
        list.getChildAt(1).performClick();
        // The click is expected to save the row index as the resume position and to count one
        // opened video through PlaybackTracker.
        assertEquals(1, activity.getSharedPreferences("RESUME", Context.MODE_PRIVATE).getInt("position", -1));
        assertEquals(1, activity.getSharedPreferences("PLAYBACK", Context.MODE_PRIVATE).getInt("opened", 0));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("video_folder", intent.getAction());
        // The player reads the list the click saved, so building it from the same intent shows
        // whether that index reaches the right file.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        assertEquals(path, shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoPath());
    }

    @Test
    public void backClosesWithResultOk() {
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
        // Back is expected to finish the screen with RESULT_OK, not just close it.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void menuDeleteRemovesTheFileAndRow() {
        clickMenu(list, "b.mp4", R.id.delete);
        // Deleting is expected to remove the file from disk, show a toast, hand the path to the
        // media scanner, and drop only that row.
        assertFalse(new File(path(b)).exists());
        assertEquals("File Deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path(b)));
        assertEquals(Arrays.asList("a.mp4"), rows(list));
    }

    @Test
    public void menuRenameRenamesThatRowsFile() throws Exception {
        // Both URIs are passed so the helper can check that only b's file changes.
        renameThroughMenu(list, a, b);
    }

    @Test
    public void menuShareSendsTheContentUriAndNothingForAnUnknownFile() {
        // Sharing must send a's content URI, and must start nothing once b has left the media
        // store.
        shareThroughMenu(activity, list, a, b);
    }
}
