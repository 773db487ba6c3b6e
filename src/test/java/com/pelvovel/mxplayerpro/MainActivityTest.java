/*
 * Robolectric tests of the launcher: the folder list a scan builds, the empty-device state, and
 * the permission request that ends in a restart once granted. Videos go into the media store
 * through TestVideos.add before the activity starts, since onCreate runs the scan.
 */
package com.pelvovel.mxplayerpro;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.TestVideos.add;
import static unnamed.TestVideos.idle;
import static unnamed.TestVideos.rows;
import static unnamed.TestVideos.startMain;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startListsOneFolderPerDirectoryAndAllVideos() throws Exception {
        add("Trip", "b.mp4");
        add("Home", "c.mp4");
        add("Trip", "a.mp4");
        MainActivity activity = startMain();
        ListView folders = activity.findViewById(R.id.folder_list);
        // Two folders, not three, because both Trip videos share one parent directory; Home comes
        // first because the scan orders by path and Movies/Home sorts before Movies/Trip.
        assertEquals(2, folders.getAdapter().getCount());
        assertEquals("Home", folders.getAdapter().getItem(0));
        assertEquals("Trip", folders.getAdapter().getItem(1));
        List<String> rows = rows(activity.findViewById(R.id.rvList));
        // Only the first row is pinned, the Home video; the rest are sorted before comparing, so
        // their order is not tested.
        assertEquals("c.mp4", rows.get(0));
        rows.sort(null);
        assertEquals(Arrays.asList("a.mp4", "b.mp4", "c.mp4"), rows);
    }

    @Test
    public void emptyDeviceShowsNoVideos() {
        MainActivity activity = startMain();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_videos).getVisibility());
    }

    @Test
    public void asksForThePermissionAndListsOnceGranted() throws Exception {
        add("Trip", "a.mp4");
        // Built without startMain, so the permission is not granted and onCreate requests it
        // instead of scanning.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // onCreate picks this permission only from API level 33 on, so the test expects to run at
        // that level or above.
        String permission = Manifest.permission.READ_MEDIA_VIDEO;
        assertEquals(permission, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        activity.onRequestPermissionsResult(1, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        // recreate() replaces the activity, so the new instance is read from MainActivity.instance
        // and not from the old reference.
        assertEquals(Arrays.asList("a.mp4"), rows(MainActivity.instance.findViewById(R.id.rvList)));
    }
}
