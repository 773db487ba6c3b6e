package unnamed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a list of videos into JSON for the preferences, and back for the player.
 */
public class VideoListSerializer {
    private final Gson gson = new Gson();

    public String serialize(List<VideoItem> videos) {
        return gson.toJson(videos);
    }

    public ArrayList<VideoItem> deserialize(String json) {
        return gson.fromJson(json, new TypeToken<ArrayList<VideoItem>>() {
        }.getType());
    }
}
