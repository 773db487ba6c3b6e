/*
 * Handles the three row menu actions for the row at position in AllVideosFragment.videoList.
 * Rename opens a dialog filled with the current name, sets the fragment's position, then calls
 * renameVideo with the typed text. Delete removes the file, asks the media scanner to rescan the
 * path, and drops the row once the file is gone. Share posts a runnable that looks up the
 * MediaStore URI and opens a chooser. fragment and position must be set before the menu is shown,
 * as onVideoMenuClick does.
 */
package unnamed;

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

class VideoPopupMenuListener implements PopupMenu.OnMenuItemClickListener {
    AllVideosFragment fragment;
    int position;

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.rename:
                // The dialog is shown before its views are looked up; setContentView has already
                // created them.
                final Dialog dialog = new Dialog(fragment.getActivity());
                dialog.setContentView(R.layout.rename_dialog);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                final EditText editText = dialog.findViewById(R.id.et_text);
                final Button cancel = dialog.findViewById(R.id.cancel);
                final Button ok = dialog.findViewById(R.id.ok);
                // Fills the box with the file name without its extension: "/m/clip.mp4" gives
                // "clip". A name with no dot is filled in whole.
                String initial = AllVideosFragment.videoList.get(position).getPath().substring(AllVideosFragment.videoList.get(position).getPath().lastIndexOf("/"), AllVideosFragment.videoList.get(position).getPath().length()).substring(1);
                editText.setText(initial.lastIndexOf(".") < 0 ? initial : initial.substring(0, initial.lastIndexOf(".")));
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // renameVideo reads the index from the fragment's field, so it is copied
                        // there first.
                        fragment.position = position;
                        fragment.renameVideo(editText.getText().toString());
                        dialog.dismiss();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Rename reports the click as not handled; delete and share break out and return
                // true.
                return false;


            case R.id.delete:
                String videoPath = AllVideosFragment.videoList.get(position).getPath();
                File videoFile = new File(videoPath);
                if (videoFile.exists()) {
                    boolean deleted = videoFile.delete();
                    if (deleted) {
                        Toast.makeText(fragment.getActivity(), "File Deleted", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(fragment.getActivity(), "File not Deleted", Toast.LENGTH_SHORT).show();

                    }
                }

                // The scan is requested whether or not a delete ran, with no completion callback.
                MediaScannerConnection.scanFile(fragment.getActivity(), new String[]{videoPath}, null, null);
                fragment.adapter.notifyDataSetChanged();
                // The row is removed once the file is gone, deleted here or missing before; a
                // failed delete keeps it.
                if (!videoFile.exists())
                    fragment.adapter.removeItem(position);

                break;


            case R.id.share:
                // The share work runs on a later pass of the main loop, after this click returns.
                new Handler().post(new ShareRunnable());

                break;

            default:
                return false;
        }
        return true;

    }


    class ShareRunnable implements Runnable {
        @Override
        public void run() {
            // When the path has no MediaStore entry, nothing is shared and no message is shown.
            String uriString = AllVideosFragment.getVideoUri(fragment.getActivity(), AllVideosFragment.videoList.get(position).getPath());
            // The video is not known to the MediaStore
            if (uriString == null) {
                return;
            }
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Title");
            // The MIME type is fixed to "video/mp4", whatever the file's real format.
            shareIntent.setType("video/mp4");
            Uri uri = Uri.parse(uriString);

            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

            try {
                // If no app can take the chooser, the exception is caught and nothing is shown.
                fragment.startActivity(Intent.createChooser(shareIntent, "Share video via:"));
            } catch (ActivityNotFoundException ex) {
            }

        }
    }


}
