/*
 * Holds one GestureCompat created when the class loads; getInstance returns that same object on
 * each call.
 */
package com.quaderia.faceapps.gesture.compat;

public final class GestureCompatFactory {

    private static GestureCompat instance = new DefaultGestureCompat();

    public static GestureCompat getInstance() {
        return instance;
    }
}
