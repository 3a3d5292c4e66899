/*
 * Handles a tap on a share choice. For a gallery entry it copies the fragment's image into a
 * folder named after the app under the public Pictures directory and asks the media scanner to
 * index it. For any other entry it sends the image through an explicit ACTION_SEND intent. The
 * dialog is dismissed in every case, even when there is no file.
 */
package com.quaderia.faceapps.c;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.quaderia.faceapps.b.ShareTarget;
import com.quaderia.facebomb.R;

import java.io.File;

/**
 * This class is an item click listener
 *
 */
final class ItemClickListener implements AdapterView.OnItemClickListener {

    final ShareDialogFragment fragment;

    final ShareTarget[] targets;

    ItemClickListener(final ShareDialogFragment fragment, final ShareTarget[] targets) {
        this.fragment = fragment;
        this.targets = targets;
    }

    /**
     * @see AdapterView.OnItemClickListener#onItemClick(AdapterView, View, int, long)
     */
    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position,
                            final long id) {
        final String packageName = targets[position].packageName;
        final String activityName = targets[position].activityName;
        // Gallery entries are spotted by "gallery3d" in the activity name, the same test the
        // dialog uses to label them.
        if (fragment.fileUri != null && activityName.contains("gallery3d")) {
            final File destination = new File(Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    fragment.getString(R.string.app_name));
            destination.mkdirs();
            // The millisecond count as the name gives each save its own file name.
            final File out = new File(destination, System.currentTimeMillis() + ".jpg");
            fragment.copyUriToFile(fragment.fileUri, out);
            // The scan broadcast lets the copied file appear in gallery apps.
            final Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            final Uri contentUri = Uri.fromFile(out);
            mediaScanIntent.setData(contentUri);
            fragment.getActivity().sendBroadcast(mediaScanIntent);
            Toast.makeText(fragment.getActivity(), R.string.success_gallery, Toast.LENGTH_SHORT)
                    .show();
        } else if (fragment.fileUri != null && !activityName.contains("gallery3d")) {
            final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_STREAM, fragment.fileUri);
            sharingIntent.setType("image/*");
            // Naming the class sends the image straight to the chosen activity with no system
            // chooser.
            sharingIntent.setClassName(packageName, activityName);
            fragment.startActivity(sharingIntent);
        }
        fragment.dismiss();
    }
}
