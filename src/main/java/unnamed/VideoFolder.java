package unnamed;

import java.io.File;
import java.util.ArrayList;

/**
 * The videos of one directory, named after that directory.
 */
public class VideoFolder {
    public final ArrayList<VideoItem> videos = new ArrayList<>();
    private final String path;

    public VideoFolder(String path) {
        this.path = path;
    }

    public String getName() {
        return new File(path).getName();
    }
}
