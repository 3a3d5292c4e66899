// Stand-in for the Facebook Android SDK 3 enum com.facebook.HttpMethod, because the SDK can't be
// had here.
package com.facebook;

public enum HttpMethod {
    GET,
    POST
}
