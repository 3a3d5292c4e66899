// Stand-in for the Facebook Android SDK 3 class com.facebook.Session: sign-in grants at once the
// permissions asked for and reports OPENED (close() reports CLOSED) through the callback on the
// main looper, because Facebook's login service can't be had here.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        StatusCallback callback;
        List<String> permissions = Collections.emptyList();
        int requestCode;

        /**
         * The activity is ignored here, while the SDK keeps it to start its login activity.
         */
        public OpenRequest(Activity activity) {
        }

        public final OpenRequest setCallback(StatusCallback statusCallback) {
            this.callback = statusCallback;
            return this;
        }

        public final OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }

        public final OpenRequest setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }
    }

    public static final class NewPermissionsRequest {
        final List<String> permissions;
        int requestCode;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }

        public final NewPermissionsRequest setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }
    }

    private static Session activeSession;

    final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<String> permissions = new ArrayList<>();
    private SessionState state = SessionState.CREATED;
    private StatusCallback callback;

    public Session(Context currentContext) {
        this.context = currentContext.getApplicationContext();
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * Returns the active session when it is open (the stand-in's cached login); otherwise, when
     * login is allowed, makes a new active session and opens it for read.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI,
            StatusCallback callback) {
        if (activeSession != null && activeSession.isOpened()) {
            return activeSession;
        }
        // The SDK can open a token cached from an earlier run even without login UI; this stub
        // caches none, so it returns null.
        if (!allowLoginUI) {
            return null;
        }
        final Session session = new Session(activity);
        setActiveSession(session);
        session.openForRead(new OpenRequest(activity).setCallback(callback));
        return session;
    }

    public final void openForRead(OpenRequest openRequest) {
        // The SDK rejects publish permissions passed to openForRead; this stub opens both ways
        // alike.
        open(openRequest);
    }

    public final void openForPublish(OpenRequest openRequest) {
        open(openRequest);
    }

    private void open(OpenRequest openRequest) {
        if (state != SessionState.CREATED) {
            throw new UnsupportedOperationException(
                    "Session: an attempt was made to open a session that is not new.");
        }
        callback = openRequest.callback;
        permissions.addAll(openRequest.permissions);
        state = SessionState.OPENING;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (state == SessionState.OPENING) {
                    report(SessionState.OPENED);
                }
            }
        });
    }

    public final void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
        if (!isOpened()) {
            throw new UnsupportedOperationException(
                    "Session: an attempt was made to request new permissions for a session that is not open.");
        }
        // Every permission asked for is granted at once with no dialog, while the SDK asks the
        // user and may grant fewer.
        for (String permission : newPermissionsRequest.permissions) {
            if (!permissions.contains(permission)) {
                permissions.add(permission);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isOpened()) {
                    report(SessionState.OPENED_TOKEN_UPDATED);
                }
            }
        });
    }

    /** The stand-in's sign-in starts no activity, so no result is ever its own. */
    public final boolean onActivityResult(Activity currentActivity, int requestCode,
            int resultCode, Intent data) {
        return false;
    }

    public final void close() {
        if (state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED) {
            return;
        }
        final SessionState closedState = state == SessionState.OPENING
                ? SessionState.CLOSED_LOGIN_FAILED : SessionState.CLOSED;
        state = closedState;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                report(closedState);
            }
        });
    }

    private void report(SessionState newState) {
        state = newState;
        if (callback != null) {
            callback.call(this, newState, null);
        }
    }

    public final boolean isOpened() {
        return state.isOpened();
    }

    public final SessionState getState() {
        return state;
    }

    public final List<String> getPermissions() {
        return Collections.unmodifiableList(new ArrayList<>(permissions));
    }
}
