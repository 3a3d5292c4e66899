/*
 * One entry in the share list: what to show (label and icon), which activity to launch, its kind,
 * and a sort rank. Targets sort by rank in ascending order and then by label, case-sensitive.
 */
package com.quaderia.faceapps.sharing;

import android.graphics.drawable.Drawable;

public final class ShareTarget implements Comparable {

    public int kind = ShareKind.DEFAULT;
    public String label;
    public int sortOrder = 1;
    public Drawable icon;
    public String activityName;
    public String packageName;

    @Override
    public final int compareTo(Object o) {
        final ShareTarget other = (ShareTarget)o;
        // For example, ranks -2 and 1 give -3, so the first sorts earlier; equal ranks fall back
        // to the label.
        return this.sortOrder != other.sortOrder ? this.sortOrder - other.sortOrder : this.label.compareTo(other.label);
    }

    public ShareTarget(final String packageName, final String activityName) {
        this.packageName = packageName;
        this.activityName = activityName;
    }

}
