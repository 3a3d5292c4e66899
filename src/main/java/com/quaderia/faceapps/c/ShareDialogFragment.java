package com.quaderia.faceapps.c;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.GridView;

import com.errors.report.ErrorReporter;
import com.quaderia.faceapps.b.ShareTarget;
import com.quaderia.facebomb.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Dialog listing apps that accept an image send, with "gallery3d" pickers placed first as a
 * save-to-gallery entry. The file URI travels under the key "file_uri".
 */
public final class ShareDialogFragment extends DialogFragment {

    public Uri fileUri;

    private List<ResolveInfo> targets;

    /**
     * @param uri A uri that refers to the file.
     * @return Returns a new instance of this fragment using the provided file as an argument.
     */
    public static ShareDialogFragment newInstance(final Uri uri) {

        final ShareDialogFragment fragment = new ShareDialogFragment();
        final Bundle args = new Bundle();
        // This key must match the one read in onCreate and written in onSaveInstanceState.
        args.putParcelable("file_uri", uri);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * @see DialogFragment#onCreate(Bundle)
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Always read from the arguments; it is null if newInstance got null, and then a click
        // only dismisses the dialog.
        fileUri = getArguments().getParcelable("file_uri");

        // Use sharing and picking intents to discover various applications to handle the file
        final Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.setType("image/*");
        final PackageManager pm = getActivity().getPackageManager();
        // Send handlers form the base list; matching picker activities are inserted ahead of them
        // below.
        targets = pm.queryIntentActivities(sharingIntent, 0);
        final Intent pickingIntent = new Intent();
        pickingIntent.setAction(Intent.ACTION_PICK);
        pickingIntent.setType("image/*");
        for (final ResolveInfo info : pm.queryIntentActivities(pickingIntent, 0)) {
            // Each match goes to index 0, so several matches end up ahead of all send targets in
            // reverse query order. An app that handles both intents can appear twice.
            if (info.activityInfo.name.contains("gallery3d")) {
                targets.add(0, info);
            }
        }
    }

    /**
     * @see DialogFragment#onCreateDialog(Bundle)
     */
    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        final PackageManager pm = getActivity().getPackageManager();
        // One choice per target in the same order, so a grid position indexes this array and the
        // target list alike.
        final ShareTarget[] choices = new ShareTarget[targets.size()];
        int i = 0;
        for (final ResolveInfo target : targets) {
            // decide the app package name
            final String packageName = target.activityInfo.packageName;
            final String activityName = target.activityInfo.name;
            // decide the label (text of the button)
            final CharSequence label;
            // Same "gallery3d" test as in onCreate and the click listener; matching entries get
            // the save label instead of the app's own.
            if (activityName.contains("gallery3d")) {
                label = getString(R.string.save_to_gallery);
            } else {
                label = target.loadLabel(pm);
            }
            // decide the icon
            final Drawable icon = target.loadIcon(pm);
            // assign the info to the array
            choices[i] = new ShareTarget(label.toString(), icon, packageName, activityName);
            ++i;
        }
        // the dialog will have a grid of buttons with an icon and a label
        final ChooserAdapter adapter = new ChooserAdapter(this, getActivity(), choices, choices);
        final GridView gv = (GridView) getActivity().getLayoutInflater()
                .inflate(R.layout.choose_layout, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.share);
        builder.setNegativeButton(null, null);
        builder.setPositiveButton(null, null);
        builder.setView(gv);
        // The listener gets the same array, so a clicked position maps to the entry drawn there.
        gv.setOnItemClickListener(new ItemClickListener(this, choices));
        gv.setAdapter(adapter);
        return builder.create();
    }

    /**
     * @see DialogFragment#onSaveInstanceState(Bundle)
     */
    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Uses the same key as newInstance.
        outState.putParcelable("file_uri", fileUri);
    }

    /**
     * Helper method to write the file to disk
     * @param uri The source URI
     * @param destination The destination file
     */
    final void copyUriToFile(final Uri uri, final File destination) {
        // Both start null so the finally block closes only the streams that actually opened.
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = getActivity().getContentResolver().openInputStream(uri);
            out = new FileOutputStream(destination);
            // create a byte buffer and iterate until all data is written out
            final byte[] buff = new byte[1024];
            int read;
            // Copies in 1024-byte chunks until read returns -1; a 3000-byte file takes reads of
            // 1024, 1024 and 952.
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
        } catch (final FileNotFoundException ex) {
            // Failures are logged, not rethrown; the caller gets no signal and the destination may
            // be empty or partial.
            ErrorReporter.logException(ex);
        } catch (final IOException ex) {
            ErrorReporter.logException(ex);
        } finally {
            // Each stream closes in its own try, so a failure closing the input still lets the
            // output close.
            if (in != null) {
                try {
                    in.close();
                } catch (final IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (final IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
