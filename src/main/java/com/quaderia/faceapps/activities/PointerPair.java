package com.quaderia.faceapps.activities;

/**
 * start is pointer 0 and end is pointer 1 of a single event, not two moments in time.
 */
final class PointerPair {
    final BombFacesActivity activity;

    float endX;
    float endY;
    float startX;
    float startY;

    public PointerPair(BombFacesActivity paramBombFacesActivity, float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4) {
        activity = paramBombFacesActivity;
        startX = paramFloat1;
        startY = paramFloat2;
        endX = paramFloat3;
        endY = paramFloat4;
    }
}
