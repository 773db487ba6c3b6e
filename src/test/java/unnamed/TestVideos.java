package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.pelvovel.mxplayerpro.MainActivity;
import com.pelvovel.mxplayerpro.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: videos put in through the media store, the app started as the launcher does, and
 * the rows a list shows.
 */
public final class TestVideos {
    /**
     * Inserts a one-byte video into Movies/folder/ of the media store; returns its content URI.
     */
    public static Uri add(String folder, String name) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/" + folder + "/");
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            out.write(1);
        }
        return uri;
    }

    public static String path(Uri uri) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    public static MainActivity startMain() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Runs the main looper's due work and a few frames, so that lists lay out their rows.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Idles the main looper until the condition holds, while other threads (filters, tasks) work.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Opens the row menu of the row showing this name and clicks the item with this id.
     */
    public static void clickMenu(RecyclerView list, String row, int item) {
        list.getChildAt(rows(list).indexOf(row)).findViewById(R.id.video_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        idle();
    }

    /**
     * Does what a pull on the list does: the spinner starts and the layout's listener is called.
     */
    public static void pull(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        idle();
    }

    /**
     * Opens the search bar, filters by the query down to b's row, clears the query, and closes the
     * bar with its back arrow and then with the Back key, which leaves the screen open.
     */
    public static void searchThroughBar(Activity activity, RecyclerView list, String query) throws InterruptedException {
        View searchBar = activity.findViewById(R.id.serach_view);
        View toolbar = activity.findViewById(R.id.container_toolbar);
        activity.findViewById(R.id.search).performClick();
        assertEquals(View.VISIBLE, searchBar.getVisibility());
        assertEquals(View.GONE, toolbar.getVisibility());
        EditText text = activity.findViewById(R.id.search_text);
        text.setText(query);
        waitFor(() -> rows(list).equals(Arrays.asList("b.mp4")));
        activity.findViewById(R.id.close).performClick();
        assertEquals("", text.getText().toString());
        waitFor(() -> rows(list).size() == 2);
        activity.findViewById(R.id.back1).performClick();
        assertEquals(View.GONE, searchBar.getVisibility());
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        activity.findViewById(R.id.search).performClick();
        activity.onBackPressed();
        assertEquals(View.GONE, searchBar.getVisibility());
        assertFalse(activity.isFinishing());
    }

    /**
     * Clicks the row of a, then renames b through its row menu to " trip ": b's file, and only
     * b's, becomes trip.mp4. A video whose file name has no dot is prefilled whole, and renaming
     * it to trip keeps both files.
     */
    public static void renameThroughMenu(RecyclerView list, Uri a, Uri b) throws Exception {
        File file = new File(path(b));
        list.getChildAt(rows(list).indexOf("a.mp4")).performClick();
        clickMenu(list, "b.mp4", R.id.rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText text = dialog.findViewById(R.id.et_text);
        assertEquals(file.getName().replace(".mp4", ""), text.getText().toString());
        text.setText(" trip ");
        dialog.findViewById(R.id.ok).performClick();
        assertTrue(new File(file.getParent(), "trip.mp4").exists());
        assertFalse(file.exists());
        assertTrue(new File(path(a)).exists());
        File clip = new File(file.getParent(), "clip");
        assertTrue(clip.createNewFile());
        VideoAdapter.videoList.add(new VideoItem("clip", clip.getPath()));
        list.getAdapter().notifyDataSetChanged();
        idle();
        clickMenu(list, "clip", R.id.rename);
        dialog = ShadowDialog.getLatestDialog();
        text = dialog.findViewById(R.id.et_text);
        assertEquals("clip", text.getText().toString());
        text.setText("trip");
        dialog.findViewById(R.id.ok).performClick();
        assertTrue(clip.exists());
        assertEquals("File not Renamed", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Shares a through its row menu, then b once the media store no longer knows it.
     */
    public static void shareThroughMenu(Activity activity, RecyclerView list, Uri a, Uri b) {
        clickMenu(list, "a.mp4", R.id.share);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        assertEquals(a, send.getParcelableExtra(Intent.EXTRA_STREAM));
        activity.getContentResolver().delete(b, null, null);
        clickMenu(list, "b.mp4", R.id.share);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    public static List<String> rows(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.video_name)).getText().toString());
        return names;
    }
}
