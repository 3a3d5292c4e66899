// Stand-in for the analytics SDK's session store (com.lanviren.sdk): keeps the current session as JSON, because the SDK's library and its server can't be had.
package com.lanviren.sdk;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

final class SessionStore {
   String json;

   /**
    * Begins a new session; events made from now on carry its JSON.
    */
   void start(String apiKey) {
      try {
         json = new JSONObject().put("id", UUID.randomUUID().toString())
               .put("apiKey", apiKey).put("start", System.currentTimeMillis()).toString();
      } catch (JSONException e) {
         throw new IllegalStateException(e);
      }
   }
}
