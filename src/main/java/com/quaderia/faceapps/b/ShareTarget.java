/*
 * Immutable share choice holding the label to show, the icon, and the package and activity names
 * that address the target app.
 */
package com.quaderia.faceapps.b;

import android.graphics.drawable.Drawable;

/**
 * This class represents a dialog's share target.
 *
 */
public final class ShareTarget {

    public final String activityName;
    public final Drawable icon;
    public final String label;
    public final String packageName;

    public ShareTarget(final String label, final Drawable icon, final String packageName,
                       final String activityName) {
        this.label = label;
        this.icon = icon;
        this.packageName = packageName;
        this.activityName = activityName;
    }

    /**
     * Returns the label, so any list rendering items through toString shows the label.
     */
    @Override
    public final String toString() {
        return label;
    }
}
