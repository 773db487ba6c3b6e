/*
 * Handles the row popup menu of VideoListActivity. Delete removes the file, asks the media scanner
 * to update its index and drops the row. Rename shows a dialog prefilled with the name minus its
 * extension and passes the typed text to renameVideoFile. Share looks up the video's MediaStore
 * URI and opens a chooser. onVideoMenuClick sets the activity and row index as fields before the
 * menu shows, and each action reads its row from the static VideoListActivity.videoList at that
 * index.
 */
package com.pelvovel.mxplayerpro.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.pelvovel.mxplayerpro.R;

import java.io.File;

class VideoMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    int position;
    VideoListActivity activity;

    /**
     * Posted rather than run inline, so the lookup and the chooser start after the menu callback
     * returns. A path that MediaStore does not know shares nothing and shows no message.
     */
    class ShareVideoRunnable implements Runnable {
        @Override
        public void run() {
            String uriString = VideoListActivity.getVideoUri(activity, VideoListActivity.videoList.get(position).getPath());
            if (uriString == null) {
                return;
            }
            Intent intent = new Intent("android.intent.action.SEND");
            intent.putExtra("android.intent.extra.SUBJECT", "Title");
            // The type is always video/mp4, whatever the file's extension.
            intent.setType("video/mp4");
            intent.putExtra("android.intent.extra.STREAM", Uri.parse(uriString));
            try {
                // If no app can take the share, the exception is swallowed and nothing is shown.
                activity.startActivity(Intent.createChooser(intent, "Share video via:"));
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete:
                String path = VideoListActivity.videoList.get(position).getPath();
                File file = new File(path);
                boolean deleted = false;
                // A path that no longer exists gives no toast but still goes on to the scan and
                // the row removal.
                if (file.exists()) {
                    deleted = file.delete();
                    if (deleted)
                        Toast.makeText(activity, "File Deleted", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(activity, "File not Deleted", Toast.LENGTH_SHORT).show();
                }
                // Scans even when the file was already gone, so the media index can drop its entry
                // for that path.
                MediaScannerConnection.scanFile(activity, new String[]{path}, null, null);
                activity.adapter.notifyDataSetChanged();
                // Removes the row at the same index used to find the file, once the file is gone.
                if (!file.exists())
                    activity.adapter.removeItem(position);
                // Returning true marks the click as handled.
                return true;
            case R.id.rename:
                final Dialog dialog = new Dialog(activity);
                dialog.setContentView(R.layout.rename_dialog);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();

                final EditText editText = dialog.findViewById(R.id.et_text);
                Button cancel = dialog.findViewById(R.id.cancel);
                Button ok = dialog.findViewById(R.id.ok);
                // Example: "/sdcard/Movies/clip.mkv" leads to "clip" being prefilled. A name with
                // no dot is prefilled whole.
                String fileName = VideoListActivity.videoList.get(position).getPath().substring(VideoListActivity.videoList.get(position).getPath().lastIndexOf("/"), VideoListActivity.videoList.get(position).getPath().length());
                String fullName = fileName.substring(1);
                // Example: "archive.tar.mp4" is prefilled as "archive.tar", since only the last
                // dot is cut.
                editText.setText(fullName.lastIndexOf(".") < 0 ? fullName : fullName.substring(0, fullName.lastIndexOf(".")));
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // renameVideoFile renames the entry at selectedPosition, so it is pointed
                        // at this menu's row first.
                        activity.selectedPosition = position;
                        activity.renameVideoFile(editText.getText().toString());
                        dialog.dismiss();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                return false;
            case R.id.share:
                new Handler().post(new ShareVideoRunnable());
                return true;
        }
        return false;
    }
}
