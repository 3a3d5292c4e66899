package com.quaderia.faceapps.b;

import org.opencv.core.Rect;

/**
 * Holds a face's rect together with its rotation and scale.
 *
 */
public final class ScaledMatrix {

    public Rect rect;

    public float rotation;
    public float scale;

    public ScaledMatrix(final Rect rect) {
        this.rect = rect;

        // Starts with rotation 0 and scale 1; the rect reference is stored as given.
        rotation = 0.0f;
        scale = 1.0f;
    }
}
