package unnamed;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import com.pelvovel.mxplayerpro.MainActivity;
import com.pelvovel.mxplayerpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the device: it plays the phone's part under Robolectric, the app's host here.
 * It grants the storage permission, puts every file under the folder named by -Dvideos into the
 * media store (Robolectric's FakeMediaProvider) under Movies/ and its subfolder, starts
 * MainActivity, and prints the folders and the all-videos rows that the screen shows.
 * Run: mvn -B test -Dtest=DeviceLauncher -Dvideos=FOLDER
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceLauncher {
    @Test
    public void launch() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Path root = Paths.get(System.getProperty("videos"));
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        for (Path file : files) {
            Path folder = root.relativize(file).getParent();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getFileName().toString());
            values.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/" + (folder == null ? "" : folder + "/"));
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream out = resolver.openOutputStream(uri)) {
                Files.copy(file, out);
            }
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView folders = activity.findViewById(R.id.folder_list);
        System.out.println("Folders:");
        for (int i = 0; i < folders.getCount(); i++)
            System.out.println("  " + folders.getItemAtPosition(i) + " (" + VideoFolderRegistry.folders.get(i).videos.size() + " videos)");
        System.out.println("All videos:");
        for (VideoItem video : VideoAdapter.videoList == null ? List.<VideoItem>of() : VideoAdapter.videoList)
            System.out.println("  " + video.getName() + "  " + new File(video.getPath()).getParent());
    }
}
