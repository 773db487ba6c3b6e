package com.pelvovel.mxplayerpro;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelvovel.mxplayerpro.activities.VideoListActivity;

import unnamed.AllVideosFragment;
import unnamed.BaseActivity;
import unnamed.ErrorReporter;
import unnamed.VideoFolderRegistry;

/**
 * The launcher: scans the device's videos into VideoFolderRegistry, lists the folders, and hosts
 * AllVideosFragment below them. Without the storage permission it asks for it first and starts
 * over once it is granted.
 */
public class MainActivity extends BaseActivity implements AllVideosFragment.FragmentListener {
    public static MainActivity instance;
    ListView folderList;

    /**
     * Opens the folder screen on the folder at the row's index.
     */
    class FolderClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                Intent intent = new Intent(MainActivity.this, VideoListActivity.class);
                intent.putExtra("position", position);
                startActivity(intent);
            } catch (Exception ex) {
                ErrorReporter.report(ex);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        try {
            folderList = findViewById(R.id.folder_list);
            folderList.setOnItemClickListener(new FolderClickListener());
            String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_EXTERNAL_STORAGE;
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED)
                refreshVideos();
            else
                ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
            if (savedInstanceState == null)
                getSupportFragmentManager().beginTransaction().add(R.id.all_videos, new AllVideosFragment()).commit();
        } catch (Exception ex) {
            ErrorReporter.report(ex);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starting over scans and builds both lists with the permission in place.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            recreate();
    }

    /**
     * Scans the media store again and shows the folders it found.
     */
    public void refreshVideos() {
        try {
            VideoFolderRegistry.scan(this);
            folderList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, VideoFolderRegistry.folderNames));
        } catch (Exception ex) {
            ErrorReporter.report(ex);
        }
    }

    /**
     * While the all-videos search bar is open, Back closes it through its own back arrow.
     */
    @Override
    public void onBackPressed() {
        if (findViewById(R.id.serach_view).getVisibility() == View.VISIBLE)
            findViewById(R.id.back1).performClick();
        else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this)
            instance = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }
}
