// Stand-in for the Facebook Android SDK 3 class com.facebook.Response: the answer of a stand-in
// Graph request (see Request), because the SDK and the Graph server can't be had here.
package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

public class Response {
    private final GraphObject graphObject;
    private final FacebookRequestError error;

    Response(final JSONObject json, FacebookRequestError error) {
        this.graphObject = json == null ? null : new GraphObject() {
            @Override
            public JSONObject getInnerJSONObject() {
                return json;
            }
        };
        this.error = error;
    }

    /** The answer's JSON, or null when the request failed. */
    public GraphObject getGraphObject() {
        return graphObject;
    }

    /** Why the request failed, or null when it worked. */
    public FacebookRequestError getError() {
        return error;
    }
}
