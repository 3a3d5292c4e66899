/*
 * Two touch points, the first and second pointer, captured to measure the rotation angle between
 * two moments of a two-finger gesture.
 */
package com.quaderia.faceapps.activities;

final class PointerPair {
    final BombFacesActivity activity;

    float endX;
    float endY;
    float startX;
    float startY;

    public PointerPair(BombFacesActivity activity, float startX, float startY, float endX, float endY) {
        this.activity = activity;
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
    }
}
