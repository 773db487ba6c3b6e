package unnamed;

/**
 * One video file: the name its row shows and its path on disk.
 */
public class VideoItem {
    private final String name;
    private final String path;

    public VideoItem(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
