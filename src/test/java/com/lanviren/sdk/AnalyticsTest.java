/*
 * Robolectric tests of how the Lanviren analytics SDK queues, stores and posts the app's events.
 * While a session is open, logged events wait in the dispatcher's in-memory queue. When the main
 * screen stops, the session ends and those events, followed by an end_session event, land in the
 * SQLite backlog. A worker posts that backlog to the host named by the "lanviren.host" system
 * property. The backlog is written off the test thread, so rows and waitForRows read it through
 * the state's own select SQL, and the tests poll it rather than read it once.
 */
package com.lanviren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;

import com.quaderia.faceapps.activities.MainActivity;
import com.quaderia.facebomb.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

   /**
    * Runs both before and after every test, so each test starts with no host set and a fresh
    * SdkState, even when the previous test failed part way through.
    */
   @Before
   @After
   public void stopSdk() throws Exception {
      System.clearProperty("lanviren.host");
      if (SdkState.isInitialized()) {
         SdkState state = SdkState.getInstance(null);
         Lanviren.stop();
         // Waits at most 5 s for the worker thread, so a stuck worker cannot hang the suite; the
         // database is closed only after this wait.
         if (state.worker != null) state.worker.join(5000);
         if (state.database != null) state.database.close();
      }
      SdkState.reset();
   }

   @Test
   public void mainScreenSessionQueuesEventsAndItsEndMovesThemToTheBacklog() throws Exception {
      // Setting up the main screen opens a session, and the library button then queues
      // chose_image_library.
      ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
      SdkState state = SdkState.getInstance(null);
      main.get().findViewById(R.id.main_library).performClick();
      Lanviren.logEvent("shared_email", "package_name", "com.example.mail");

      List<String> queued = new ArrayList<>();
      for (QueueItem item : state.dispatcher.queue) {
         queued.add(((SdkEvent) item).eventName + " " + ((SdkEvent) item).eventJson);
      }
      // The events keep the order they were logged in, and an event logged without parameters
      // carries "{}" as its JSON.
      assertEquals("[chose_image_library {}, shared_email {\"package_name\":\"com.example.mail\"}]",
            queued.toString());
      assertEquals(0, rows(state).size());

      // Stopping the screen ends the session. Each of the three rows carries the same session
      // object as row 0.
      main.pause().stop();
      List<JSONObject[]> rows = waitForRows(state, 3);
      String session = rows.get(0)[0].getString("id");
      String[] names = {"chose_image_library", "shared_email", "end_session"};
      for (int i = 0; i < 3; i++) {
         assertEquals(names[i], rows.get(i)[1].getString("name"));
         assertEquals(session, rows.get(i)[0].getString("id"));
      }
      assertEquals("com.example.mail", rows.get(1)[1].getJSONObject("data").getString("package_name"));
      // end_session is stored with type 4 and empty data.
      assertEquals(4, rows.get(2)[1].getInt("type"));
      assertEquals(0, rows.get(2)[1].getJSONObject("data").length());
      // Waiting 300 ms without a host must leave all three rows in place, because nothing was
      // posted.
      Thread.sleep(300);
      assertEquals("no host set: the backlog stays", 3, rows(state).size());
   }

   @Test
   public void outsideASessionEventsGoStraightToTheBacklog() throws Exception {
      // Before any session, logging, ending and stopping create no backlog database.
      Lanviren.logEvent("help_clicked");
      Lanviren.endSession();
      Lanviren.stop();
      assertNull("no backlog before a session was started", SdkState.getInstance(null).database);

      Application app = RuntimeEnvironment.getApplication();
      Lanviren.startSession(app, "key", "secret");
      // Ending a session writes its single end_session row.
      Lanviren.endSession();
      SdkState state = SdkState.getInstance(null);
      waitForRows(state, 1);
      Lanviren.logEvent("saved_image", "size", "large");
      // An event logged after the session ended is stored directly, with a null session and type
      // 3. The second endSession adds no row, so the backlog holds 2 rows.
      Lanviren.endSession();
      List<JSONObject[]> rows = rows(state);
      assertEquals("one end_session for one session", 2, rows.size());
      assertNull(rows.get(1)[0]);
      assertEquals("saved_image", rows.get(1)[1].getString("name"));
      assertEquals("large", rows.get(1)[1].getJSONObject("data").getString("size"));
      assertEquals(3, rows.get(1)[1].getInt("type"));
   }

   @Test
   public void aFullQueueStoresTheEventInsteadOfDroppingIt() throws Exception {
      Lanviren.startSession(RuntimeEnvironment.getApplication(), "key", "secret");
      SdkState state = SdkState.getInstance(null);
      Lanviren.stop();
      state.worker.join(5000);
      // The worker has been stopped, so nothing drains the queue. The loop logs maxBacklogSize + 1
      // events: for a size of 3, event0 to event2 fill the queue, and event3 is the single row
      // stored in the backlog.
      for (int i = 0; i <= state.maxBacklogSize; i++) {
         Lanviren.logEvent("event" + i);
      }
      assertEquals(state.maxBacklogSize, state.dispatcher.queue.size());
      List<JSONObject[]> rows = rows(state);
      assertEquals(1, rows.size());
      assertEquals("event" + state.maxBacklogSize, rows.get(0)[1].getString("name"));
   }

   @Test
   public void theBacklogIsPostedToTheHostSetAndLeavesItOnlyWhenAccepted() throws Exception {
      BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
      // The server answers the first post with 500 and the second with 200. It listens on port 0,
      // which means a free port chosen by the system.
      BlockingQueue<Integer> answers = new LinkedBlockingQueue<>(List.of(500, 200));
      HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.createContext("/", exchange -> {
         bodies.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
         exchange.sendResponseHeaders(answers.remove(), -1);
         exchange.close();
      });
      server.start();
      try {
         System.setProperty("lanviren.host", "http://127.0.0.1:" + server.getAddress().getPort());
         ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
         SdkState state = SdkState.getInstance(null);
         main.get().findViewById(R.id.main_library).performClick();
         main.pause().stop();

         JSONArray first = new JSONArray(bodies.poll(10, TimeUnit.SECONDS));
         assertEquals("chose_image_library", first.getJSONObject(0).getJSONObject("event").getString("name"));
         assertEquals("end_session", first.getJSONObject(1).getJSONObject("event").getString("name"));
         // Polls for up to 5 s until the worker has counted the refused post.
         for (int i = 0; i < 100 && state.failureCount == 0; i++) Thread.sleep(50);
         assertEquals("refused: the backlog stays", 2, rows(state).size());

         // The second session's end sends the two kept rows plus its own end_session, 3 in all.
         // Once the post is accepted with 200, the backlog empties.
         main.restart().start().resume().pause().stop();
         JSONArray second = new JSONArray(bodies.poll(10, TimeUnit.SECONDS));
         assertEquals(3, second.length());
         waitForRows(state, 0);
      } finally {
         server.stop(0);
      }
   }

   @Test
   public void sdkStateKeepsItsFirstContextAndBroadcastsOnlyWithIt() {
      Application app = RuntimeEnvironment.getApplication();
      SdkState state = SdkState.getInstance(null);
      assertNull(SdkState.getContext());
      try {
         // An SdkState created without a context cannot build its backlog, so the init task throws
         // and the state stays uninitialized.
         new InitTask(null).run();
         fail("a backlog needs a context");
      } catch (RuntimeException expected) {
         assertFalse(state.initialized);
      }
      SdkState.getInstance(app);
      assertEquals(app, SdkState.getContext());
      // Giving a context to the existing state sends no INITIALIZE broadcast.
      assertEquals(0, initializeBroadcasts(app));

      SdkState.reset();
      SdkState.getInstance(app);
      SdkState.getInstance(new ContextWrapper(app));
      assertEquals(app, SdkState.getContext());
      // After a reset, the two calls together send exactly one broadcast. The wrapper passed in
      // the second call does not replace the first context.
      assertEquals(1, initializeBroadcasts(app));
   }

   private static int initializeBroadcasts(Application app) {
      int count = 0;
      // Robolectric's shadow application records every broadcast sent. Only those with the
      // INITIALIZE action are counted here.
      for (Intent intent : shadowOf(app).getBroadcastIntents()) {
         if ("com.lanviren.sdk.INITIALIZE".equals(intent.getAction())) {
            // Addressed to the app the SDK runs in, where its receivers are.
            assertEquals(app.getPackageName(), intent.getPackage());
            count++;
         }
      }
      return count;
   }

   /** The backlog's rows, oldest first, as {session or null, event}. */
   private static List<JSONObject[]> rows(SdkState state) throws Exception {
      List<JSONObject[]> rows = new ArrayList<>();
      // Column 1 holds the session JSON, or NULL outside a session; column 2 holds the event JSON.
      try (Cursor cursor = state.database.rawQuery(state.selectBacklogSql, null)) {
         while (cursor.moveToNext()) {
            rows.add(new JSONObject[] {cursor.isNull(1) ? null : new JSONObject(cursor.getString(1)),
                  new JSONObject(cursor.getString(2))});
         }
      }
      return rows;
   }

   private static List<JSONObject[]> waitForRows(SdkState state, int count) throws Exception {
      // Polls every 50 ms for up to 10 s. The final assert then fails with the expected and actual
      // counts.
      for (int i = 0; i < 200 && rows(state).size() != count; i++) Thread.sleep(50);
      assertEquals(count, rows(state).size());
      return rows(state);
   }
}
