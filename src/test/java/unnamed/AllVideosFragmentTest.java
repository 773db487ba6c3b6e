/*
 * Robolectric tests of the all-videos list that MainActivity hosts, driven through the launcher's
 * views. Whether a test adds videos before or after start() decides if the first scan sees them;
 * videos added later appear only after a rescan, done by the registry directly, the refresh button
 * or a row click. The search, rename and share flows are the same checks the folder screen gets
 * from TestVideos.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.VideoView;

import com.pelvovel.mxplayerpro.MainActivity;
import com.pelvovel.mxplayerpro.R;
import com.pelvovel.mxplayerpro.utils.PlayerActivity;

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

/**
 * The all-videos list as the launcher shows it; a in Home and b in Trip, so the rows are a, b.
 */
@RunWith(RobolectricTestRunner.class)
public class AllVideosFragmentTest {
    MainActivity activity;
    RecyclerView list;

    /**
     * Starts the launcher with the permission granted; videos added after this call are not
     * scanned yet.
     */
    void start() {
        activity = startMain();
        list = activity.findViewById(R.id.rvList);
    }

    @Test
    public void searchFiltersClearsAndCloses() throws Exception {
        add("Home", "a.mp4");
        add("Trip", "b.mp4");
        start();
        // With the lower-cased name filter, "B" matches only b.mp4.
        searchThroughBar(activity, list, "B");
    }

    @Test
    public void pullToRefreshRebuildsFromTheRegistry() throws Exception {
        add("Home", "a.mp4");
        start();
        add("Trip", "b.mp4");
        // The scan only updates the registry; the pull must rebuild the rows from it, giving a
        // then b in path order.
        VideoFolderRegistry.scan(activity);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeToRefresh);
        pull(swipe);
        assertFalse(swipe.isRefreshing());
        assertEquals(Arrays.asList("a.mp4", "b.mp4"), rows(list));
    }

    @Test
    public void refreshButtonLoadsTheFirstVideo() throws Exception {
        // Starts on an empty device and only then adds a, so only the refresh button's reload can
        // find it, and the empty-state view is expected to hide.
        start();
        add("Home", "a.mp4");
        activity.findViewById(R.id.refresh).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> !dialog.isShowing());
        assertEquals(Arrays.asList("a.mp4"), rows(list));
        assertEquals(View.GONE, activity.findViewById(R.id.no_videos).getVisibility());
    }

    @Test
    public void rowClickPlaysThatVideoAndRescans() throws Exception {
        add("Home", "a.mp4");
        Uri b = add("Trip", "b.mp4");
        start();
        // c is added after the start, so the three folders counted below show that the row click
        // rescanned the device.
        add("New", "c.mp4");
        list.getChildAt(1).performClick();
        // Row 1 is b, since a in Home sorts first.
        assertEquals(1, activity.getSharedPreferences("RESUME", Context.MODE_PRIVATE).getInt("position", -1));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("video_folder", intent.getAction());
        assertEquals(3, ((ListView) activity.findViewById(R.id.folder_list)).getCount());
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        assertEquals(path(b), shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoPath());
    }

    @Test
    public void menuDeleteOnAFilteredRowRemovesThatVideo() throws Exception {
        Uri a = add("Home", "a.mp4");
        Uri b = add("Trip", "b.mp4");
        start();
        ((EditText) activity.findViewById(R.id.search_text)).setText("b");
        // The filter runs on a worker thread, so the test waits for the single match to be shown.
        waitFor(() -> rows(list).size() == 1);
        clickMenu(list, "b.mp4", R.id.delete);
        assertFalse(new File(path(b)).exists());
        assertTrue(new File(path(a)).exists());
        assertEquals("File Deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path(b)));
        // The delete from the filtered view must hit b and not whatever sits at index 0 of the
        // whole list: the filtered rows go empty while AllVideosFragment.videoList keeps one
        // video, a.
        assertEquals(0, rows(list).size());
        assertEquals(1, AllVideosFragment.videoList.size());
    }

    @Test
    public void menuRenameRenamesThatRowsFile() throws Exception {
        Uri a = add("Home", "a.mp4");
        Uri b = add("Trip", "b.mp4");
        start();
        renameThroughMenu(list, a, b);
    }

    @Test
    public void menuShareSendsTheContentUriAndNothingForAnUnknownFile() throws Exception {
        Uri a = add("Home", "a.mp4");
        Uri b = add("Trip", "b.mp4");
        start();
        shareThroughMenu(activity, list, a, b);
    }
}
