// Stand-in for the Facebook Android SDK 3 interface com.facebook.model.GraphObject: a Graph
// answer's JSON, because the SDK can't be had here.
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
    JSONObject getInnerJSONObject();
}
