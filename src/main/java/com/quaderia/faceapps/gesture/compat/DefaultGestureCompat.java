/*
 * Implementation of GestureCompat with no members; it is the object the factory hands out.
 */
package com.quaderia.faceapps.gesture.compat;

public final class DefaultGestureCompat implements GestureCompat {

    public DefaultGestureCompat() {
    }
}
