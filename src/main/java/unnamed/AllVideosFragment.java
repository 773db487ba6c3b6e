/*
 * Shows every video from all scanned folders as one list, with search, refresh and a per-row menu.
 * The rows are built by copying each VideoFolderRegistry folder's videos into the static videoList
 * and binding a VideoAdapter over it; onCreateView, onResume and RefreshListener each rebuild it
 * the same way. The refresh button shows a dialog, waits 3000 ms, rescans the registry on a worker
 * thread in LoadVideosTask, then rebuilds through RefreshListener. Tapping a row saves its
 * position and the serialized adapter list to preferences and starts PlayerActivity.
 * VideoPopupMenuListener reads videoList by row position and calls renameVideo after setting
 * position.
 */
package unnamed;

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
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelvovel.mxplayerpro.MainActivity;
import com.pelvovel.mxplayerpro.R;
import com.pelvovel.mxplayerpro.utils.PlayerActivity;

import java.io.File;
import java.util.ArrayList;

public class AllVideosFragment extends Fragment implements VideoAdapter.VideoItemClickListener {
    /**
     * Static so that VideoPopupMenuListener and its share runnable can index it by row position;
     * onCreateView replaces it with a new list, while onResume and refreshes clear and refill it
     * in place.
     */
    public static ArrayList<VideoItem> videoList;
    /**
     * Set by onVideoItemClick and by the row menu's rename; renameVideo acts on this index.
     */
    int position;
    ImageView backButton;
    ImageView closeButton;
    RelativeLayout toolbarContainer;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Created by RefreshClickListener and dismissed by LoadVideosTask; onDestroy cancels it if it
     * is still showing.
     */
    ProgressDialog progressDialog;
    RecyclerView recyclerView;
    ImageView refreshButton;
    ImageView searchButton;
    ImageView searchItButton;
    EditText searchText;
    RelativeLayout searchView;
    Intent playIntent;
    VideoAdapter adapter;
    /**
     * Read from the "param1" argument in onCreate; stays null when the fragment has no arguments.
     */
    private String firstArgument;
    private String secondArgument;
    /**
     * Set in onAttach from the host and cleared in onDetach.
     */
    private FragmentListener listener;
    /**
     * Shown when a rebuild leaves videoList empty and hidden otherwise.
     */
    private RelativeLayout noVideosView;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public AllVideosFragment() {
    }


    /**
     * Keeps the folder and always appends ".mp4" to the trimmed name. For example, "/m/clip.avi"
     * renamed to " trip " becomes "/m/trip.mp4". A file that has the new name already is kept;
     * that and a failed rename are toasted. The list entry and the adapter are not updated here.
     */
    final void renameVideo(String name) {


        // Keeps only the text after the last "/": "/m/clip.avi" gives "/clip.avi", and
        // substring(1) gives "clip.avi".
        String original_name = videoList.get(position).getPath().substring(videoList.get(position).getPath().lastIndexOf("/"), videoList.get(position).getPath().length()).substring(1);
        Log.i("Current file name", original_name);
        File original_file = new File(videoList.get(position).getPath());
        File original = new File(original_file.getParent(), original_name);
        File renamed = new File(original_file.getParent(), name.trim() + ".mp4");
        // Because of the short-circuit, renameTo is only tried when no file has the target name
        // yet.
        if (renamed.exists() || !original.renameTo(renamed))
            Toast.makeText(getActivity(), "File not Renamed", Toast.LENGTH_SHORT).show();
        Log.i("Directory is", original_file.getParent());
        Log.i("Default path is", videoList.get(position).getPath());
        Log.i("From path is", original.toString());
        Log.i("To path is", renamed.toString());
    }

    /**
     * Finds the MediaStore row whose DATA column equals videoPath and returns the external video
     * content URI with "/" and the row id appended, for example id 42 gives that URI plus "/42".
     * It returns null when no row matches.
     */
    public static String getVideoUri(Context context, String videoPath) {

        ContentResolver contentResolver = context.getContentResolver();

        Log.d("first log", "Loading file " + videoPath);

        // Content URI of the videos on external storage
        Uri videosUri = MediaStore.Video.Media.getContentUri("external");

        Log.d("second log", "videosUri = " + videosUri.toString());

        String[] projection = {MediaStore.Video.VideoColumns._ID};

        // Look up the MediaStore id of the video with this path
        Cursor cursor = contentResolver.query(videosUri, projection, MediaStore.Video.VideoColumns.DATA + " = ?", new String[]{videoPath}, null);
        // -1 marks that no row was found.
        long videoId = -1;
        // When several rows share the path, only the first one is used.
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(projection[0]);
            videoId = cursor.getLong(columnIndex);
        }

        Log.d("third log", "Video ID is " + videoId);

