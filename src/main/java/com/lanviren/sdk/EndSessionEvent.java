/*
 * Defines the end_session event: configure fills the inherited SdkEvent fields with its endpoint,
 * event type 4, the name end_session and an empty JSON object, and both constructors pass their
 * arguments straight to SdkEvent.
 */
package com.lanviren.sdk;

import android.content.Context;

import org.json.JSONObject;

final class EndSessionEvent extends SdkEvent
      implements SdkListener, EventSink {

   @Override
   protected final void configure(Context context) {
      this.context = context;
      this.url = "https://e.lanviren.com/api/v1/event";
      this.eventType = 4;
      this.eventName = "end_session";
      this.eventJson = "{}";
   }

   protected EndSessionEvent(Context context, SessionStore store) {
      super(context, store);
   }

   protected EndSessionEvent(Context context, SessionStore store,
         JSONObject defaults) {
      super(context, store, defaults);
   }
}
