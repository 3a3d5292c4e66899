// Stand-in for the Facebook Android SDK 3 class com.facebook.SessionState: the states the stand-in
// Session passes through, because the SDK can't be had here.
package com.facebook;

public enum SessionState {
    CREATED,
    OPENING,
    OPENED,
    OPENED_TOKEN_UPDATED,
    CLOSED_LOGIN_FAILED,
    CLOSED;

    public boolean isOpened() {
        return this == OPENED || this == OPENED_TOKEN_UPDATED;
    }
}
