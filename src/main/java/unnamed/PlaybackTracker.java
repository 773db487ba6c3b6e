package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the videos opened, under "opened" in the "PLAYBACK" preferences.
 */
public class PlaybackTracker {
    private final SharedPreferences preferences;

    public PlaybackTracker(Context context) {
        preferences = context.getSharedPreferences("PLAYBACK", Context.MODE_PRIVATE);
    }

    public void onVideoOpened() {
        preferences.edit().putInt("opened", preferences.getInt("opened", 0) + 1).apply();
    }
}
