/*
 * Handles one named event with JSON data. run builds an SdkEvent from the shared SdkState. While a
 * session is active it offers the event to the dispatcher queue and wakes the sender. Otherwise,
 * or when the queue refuses it, it stores the event through EventSender with type 3.
 */
package com.lanviren.sdk;

import android.content.Context;

import org.json.JSONObject;

final class EventTask implements Runnable {
   final String eventName;
   final JSONObject eventData;
   
   EventTask(String name, JSONObject data) {
      this.eventName = name;
      this.eventData = data;
   }
   
   @Override
   public final void run() {
      Context context = SdkState.getContext();
      SdkState state = SdkState.getInstance(context);
      SdkEvent event = new SdkEvent(context, state.sessionStore,
            eventName, eventData.toString());
      
      if (SdkEvent.isSessionActive(false)) {
         if (!state.dispatcher.queue
               .offer(event)) {
            // offer returned false, so the event is stored rather than lost.
            EventSender.storeEvent(3, eventName, 0L, eventData.toString(), false);
         } else {
            EventSender.wakeSender();
         }
      } else {
         EventSender.storeEvent(3, eventName, 0L, eventData.toString(), false);
      }
   }
}
