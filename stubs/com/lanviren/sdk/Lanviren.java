// Stand-in for the analytics SDK's facade: runs the project's InitTask, EventTask and EndSessionEvent, because the SDK's library and its server can't be had.
package com.lanviren.sdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public final class Lanviren {
   private Lanviren() {}

   /**
    * Starts a session: InitTask opens the backlog and starts the sender, then a new session
    * begins.
    */
   public static void startSession(Context context, String key, String secret) {
      Context app = context.getApplicationContext();
      SdkState state = SdkState.getInstance(app);
      state.apiKey = key;
      state.secret = secret;
      new InitTask(app).run();
      synchronized (state.lock) {
         state.sessionStore.start(key);
         state.sessionStartTime = System.currentTimeMillis();
         state.sessionActive = true;
      }
   }

   public static void logEvent(String name) {
      new EventTask(name, new JSONObject()).run();
   }

   public static void logEvent(String name, String key, String value) {
      try {
         new EventTask(name, new JSONObject().put(key, value)).run();
      } catch (JSONException ex) {
         throw new IllegalArgumentException(ex);
      }
   }

   /**
    * Ends the session: its EndSessionEvent joins the queue and the sender is woken to move the
    * queue into the backlog and send it.
    */
   public static void endSession() {
      SdkState state = SdkState.getInstance(SdkState.getContext());
      if (!SdkEvent.isSessionActive(true)) {
         return;
      }
      EndSessionEvent end = new EndSessionEvent(state.appContext, state.sessionStore);
      if (!state.dispatcher.queue.offer(end)) {
         EventSender.storeEvent(end.eventType, end.eventName, end.time, end.eventJson, false);
      }
      EventSender.wakeSender();
   }

   /**
    * Stops the sender thread after a last flush.
    */
   public static void stop() {
      SdkState.getInstance(SdkState.getContext()).shutdownRequested = true;
      EventSender.wakeSender();
   }
}
