/*
 * Builds the sorted list of targets the share screen offers for a JPEG image off the UI thread,
 * and hands it to ShareManager when done. It starts from every activity that accepts an image
 * send, drops this app and Facebook-related entries, ranks Twitter and Instagram entries ahead of
 * the rest, and renders each icon at a fixed size. It then adds fixed Facebook and Save to library
 * entries. Until onPostExecute runs, the owner's targets field is not set by this task.
 */
package com.quaderia.faceapps.sharing;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.TypedValue;

import com.quaderia.facebomb.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

final class LoadShareTargetsTask extends AsyncTask {

    private final ShareManager owner;

    LoadShareTargetsTask(final ShareManager owner) {
        this.owner = owner;
    }

    @Override
    protected final Object doInBackground(final Object ... params) {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        // ShareManager.appContext must already be set; ShareManager.getInstance sets it before it
        // creates the instance that starts this task.
        final PackageManager pm = ShareManager.appContext.getPackageManager();
        final List<ResolveInfo> activities = pm.queryIntentActivities(shareIntent, 0);
        final ArrayList<ShareTarget> targets = new ArrayList<>();
        final Set<String> facebookPackages = ShareManager.getFacebookPackages();

        for (final ResolveInfo resolveInfo : activities) {
            // This app's own send activity is left out.
            if (ShareManager.appContext.getPackageName().equals(resolveInfo.activityInfo.packageName)) {
                continue;
            }
            // Packages that open Facebook profile links are skipped, and so is any package or
            // activity name containing facebook; the single Facebook entry is added after the
            // loop. The package name check is case-sensitive, while the activity name check is
            // not.
            if (facebookPackages.contains(resolveInfo.activityInfo.packageName)) {
                continue;
            }
            if (resolveInfo.activityInfo.packageName.contains("facebook")) {
                continue;
            }
            if (resolveInfo.activityInfo.name.toLowerCase().contains("facebook")) {
                continue;
            }
            // Activities with this other name part are skipped as well.
            if (resolveInfo.activityInfo.name.toLowerCase().contains("friendcaster")){
                continue;
            }

            final ShareTarget target = new ShareTarget(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);

            // Each entry of twitterPackages is a prefix; a match, or twitter anywhere in the
            // lowercased package name, ranks the target at -2 and marks it as the Twitter kind.
            for (final String prefix : ShareManager.twitterPackages) {
                if (resolveInfo.activityInfo.packageName.startsWith(prefix)) {
                    target.sortOrder = -2;
                    target.kind = ShareKind.TWITTER;
                }
            }
            if (resolveInfo.activityInfo.packageName.toLowerCase().contains("twitter")) {
                target.sortOrder = -2;
                target.kind = ShareKind.TWITTER;
            }

            // Instagram matches share rank -2 but keep the default kind.
            if (resolveInfo.activityInfo.packageName.contains("instagram")) {
                target.sortOrder = -2;
            }
            if (resolveInfo.activityInfo.name.toLowerCase().contains("instagram")) {
                target.sortOrder = -2;
            }

            // Any icon, adaptive ones included, is drawn into a bitmap of that size below.
            final android.graphics.drawable.Drawable drawable = resolveInfo.loadIcon(pm);

            // 48 dp converted to pixels for this screen, for example 96 at a density of 2.0.
            final int size = (int)TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 48, ShareManager.appContext.getResources()
                            .getDisplayMetrics());
            final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, size, size);
            drawable.draw(new android.graphics.Canvas(bitmap));
            target.icon = new BitmapDrawable(ShareManager.appContext.getResources(), bitmap);
            target.label = resolveInfo.loadLabel(pm).toString();
            targets.add(target);
        }

        // These fixed entries have empty package and activity names; their kind is what tells them
        // apart from the resolved activities.
        final ShareTarget facebookTarget = new ShareTarget("", "");
        facebookTarget.label = "Facebook";
        facebookTarget.sortOrder = -3;
        facebookTarget.kind = ShareKind.FACEBOOK;
        facebookTarget.icon = ShareManager.appContext.getResources().getDrawable(R.drawable.icon_katana);
        // Inserting at index 0 or appending does not fix the final position; the sort below does.
        targets.add(0, facebookTarget);

        final ShareTarget libraryTarget = new ShareTarget("", "");
        libraryTarget.label = "Save to library";
        libraryTarget.sortOrder = -1;
        libraryTarget.kind = ShareKind.LIBRARY;
        libraryTarget.icon = ShareManager.appContext.getResources().getDrawable(R.drawable.icon_library);
        targets.add(libraryTarget);

        // Resulting order: Facebook (-3), then Twitter and Instagram matches (-2) by label, then
        // Save to library (-1), then all others (1) by label.
        Collections.sort(targets);
        return targets;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Runs on the UI thread and replaces the list in a single assignment.
        owner.targets = (List<ShareTarget>) result;
    }

}
