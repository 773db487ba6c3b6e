/*
 * Reads the saved list back through VideoListSerializer, picks one index from it, and hands that
 * video's path to a VideoView with playback controls. Any failure on the way, from parsing to a
 * bad index, is caught and only logged.
 */
package com.pelvovel.mxplayerpro.utils;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.pelvovel.mxplayerpro.R;

import java.util.ArrayList;

import unnamed.BaseActivity;
import unnamed.ErrorReporter;
import unnamed.VideoItem;
import unnamed.VideoListSerializer;

/**
 * Plays the video at the "position" extra of the list that the last row click saved as JSON in
 * "VIDEOLIST" under "Key".
 */
public class PlayerActivity extends BaseActivity {
    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // With nothing saved the list is "[]" and empty, so the get below throws and playback
            // never starts.
            ArrayList<VideoItem> videos = new VideoListSerializer().deserialize(getSharedPreferences("VIDEOLIST", MODE_PRIVATE).getString("Key", "[]"));
            // The intent's "position" wins; without it the "position" kept in the "RESUME"
            // preferences is used, and 0 if that is missing too.
            int position = getIntent().getIntExtra("position", getSharedPreferences("RESUME", MODE_PRIVATE).getInt("position", 0));
            videoView = findViewById(R.id.video_view);
            videoView.setMediaController(new MediaController(this));
            videoView.setVideoPath(videos.get(position).getPath());
            videoView.start();
        } catch (Exception ex) {
            ErrorReporter.report(ex);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_player;
    }
}
