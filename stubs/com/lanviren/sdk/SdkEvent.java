// Stand-in for the analytics SDK's event (com.lanviren.sdk): one event with the JSON of the session it was made in, because the SDK's library and its server can't be had.
package com.lanviren.sdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

class SdkEvent extends QueueItem {
   protected Context context;
   protected String url;
   protected int eventType;
   protected String eventName;
   protected String eventJson;
   final String sessionJson;
   final JSONObject defaults;
   final long time;

   protected SdkEvent(Context context, SessionStore store) {
      this(context, store, (JSONObject) null);
   }

   protected SdkEvent(Context context, SessionStore store, JSONObject defaults) {
      configure(context);
      this.sessionJson = store != null ? store.json : null;
      this.defaults = defaults;
      this.time = System.currentTimeMillis();
   }

   SdkEvent(Context context, SessionStore store, String name, String json) {
      this(context, store);
      this.eventName = name;
      this.eventJson = json;
   }

   /**
    * A plain event is of type 3.
    */
   protected void configure(Context context) {
      this.context = context;
      this.eventType = 3;
   }

   /**
    * Whether a session is active; with end true it is ended in the same step.
    */
   static boolean isSessionActive(boolean end) {
      SdkState state = SdkState.getInstance(SdkState.getContext());
      synchronized (state.lock) {
         boolean active = state.sessionActive;
         if (end) {
            state.sessionActive = false;
         }
         return active;
      }
   }

   final String toJson() {
      return toJson(eventType, eventName, time, eventJson, defaults);
   }

   /**
    * The backlog's event_json: the defaults (if any) with type, name, time and the data object.
    */
   static String toJson(int type, String name, long time, String data, JSONObject defaults) {
      try {
         JSONObject json = defaults != null ? new JSONObject(defaults.toString()) : new JSONObject();
         return json.put("type", type).put("name", name).put("time", time)
               .put("data", new JSONObject(data)).toString();
      } catch (JSONException e) {
         throw new IllegalArgumentException(e);
      }
   }
}
