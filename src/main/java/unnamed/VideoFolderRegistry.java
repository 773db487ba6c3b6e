package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The device's videos by folder, as the last scan found them. folderNames.get(i) is the name of
 * folders.get(i); folders stays null until the first scan.
 */
public class VideoFolderRegistry {
    public static ArrayList<VideoFolder> folders;
    public static ArrayList<String> folderNames = new ArrayList<>();

    /**
     * Reads every video of the media store, in path order, into one folder per parent directory,
     * and replaces both lists with the result.
     */
    public static void scan(Context context) {
        ArrayList<VideoFolder> found = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        HashMap<String, VideoFolder> byDirectory = new HashMap<>();
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Video.Media.DATA);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                File file = new File(cursor.getString(0));
                VideoFolder folder = byDirectory.get(file.getParent());
                if (folder == null) {
                    folder = new VideoFolder(file.getParent());
                    byDirectory.put(file.getParent(), folder);
                    found.add(folder);
                    names.add(folder.getName());
                }
                folder.videos.add(new VideoItem(cursor.getString(1), file.getPath()));
            }
            cursor.close();
        }
        folders = found;
        folderNames = names;
    }
}
