package com.quaderia.faceapps.b;

import org.opencv.core.Rect;

/**
 * Holds a value together with an offset and a scale.
 *
 */
public final class ScaledMatrix {

    public Rect matrix;

    public float offset;
    public float scale;

    public ScaledMatrix(final Rect matrix) {
        this.matrix = matrix;

        // Starts with offset 0 and scale 1; the matrix reference is stored as given.
        offset = 0.0f;
        scale = 1.0f;
    }
}
