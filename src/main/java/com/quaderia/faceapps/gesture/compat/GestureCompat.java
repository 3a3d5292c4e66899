/*
 * Interface with no members, implemented by DefaultGestureCompat and returned by
 * GestureCompatFactory.
 */
package com.quaderia.faceapps.gesture.compat;

public interface GestureCompat {

}
