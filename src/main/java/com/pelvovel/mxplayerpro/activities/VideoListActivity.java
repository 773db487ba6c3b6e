/*
 * Lists the videos of one folder from the shared VideoFolderRegistry and rebuilds that list from
 * the registry in onCreate, onResume, on pull-to-refresh and after a rescan. The static videoList
 * holds the folder's list, and the row menu listener reads rows from it by index. selectedPosition
 * links item clicks and the rename dialog to renameVideoFile. A refresh click shows a spinner,
 * waits three seconds and rescans the media store on a background task, then rebuilds the rows the
 * same way a pull-to-refresh does and dismisses the dialog. Item clicks save the row index and the
 * serialized adapter list in preferences before opening the player.
 */
package com.pelvovel.mxplayerpro.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvovel.mxplayerpro.R;
import com.pelvovel.mxplayerpro.utils.PlayerActivity;

import java.io.File;
import java.util.ArrayList;

import unnamed.BaseActivity;
import unnamed.ErrorReporter;
import unnamed.PlaybackTracker;
import unnamed.VideoAdapter;
import unnamed.VideoFolderRegistry;
import unnamed.VideoItem;
import unnamed.VideoListSerializer;

/**
 * Shows the videos of one folder, picked from VideoFolderRegistry.folders by the "position" intent
 * extra, with search, pull-to-refresh and a refresh button.
 */
public class VideoListActivity extends BaseActivity implements VideoAdapter.VideoItemClickListener {
    /**
     * Static, so VideoMenuClickListener can read rows by index through the class. It is assigned
     * the registry folder's own list object in onCreate, onResume and refresh.
     */
    public static ArrayList<VideoItem> videoList;
    /**
     * Package-visible so VideoMenuClickListener can notify it and remove a row after a delete.
     */
    VideoAdapter adapter;
    RecyclerView recyclerView;

    RelativeLayout toolbarContainer;
    RelativeLayout searchView;

    ImageView backButton;
    ImageView backButtonAlt;
    ImageView closeButton;
    ImageView refreshButton;
    ImageView searchButton;
    ImageView searchConfirmButton;
    TextView titleText;
    EditText searchText;
    /**
     * Index into VideoFolderRegistry.folders, taken from the "position" extra. It is -1 when the
     * extra is absent, which makes every rebuild guard fail.
     */
    int folderPosition;
    /**
     * Set on each item click and by the row menu's rename; renameVideoFile renames the entry at
     * this index.
     */
    int selectedPosition;
    /**
     * A new dialog is created on each refresh click. LoadVideosTask dismisses it, and onDestroy
     * cancels it if it is still showing.
     */
    ProgressDialog progressDialog;
    int mode;
    private PlaybackTracker playbackTracker;

    SwipeRefreshLayout swipeRefresh;

