/*
 * Integer codes that SaveImageTask checks to choose between preview, save, and save-then-share.
 */
package com.quaderia.faceapps.activities;

// Modes for SaveImageTask
final class TaskMode {
    public static final int SHOW_DIALOG = 1;
    public static final int SAVE_IMAGE = 2;
    public static final int SHARE_IMAGE = 3;
    private static final int[] values = {SHOW_DIALOG, SAVE_IMAGE, SHARE_IMAGE};

    protected TaskMode() {
    }
}
