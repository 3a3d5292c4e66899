// Stand-in for the Facebook Android SDK 3 class com.facebook.FacebookRequestError: why a stand-in
// Graph request failed, because the SDK can't be had here.
package com.facebook;

public final class FacebookRequestError {
    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "FacebookRequestError: " + errorMessage;
    }
}
