package com.quaderia.faceapps.sharing;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ShareManager {

    private static ShareManager instance;
    public List<ShareTarget> targets;

    /** reference to application context */
    static Context appContext;

    /**
     * Returns the packages of all apps that can open Facebook profile links.
     */
    static Set<String> getFacebookPackages() {
        final List<ResolveInfo> list = appContext.getPackageManager()
                .queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile")), 0);
        final HashSet<String> facebookPackages = new HashSet<>();
        for (final ResolveInfo info : list) {
            facebookPackages.add(info.activityInfo.packageName);
        }
        return facebookPackages;
    }

    /**
     * Returns the singleton instance, keeping a reference to the application context.
     * 
     * @param context Application's context
     */
    public static synchronized ShareManager getInstance(final Context context) {
        // Keeps the application context rather than the caller's, so no activity is held by this
        // static field.
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        if (instance == null) {
            // Creating the instance starts an asynchronous load, so targets stays null until that
            // load finishes.
            instance = new ShareManager();
        }
        return instance;
    }

    static HashSet<String> twitterPackages = new ExcludedPackageSet();

    private ShareManager() {
        // Runs the query off the UI thread. The result is published by onPostExecute.
        new LoadShareTargetsTask(this).execute();

    }

}