    /**
     * Builds a new adapter from the registry's current list instead of notifying the old one, so a
     * folder list that the registry replaced is shown too. LoadVideosTask also calls this directly
     * after a rescan.
     */
    class SwipeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            try {
                if (folderPosition >= 0 && VideoFolderRegistry.folders != null) {
                    videoList = VideoFolderRegistry.folders.get(folderPosition).videos;
                    adapter = new VideoAdapter(VideoListActivity.this, videoList);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                    recyclerView.setAdapter(adapter);
                    adapter.setOnItemClickListener(VideoListActivity.this);
                    titleText.setText(VideoFolderRegistry.folders.get(folderPosition).getName());
                }
                // Runs even when the guard fails, so the pull indicator stops when there is no
                // valid folder.
                swipeRefresh.setRefreshing(false);
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
        }
    }

    /**
     * Example: path "/sdcard/Movies/clip.mkv" gives fileName "clip.mkv", and newName " trip "
     * renames it to "/sdcard/Movies/trip.mp4". The new name always gets ".mp4", whatever the old
     * extension was. A file that has the new name already is kept; that and a failed rename are
     * toasted. Exceptions are reported, not thrown.
     */
    void renameVideoFile(String newName) {
        try {
            // lastIndexOf("/") keeps the slash, and substring(1) drops it. A path with no slash
            // gives -1, and substring then throws, which the catch below reports.
            String fileName = videoList.get(selectedPosition).getPath().substring(videoList.get(selectedPosition).getPath().lastIndexOf("/"), videoList.get(selectedPosition).getPath().length()).substring(1);
            Log.i("Current file name", fileName);
            File from = new File(videoList.get(selectedPosition).getPath());
            // Built from the parent directory plus the extracted name, so it names the same file
            // as from.
            File source = new File(from.getParent(), fileName);
            // trim drops only surrounding spaces. An empty or blank name gives the file name
            // ".mp4".
            File to = new File(from.getParent(), newName.trim() + ".mp4");
            // The || short-circuits, so renameTo is not tried when the target exists. Both that
            // case and a rename that returns false give the same toast.
            if (to.exists() || !source.renameTo(to))
                Toast.makeText(this, "File not Renamed", Toast.LENGTH_SHORT).show();
            Log.i("Directory is", from.getParent());
            Log.i("Default path is", videoList.get(selectedPosition).getPath());
            Log.i("From path is", source.toString());
            Log.i("To path is", to.toString());
        } catch (Exception ex) {
            ErrorReporter.report(ex);
        }
    }

    /**
     * Shows a cancelable spinner, then starts LoadVideosTask after 3000 ms. The task's completion
     * dismisses the dialog through the progressDialog field.
     */
    class RefreshClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                progressDialog = new ProgressDialog(VideoListActivity.this);
                progressDialog.setMessage("Refreshing...");
                progressDialog.setIndeterminate(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(true);
                progressDialog.show();
                // Handler() binds to the looper of the calling thread, here the UI thread, so the
                // task is started from the UI thread as AsyncTask requires.
                new Handler().postDelayed(new RefreshDelayRunnable(), 3000);
            } catch (Exception ex) {
                ErrorReporter.report(ex);
            }
        }

        class RefreshDelayRunnable implements Runnable {
            @Override
            public void run() {
                try {
                    // A new task is built on each run, because an AsyncTask instance can execute
                    // only once.
                    new LoadVideosTask().execute();
                } catch (Exception exception) {
                    Toast.makeText(getApplicationContext(), exception.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                onBackPressed();
            } catch (Exception ex) {
                ErrorReporter.report(ex);
            }
        }
    }

    @SuppressLint("WrongConstant")
    class SearchOpenListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // The toolbar and the search bar take turns being visible. onBackPressed checks
                // searchView to decide whether back only closes the search bar.
                toolbarContainer.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorReporter.report(ex);
            }
        }
    }

    @SuppressLint("WrongConstant")
    class SearchCloseListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                searchView.setVisibility(View.GONE);
                toolbarContainer.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorReporter.report(ex);
            }
        }
    }

    class ClearSearchListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // Setting the text fires SearchTextWatcher, which passes the empty text to the
                // adapter filter.
                searchText.setText("");
            } catch (Exception ex) {
                ErrorReporter.report(ex);
            }
        }
    }

    // Looks up the MediaStore content URI of a video by its file path; null if none matches.
    public static String getVideoUri(Context context, String filePath) {
        ContentResolver cr = context.getContentResolver();

        Log.d("first log", "Loading file " + filePath);

        // Queries only the "external" volume, so a path known only to another volume gives null.
        Uri videosUri = MediaStore.Video.Media.getContentUri("external");

        Log.d("second log", "videosUri = " + videosUri.toString());

        String[] projection = {MediaStore.Video.Media._ID};

        // "?" is replaced by the file path passed as selection argument
        String selection = MediaStore.Video.Media.DATA + " = ?";

        // The path is passed as a bind argument and compared whole, so quotes, % and _ in file
        // names need no escaping.
        Cursor cursor = cr.query(videosUri,
                projection, selection, new String[]{filePath}, null);
        // ContentResolver.query can return null, and that is treated as no match.
        if (cursor == null) {
            return null;
        }

        // Stays -1 when moveToFirst finds no row. If several rows share the path, only the first
        // is used.
        long videoId = -1;
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(projection[0]);
            videoId = cursor.getLong(columnIndex);
        }

        Log.d("third log", "Video ID is " + videoId);
        cursor.close();

        if (videoId != -1) {
            // Example: an ID of 42 appends "/42" to the videos URI string.
            return videosUri.toString() + "/" + videoId;
        }

        return null;
    }

    @Override
    public void onDestroy() {
        // Cancels a showing dialog so it does not outlive the window when the activity is
        // destroyed during a refresh.
        super.onDestroy();
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.cancel();
        } catch (Exception exception) {
            ErrorReporter.report(exception);
        }
    }

    @Override
    public void onVideoItemClick(View itemView, VideoItem item, int position) {
        try {
            // The clicked position and the serialized adapter list are saved together, so the
            // index refers to the list stored beside it.
            SharedPreferences.Editor editor = getSharedPreferences("RESUME", MODE_PRIVATE).edit();
            editor.putInt("position", position);
            editor.apply();
            // Store current video list
            SharedPreferences preferences = getSharedPreferences("VIDEOLIST", MODE_PRIVATE);
            String videoListStr = new VideoListSerializer().serialize(VideoAdapter.videoList);
            SharedPreferences.Editor prefsEditor = preferences.edit();
            // remove(...).commit() writes the removal at once. putString and a second commit then
            // store the new value, both synchronously on the UI thread, unlike apply() above.
            prefsEditor.remove("Key").commit();
            prefsEditor.putString("Key", videoListStr);
            prefsEditor.commit();
            Log.v("VIDEOLIST::", "PUTVIDEoList: " + VideoAdapter.videoList);
            selectedPosition = position;
            Intent intent = new Intent(this, PlayerActivity.class);
            intent.setAction("video_folder");
            // The row index travels as the "position" extra and is also saved in the RESUME
            // preferences.
            intent.putExtra("position", selectedPosition);
            startActivity(intent);
            // Checked because the tracker stays null if onCreate threw before assigning it.
            if (playbackTracker != null)
                this.playbackTracker.onVideoOpened();
        } catch (Exception ex) {
            ErrorReporter.report(ex);
        }
    }

    /**
     * Opens the row menu on the row's menu button; position indexes videoList.
     */
    @Override
    public void onVideoMenuClick(View menuButton, int position) {
        try {
            PopupMenu popupMenu = new PopupMenu(this, menuButton);
            popupMenu.inflate(R.menu.video_menu);
            VideoMenuClickListener menuListener = new VideoMenuClickListener();
            // The activity and row index are set as fields, not through a constructor, so both
            // must be set before show().
            menuListener.activity = this;
            menuListener.position = position;
            popupMenu.setOnMenuItemClickListener(menuListener);
            popupMenu.show();
        } catch (Exception ex) {
            ErrorReporter.report(ex);
        }
    }

    /**
     * loadVideos scans the media store again; on completion the rows are rebuilt as a pull to
     * refresh does, and the refresh dialog is dismissed.
     */
    class LoadVideosTask extends AsyncTask<Void, Void, ArrayList<VideoItem>> {
        private LoadVideosTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected ArrayList<VideoItem> loadVideos(final Void... params) {
            try {
                // Runs on the worker thread. A failure is reported, and the task still finishes,
                // so the dialog is dismissed either way.
                VideoFolderRegistry.scan(getApplicationContext());
            } catch (Exception ex) {
                ErrorReporter.report(ex);
            }
            // onVideosLoaded ignores this result and re-reads the registry instead.
            return null;
        }

        // Loading done
        protected void onVideosLoaded(final ArrayList<VideoItem> videos) {
            super.onPostExecute(videos);
            new SwipeRefreshListener().onRefresh();
            // The refresh click sets progressDialog before it posts the task, and that click is
            // the only path shown that runs this task.
            progressDialog.dismiss();
        }

        @Override
        protected void onPostExecute(ArrayList<VideoItem> videoItems) {
            onVideosLoaded(videoItems);
        }

        @Override
        protected ArrayList<VideoItem> doInBackground(Void... voids) {
            return loadVideos(voids);
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onBackPressed() {
        try {
            mode = 2;
            // While the search bar is open, back only closes it and returns before the activity
            // finishes.
            if (searchView.getVisibility() == View.VISIBLE) {
                searchView.setVisibility(View.GONE);
                toolbarContainer.setVisibility(View.VISIBLE);
                return;
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex);
        }
        // Also reached when the try block threw, so a failing search view does not stop the
        // activity from closing.
        super.onBackPressed();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_list;
    }

    class SearchTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                if (adapter != null) {
                    // Filters on each keystroke. adapter is null when the folder index was
                    // invalid.
                    adapter.getFilter().filter(s);
                }
            } catch (Exception ex) {
                ErrorReporter.report(ex);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            this.playbackTracker = new PlaybackTracker(getApplicationContext());
            recyclerView = findViewById(R.id.rvList);
            titleText = findViewById(R.id.title);

            backButton = findViewById(R.id.back);
            backButtonAlt = findViewById(R.id.back1);
            refreshButton = findViewById(R.id.refresh);
            searchButton = findViewById(R.id.search);
            closeButton = findViewById(R.id.close);
            searchConfirmButton = findViewById(R.id.search_it);
            searchText = findViewById(R.id.search_text);

            searchView = findViewById(R.id.serach_view);
            toolbarContainer = findViewById(R.id.container_toolbar);
            swipeRefresh = findViewById(R.id.swipeToRefresh);
            swipeRefresh.setColorSchemeResources(R.color.colorAccent);
            folderPosition = getIntent().getIntExtra("position", -1);
            // When the extra is missing or the registry is empty, adapter stays null, and onResume
            // and the search watcher check for that.
            if (folderPosition >= 0 && VideoFolderRegistry.folders != null) {
                videoList = VideoFolderRegistry.folders.get(folderPosition).videos;
                adapter = new VideoAdapter(this, videoList);
                recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(this);
                titleText.setText(VideoFolderRegistry.folders.get(folderPosition).getName());
            }
            backButton.setOnClickListener(new BackClickListener());
            // closeButton only clears the search text; backButtonAlt is the button that closes the
            // search bar.
            closeButton.setOnClickListener(new ClearSearchListener());
            searchButton.setOnClickListener(new SearchOpenListener());
            backButtonAlt.setOnClickListener(new SearchCloseListener());
            searchText.addTextChangedListener(new SearchTextWatcher());
            refreshButton.setOnClickListener(new RefreshClickListener());
            swipeRefresh.setOnRefreshListener(new SwipeRefreshListener());
        } catch (Exception ex) {
            ErrorReporter.report(ex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Skipped when onCreate built no adapter, so a folder that was unavailable at start
            // stays empty on resume.
            if (adapter != null) {
                if (folderPosition >= 0 && VideoFolderRegistry.folders != null) {
                    videoList = VideoFolderRegistry.folders.get(folderPosition).videos;
                    adapter = new VideoAdapter(VideoListActivity.this, videoList);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                    recyclerView.setAdapter(adapter);
                    adapter.setOnItemClickListener(VideoListActivity.this);
                    titleText.setText(VideoFolderRegistry.folders.get(folderPosition).getName());
                }
                // When the guard fails, this notifies the existing adapter, so changes to its list
                // still show.
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }
}