        // The cursor is closed before either return.
        cursor.close();

        // Return null if we didn't get a match
        if (videoId == -1)
            return null;

        return videosUri.toString() + "/" + videoId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was made with the plain constructor.
        if (getArguments() != null) {
            firstArgument = getArguments().getString("param1");
            secondArgument = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_all_videos, container, false);
        noVideosView = rootView.findViewById(R.id.no_videos);
        videoList = new ArrayList<>();
        recyclerView = rootView.findViewById(R.id.rvList);
        backButton = rootView.findViewById(R.id.back1);
        refreshButton = rootView.findViewById(R.id.refresh);
        searchButton = rootView.findViewById(R.id.search);
        closeButton = rootView.findViewById(R.id.close);
        searchItButton = rootView.findViewById(R.id.search_it);
        searchText = rootView.findViewById(R.id.search_text);
        searchView = rootView.findViewById(R.id.serach_view);
        toolbarContainer = rootView.findViewById(R.id.container_toolbar);
        swipeRefresh = rootView.findViewById(R.id.swipeToRefresh);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);

        videoList.clear();
        // A list size is never negative, so whether the list is filled depends on the folders null
        // check that follows.
        if (VideoFolderRegistry.folderNames.size() >= 0) {


            if (VideoFolderRegistry.folders != null) {
                try {


                    // The loop is bounded by folderNames but indexes folders. An exception is
                    // passed to ErrorReporter, and the videos added before it stay in the list.
                    // The adapter is rebuilt on each pass and the last one stays bound. With no
                    // folders, adapter stays null, so onResume skips its rebuild and search does
                    // nothing.
                    for (int i = 0; i < VideoFolderRegistry.folderNames.size(); i++) {
                        videoList.addAll(VideoFolderRegistry.folders.get(i).videos);
                        adapter = new VideoAdapter(getActivity(), videoList);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
                        recyclerView.setAdapter(adapter);
                        adapter.setOnItemClickListener(this);
                    }
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
            }


        }


        if (videoList.size() != 0) {
            noVideosView.setVisibility(View.GONE);
        } else {
            noVideosView.setVisibility(View.VISIBLE);
        }
        // Close clears the query, search opens the search bar, back hides it again, and both
        // refresh paths rebuild the rows.
        closeButton.setOnClickListener(new ClearSearchClickListener());
        searchButton.setOnClickListener(new OpenSearchClickListener());
        backButton.setOnClickListener(new CloseSearchClickListener());
        searchText.addTextChangedListener(new SearchTextWatcher());
        refreshButton.setOnClickListener(new RefreshClickListener());
        swipeRefresh.setOnRefreshListener(new RefreshListener());

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }

    }

    /**
     * The position is the row index in the adapter, stored under "position" in the "RESUME"
     * preferences. The adapter's static list is serialized under "Key" in "VIDEOLIST".
     * PlayerActivity is then started with action "video_folder" and the same position.
     */
    @Override
    public void onVideoItemClick(View view, VideoItem video, int position) {
        SharedPreferences pref = getActivity().getSharedPreferences("RESUME", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Storing video position.
        editor.putInt("position", position);
        editor.apply();

        SharedPreferences preferences = getActivity().getSharedPreferences("VIDEOLIST", Context.MODE_PRIVATE);
        String videoListStr = new VideoListSerializer().serialize(VideoAdapter.videoList);
        SharedPreferences.Editor prefsEditor = preferences.edit();
        // Removes the old value and commits it, then writes the new string and commits again,
        // giving two synchronous writes.
        prefsEditor.remove("Key").commit();
        prefsEditor.putString("Key", videoListStr);
        prefsEditor.commit();
        Log.v("VIDEOLIST::", "PUTVIDEoList: " + VideoAdapter.videoList);
        this.position = position;
        playIntent = new Intent(getActivity(), PlayerActivity.class);
        playIntent.setAction("video_folder");
        playIntent.putExtra("position", this.position);
        startActivity(playIntent);
        // Asks the static MainActivity instance, if there is one, to refresh its videos after the
        // player starts.
        if (MainActivity.instance != null) {
            MainActivity.instance.refreshVideos();
        }

    }

    /**
     * Opens the row menu on the row's menu button; position indexes videoList.
     */
    @Override
    public void onVideoMenuClick(View menuButton, int position) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), menuButton);
        popupMenu.inflate(R.menu.video_menu);
        // The listener receives this fragment and the row index, which rename, delete and share
        // all use to index videoList.
        VideoPopupMenuListener menuListener = new VideoPopupMenuListener();
        menuListener.fragment = this;
        menuListener.position = position;
        popupMenu.setOnMenuItemClickListener(menuListener);
        popupMenu.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null adapter means the first view found no folders, so nothing is rebuilt on resume.
        if (adapter != null) {
            videoList.clear();

            try {
                if (VideoFolderRegistry.folderNames.size() >= 0) {
                    if (VideoFolderRegistry.folders != null) {
                        for (int i = 0; i < VideoFolderRegistry.folderNames.size(); i++) {
                            videoList.addAll(VideoFolderRegistry.folders.get(i).videos);
                            adapter = new VideoAdapter(getActivity(), videoList);
                            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
                            recyclerView.setAdapter(adapter);
                            adapter.setOnItemClickListener(this);
                        }

                    }
                }
            } catch (Exception e) {
                ErrorReporter.report(e);
            }


            if (videoList.size() != 0) {
                noVideosView.setVisibility(View.GONE);
            } else {
                noVideosView.setVisibility(View.VISIBLE);

            }
            // Notifies the last adapter built in the loop.
            adapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement FragmentListener, or attaching throws a
        // RuntimeException.
        if (context instanceof FragmentListener) {
            listener = (FragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Has no methods; it is used only for the type check in onAttach.
     */
    public interface FragmentListener {
    }

    /**
     * Scans the media store again. onPostExecute rebuilds the rows as a pull to refresh does and
     * closes the dialog opened by RefreshClickListener, which must be set first.
     */
    private class LoadVideosTask extends AsyncTask<Void, Void, ArrayList<VideoItem>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ArrayList<VideoItem> videos) {
            // Runs on the main thread after the rescan and rebuilds the rows from the refreshed
            // registry.
            new RefreshListener().onRefresh();
            if (videoList.size() != 0) {
                noVideosView.setVisibility(View.GONE);
            } else {
                noVideosView.setVisibility(View.VISIBLE);

            }
            super.onPostExecute(videos);
            // progressDialog must have been created by RefreshClickListener before this task runs.
            progressDialog.dismiss();
        }

        @Override
        protected ArrayList<VideoItem> doInBackground(Void... params) {
            try {
                VideoFolderRegistry.scan(getActivity());
            } catch (Exception e) {
                ErrorReporter.report(e);
            }
            return null;
        }
    }

    /**
     * Each text change passes the whole query to the adapter's filter; without an adapter it does
     * nothing.
     */
    class SearchTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (adapter != null) {
                adapter.getFilter().filter(charSequence);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Swaps the search bar back for the toolbar without clearing the text, so the last filter
     * stays applied.
     */
    class CloseSearchClickListener implements View.OnClickListener {
        @SuppressLint("WrongConstant")
        @Override
        public void onClick(View v) {
            searchView.setVisibility(View.GONE);
            toolbarContainer.setVisibility(View.VISIBLE);
        }
    }

    class OpenSearchClickListener implements View.OnClickListener {
        @SuppressLint("WrongConstant")
        @Override
        public void onClick(View v) {
            toolbarContainer.setVisibility(View.GONE);
            searchView.setVisibility(View.VISIBLE);
        }
    }

    class ClearSearchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Setting empty text fires onTextChanged, which filters with an empty query.
            searchText.setText("");
        }
    }

    class RefreshClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Each tap creates a new dialog and replaces the field.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Refreshing...");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Cancelling the dialog does not stop the pending load.
            progressDialog.setCancelable(true);
            progressDialog.show();

            // The Handler is made on the main thread, so the task is started there 3000 ms later,
            // as AsyncTask.execute requires.
            new Handler().postDelayed(new DelayedLoadRunnable(), 3000);
        }

        class DelayedLoadRunnable implements Runnable {
            @Override
            public void run() {
                try {
                    new LoadVideosTask().execute();
                } catch (Exception e) {
                    // A failure to start the task is shown as a toast with the exception text.
                    Toast.makeText(getActivity().getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            // Rebuilds the rows from the registry as it stands, without rescanning. Both a swipe
            // and LoadVideosTask call this.
            videoList.clear();

            try {
                if (VideoFolderRegistry.folderNames.size() >= 0) {
                    if (VideoFolderRegistry.folders != null) {
                        for (int i = 0; i < VideoFolderRegistry.folderNames.size(); i++) {
                            videoList.addAll(VideoFolderRegistry.folders.get(i).videos);
                            adapter = new VideoAdapter(getActivity(), videoList);
                            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
                            recyclerView.setAdapter(adapter);
                            adapter.setOnItemClickListener(AllVideosFragment.this);
                        }
                    }
                }

            } catch (Exception e) {
                ErrorReporter.report(e);
            }
            if (videoList.size() != 0) {
                noVideosView.setVisibility(View.GONE);
            } else {
                noVideosView.setVisibility(View.VISIBLE);
            }
            // Stops the swipe spinner; this also runs when called from LoadVideosTask, where no
            // swipe was started.
            swipeRefresh.setRefreshing(false);
        }
    }
}
