// Stand-in for the analytics SDK's sender (com.lanviren.sdk): keeps events in the SQLite backlog and POSTs them only to the address the system property lanviren.host names, because the SDK's library and its server can't be had.
package com.lanviren.sdk;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class EventSender {
   /** The address backlogged events are POSTed to, e.g. http://127.0.0.1:8080; unset, they stay. */
   static final String HOST_PROPERTY = "lanviren.host";

   private EventSender() {}

   /**
    * Opens the backlog with SdkState's SQL, makes the dispatcher queue and session store, and
    * starts the sender thread unless it runs.
    */
   static void initialize(Context context) {
      final SdkState state = SdkState.getInstance(context);
      if (state.database == null) {
         state.dbHelper = new SQLiteOpenHelper(context, "lanviren_backlog.db", null,
               state.dbVersion) {
            @Override
            public void onCreate(SQLiteDatabase db) {
               db.execSQL(state.createBacklogSql);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
               db.execSQL(state.createBacklogSql);
            }
         };
         state.database = state.dbHelper.getWritableDatabase();
         state.dbReady = true;
      }
      if (state.dispatcher == null) {
         state.eventQueue = new ArrayBlockingQueue<QueueItem>(state.maxBacklogSize);
         state.dispatcher = new EventDispatcher(state.eventQueue);
         state.sessionStore = new SessionStore();
      }
      if (state.worker == null || !state.worker.isAlive() || state.shutdownRequested) {
         state.shutdownRequested = false;
         state.tracker = new Heartbeat(state);
         state.worker = new Thread(state.tracker, "analytics-sender");
         state.worker.setDaemon(true);
         state.worker.start();
      }
   }

   /**
    * Writes one event without a session into the backlog; time 0 means now. Before initialize
    * there is no backlog and the event is dropped.
    */
   static void storeEvent(int type, String name, long time, String json, boolean wake) {
      SdkState state = SdkState.getInstance(SdkState.getContext());
      if (state.database == null) {
         Log.w("Analytics", "not initialized, event dropped: " + name);
         return;
      }
      insert(state, null, SdkEvent.toJson(type, name,
            time == 0L ? System.currentTimeMillis() : time, json, null));
      if (wake) {
         wakeSender();
      }
   }

   static void wakeSender() {
      new NotifyTask().run();
   }

   /**
    * Moves the queued events into the backlog, then sends the backlog.
    */
   static void flush() {
      SdkState state = SdkState.getInstance(SdkState.getContext());
      if (state.database == null) {
         return;
      }
      QueueItem item;
      while ((item = state.dispatcher.queue.poll()) != null) {
         SdkEvent event = (SdkEvent) item;
         insert(state, event.sessionJson, event.toJson());
      }
      send(state);
   }

   /**
    * Logs a notification: name and value as an event that is sent at once.
    */
   static void report(Context context, String name, String value) {
      SdkState.getInstance(context);
      try {
         storeEvent(3, name, 0L, new JSONObject().put("value", value).toString(), true);
      } catch (JSONException e) {
         throw new IllegalArgumentException(e);
      }
   }

   private static void insert(SdkState state, String sessionJson, String eventJson) {
      state.database.execSQL("INSERT INTO backlog (session_json, event_json) VALUES (?, ?)",
            new Object[] {sessionJson, eventJson});
   }

   /**
    * POSTs the whole backlog as one JSON array to the address lanviren.host names; on a 2xx answer
    * the rows sent leave the backlog. With no address set, or on failure, the backlog stays.
    */
   static void send(SdkState state) {
      String host = System.getProperty(HOST_PROPERTY);
      if (host == null || host.isEmpty()) {
         return;
      }
      JSONArray batch = new JSONArray();
      long lastId = -1L;
      Cursor cursor = state.database.rawQuery(state.selectBacklogSql, null);
      try {
         while (cursor.moveToNext()) {
            lastId = cursor.getLong(0);
            batch.put(new JSONObject()
                  .put("session", cursor.isNull(1) ? JSONObject.NULL : new JSONObject(cursor.getString(1)))
                  .put("event", new JSONObject(cursor.getString(2))));
         }
      } catch (JSONException e) {
         throw new IllegalStateException(e);
      } finally {
         cursor.close();
      }
      if (lastId < 0L) {
         return;
      }
      HttpPost post = new HttpPost(host);
      try {
         post.setEntity(new StringEntity(batch.toString(), "UTF-8"));
         post.setHeader("Content-Type", "application/json");
         HttpResponse response = state.getHttpClient().execute(post);
         int status = response.getStatusLine().getStatusCode();
         EntityUtils.consume(response.getEntity());
         if (status / 100 == 2) {
            state.database.execSQL("DELETE FROM backlog WHERE _id <= ?", new Object[] {lastId});
            state.sendCount++;
         } else {
            state.failureCount++;
         }
      } catch (IOException e) {
         state.failureCount++;
         Log.w("Analytics", "send failed, backlog kept: " + e);
      }
   }
}
