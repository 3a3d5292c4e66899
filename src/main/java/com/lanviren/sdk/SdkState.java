/*
 * Holds the SDK's process-wide settings and runtime state in one lazily created singleton. The
 * first getInstance call builds it and configure fills in defaults; if a Context is present at
 * that point, configure also broadcasts an initialize intent to the app's own package. Later calls
 * only attach a Context when none is stored. Other classes read and write the public fields
 * directly, with no synchronization in this class. getHttpClient builds one shared HTTP client on
 * demand, and reset drops the instance so the next getInstance starts again from defaults.
 */
package com.lanviren.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.ArrayBlockingQueue;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;

public final class SdkState {
   /**
    * Null until getInstance or getInitialDelay creates it, and null again after reset.
    */
   private static SdkState instance = null;

   public boolean useTestServer;
   public boolean verbose;
   public int maxBacklogSize;
   public int initialDelayMs;
   public int retryDelayMs;
   public int maxRetries;
   public int sessionRefreshMs;
   public int heartbeatIntervalMs;
   public int maxConcurrentSends;
   public int reportIntervalMs;
   public int connectTimeoutMs;
   public int socketTimeoutMs;
   public int minBacklogCount;
   public int logLevel;
   public int pollDelayMs;
   public int retryBackoffMs;
   public int expiryMs;
   public int batchWindowMs;
   /**
    * getInstance fills this only while it is null, so a first non-null Context is never replaced
    * by later calls.
    */
   public Context appContext;
   public SdkListener listener;
   public BroadcastReceiver receiver;
   public EventDispatcher dispatcher;
   public Heartbeat tracker;
   public Thread worker;
   /**
    * A fresh monitor object per instance; after reset, the next instance has a different one.
    */
   public Object lock;
   public boolean sessionActive;
   public boolean trackingEnabled;
   public boolean debugMode;
   public boolean eventsEnabled;
   public boolean paused;
   public boolean uploading;
   public boolean heartbeatRunning;
   public boolean offlineMode;
   public boolean shutdownRequested;
   public boolean registrationPending;
   public boolean canonicalIdRequested;
   public boolean deviceKeysLoaded;
   public boolean playStoreAvailable;
   public boolean heartbeatEnabled;
   public boolean fromBackground;
   public boolean sessionStarted;
   public boolean initStarted;
   /**
    * Set by InitTask once EventSender.initialize returns; this is separate from isInitialized,
    * which only checks that an instance exists.
    */
   public boolean initialized;
   public boolean dbReady;
   public boolean installTracked;
   public boolean locationEnabled;
   public boolean usingLat;
   public boolean imeiAvailable;
   public boolean macAvailable;
   public boolean androidIdAvailable;
   public boolean pendingSessionEnd;
   public boolean retryScheduled;
   public boolean eventPending;
   public boolean referrerSent;
   public boolean apidSent;
   public boolean canonicalDirty;
   public boolean keysRefreshing;
   public String apiKey;
   public String secret;
   public String deviceId;
   public String aifaState;
   public String imeiState;
   public String andiId;
   public String apidValue;
   public String canonicalKeyspace;
   public String desiredId;
   public String mac1Id;
   public String bmacId;
   public JSONArray pendingEvents;
   public String lastSessionJson;
   public DeviceInfo deviceInfo;
   public long sessionStartTime;
   public boolean sessionOpen;
   public int retryCount;
   public int dbVersion;
   public int sendCount;
   public boolean blockedByPermission;
   public boolean flushing;
   public int attemptCount;
   public String advertisingIdType;
   public String advertisingStatus;
   public HttpClient httpClient;
   public SQLiteDatabase database;
   public SQLiteOpenHelper dbHelper;
   public String installReferrer;
   public boolean serviceBound;
   public int sessionCount;
   public int failureCount;
   public int threadCount;
   public int backlogFlushIntervalMs;
   public int backlogMinimum;
   public int eventTimeoutMs;
   public long lastEventTime;
   public long lastSessionTime;
   public String createBacklogSql;
   public String selectBacklogSql;
   public String countBacklogSql;
   public String createDeviceKeysSql;
   public String createConfigSql;
   public SessionStore sessionStore;
   public ArrayBlockingQueue<QueueItem> eventQueue;
   /**
    * The constructor fixes both to false, and configure leaves them alone.
    */
   public final boolean legacyMode;
   public final boolean debugLogging;
   
   /**
    * Calling this directly skips configure. The fields then keep Java defaults (0, false, null),
    * and the object is not stored as the shared instance.
    */
   public SdkState() {
      this.legacyMode = false;
      this.debugLogging = false;
   }
   
   /**
    * Returns null when no instance exists, and never creates one.
    */
   public static Context getContext() {
      return instance != null ? instance.appContext : null;
   }

   /**
    * If needed, this creates the instance with a null Context, so no initialize broadcast is sent;
    * with the defaults it returns 2000.
    */
   public static int getInitialDelay() {
      if (instance == null)
         instance = getInstance(null);
      
      return instance.initialDelayMs;
   }

   /**
    * The next getInstance builds a fresh instance from defaults; the old HTTP client, database
    * handles and lock stay with the discarded object.
    */
   public static void reset() {
      instance = null;
   }

   /**
    * True as soon as any instance exists, even before InitTask has run.
    */
   public static boolean isInitialized() {
      return instance != null;
   }

   /**
    * Example: getInstance(null) creates the instance with appContext null and sends no broadcast.
    * A later getInstance(ctx) stores ctx through setContext, but still sends no broadcast, because
    * only configure calls sendIntent. A second, different Context is ignored.
    */
   public static SdkState getInstance(Context ctx) {
      if (instance == null) {
         instance = new SdkState();
         instance.configure(ctx);
      }

      if (instance.appContext == null && ctx != null) {
         instance.setContext(ctx);
      }

      return instance;
   }

   /**
    * Built once and reused; ThreadSafeClientConnManager lets several threads share its
    * connections. The timeouts here are literal 3000 ms values, not read from connectTimeoutMs or
    * socketTimeoutMs.
    */
   public final HttpClient getHttpClient() {
      if (httpClient == null) {
         HttpParams params = new BasicHttpParams();

         HttpProtocolParams.setVersion(params,
                 HttpVersion.HTTP_1_1);
         HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
         HttpProtocolParams.setUseExpectContinue(params, false);

         HttpProtocolParams.setUserAgent(params, "SDK/6.0.1");

         params.setParameter("http.connection.timeout", 3000);
         params.setParameter("http.socket.timeout", 3000);

         SchemeRegistry schemeRegistry = new SchemeRegistry();

         // Registers plain HTTP on port 80 and TLS on port 443 with the default socket factories;
         // the client can only use schemes registered here.
         schemeRegistry.register(
                 new Scheme("http", PlainSocketFactory
                         .getSocketFactory(), 80));
         schemeRegistry.register(new Scheme("https",
                 SSLSocketFactory.getSocketFactory(), 443));

         httpClient = new DefaultHttpClient(
                 new ThreadSafeClientConnManager(params,
                         schemeRegistry), params);
      }

      return httpClient;
   }

   /**
    * Sets the defaults for a new instance; it is called only from getInstance when the instance is
    * first created.
    */
   private void configure(Context ctx) {
      this.useTestServer = false;
      this.verbose = false;
      this.maxBacklogSize = 25;
      this.initialDelayMs = 2000;
      this.retryDelayMs = 1000;
      this.maxRetries = 2;
      // 21600000 ms is six hours; the next value, 300000 ms, is five minutes.
      this.sessionRefreshMs = 21600000;
      this.heartbeatIntervalMs = 300000;
      this.maxConcurrentSends = 2;

      this.reportIntervalMs = 300000;
      this.connectTimeoutMs = 15000;
      this.socketTimeoutMs = 3000;
      this.minBacklogCount = 0;

      this.logLevel = 9;

      this.pollDelayMs = 1000;
      this.retryBackoffMs = 3000;
      // 60000 ms is one minute, and 900000 ms is fifteen minutes.
      this.expiryMs = 60000;
      this.batchWindowMs = 900000;

      this.appContext = ctx;
      this.listener = null;
      this.receiver = null;
      this.dispatcher = null;
      this.tracker = null;
      this.worker = null;

      this.lock = new Object();
      this.sessionActive = false;
      this.trackingEnabled = false;
      this.debugMode = false;
      this.eventsEnabled = true;
      this.paused = false;
      this.uploading = false;
      this.heartbeatRunning = false;
      this.offlineMode = false;
      this.shutdownRequested = false;
      this.registrationPending = false;
      this.canonicalIdRequested = false;
      this.deviceKeysLoaded = false;
      this.playStoreAvailable = false;
      this.heartbeatEnabled = true;
      this.fromBackground = false;
      this.sessionStarted = false;
      this.initStarted = false;
      this.initialized = false;
      this.dbReady = false;
      this.installTracked = false;
      this.locationEnabled = false;
      this.usingLat = false;
      this.imeiAvailable = false;
      this.macAvailable = false;
      this.androidIdAvailable = false;
      this.pendingSessionEnd = false;
      this.retryScheduled = false;
      this.eventPending = false;
      this.referrerSent = false;
      this.apidSent = false;

      this.canonicalDirty = false;
      this.keysRefreshing = false;
      this.apiKey = "";
      this.secret = "";
      this.deviceId = null;

      this.aifaState = "None";
      this.imeiState = "None";
      this.andiId = "";
      this.apidValue = "";
      this.canonicalKeyspace = "";
      this.desiredId = "";
      this.mac1Id = "";
      this.bmacId = "";

      this.pendingEvents = null;
      this.lastSessionJson = null;
      this.deviceInfo = new DeviceInfo();

      this.sessionStartTime = 0L;
      // Unlike most flags here, sessionOpen starts true, as do eventsEnabled, heartbeatEnabled and
      // serviceBound.
      this.sessionOpen = true;
      this.retryCount = 0;
      this.dbVersion = 1999;
      this.sendCount = 0;

      this.blockedByPermission = false;
      this.flushing = false;
      this.attemptCount = 0;
      this.advertisingIdType = "AIFA";
      this.advertisingStatus = "None";

      this.httpClient = null;
      this.database = null;
      this.dbHelper = null;
      this.installReferrer = null;

      this.serviceBound = true;
      this.sessionCount = 0;
      this.failureCount = 0;
      this.threadCount = 1;
      // These three copy values assigned above (300000, 0 and 15000), so they must stay after
      // those assignments; moved earlier, they would copy 0. They are copies, so later changes to
      // the source fields do not reach them.
      this.backlogFlushIntervalMs = this.heartbeatIntervalMs;
      this.backlogMinimum = this.minBacklogCount;
      this.eventTimeoutMs = this.connectTimeoutMs;
      this.lastEventTime = 0L;
      this.lastSessionTime = 0L;

      // IF NOT EXISTS lets this statement run on every start without failing when the table
      // already exists.
      this.createBacklogSql = "CREATE TABLE IF NOT EXISTS backlog ( "
              + "_id integer primary key autoincrement, session_json TEXT, "
              + "event_json TEXT)";
      // Ordering by the autoincrement _id returns backlog rows in insertion order, oldest first.
      this.selectBacklogSql = "SELECT _id, session_json, event_json FROM backlog"
              + " ORDER BY _id";
      this.countBacklogSql = "SELECT count(_id) FROM backlog";

      // keyspace is the primary key, so the table holds at most one row per keyspace.
      this.createDeviceKeysSql = "CREATE TABLE IF NOT EXISTS device_keys ( "
              + "keyspace CHAR(4), val TEXT, canonical BOOLEAN NULL, PRIMARY KEY (keyspace))";
      // apiKey is the primary key, so there is at most one config row per API key.
      this.createConfigSql = "CREATE TABLE IF NOT EXISTS config ( "
              + "apiKey TEXT primary key, secret TEXT, isLAT BOOLEAN, doHeartbeat BOOLEAN, "
              + "requestedCanonicalId BOOLEAN, "
              + "deviceKeysLoadedOK BOOLEAN, "
              + "playStoreAvailable BOOLEAN, "
              + "andi TEXT NULL, aifa TEXT NULL, imei TEXT NULL, mac1 TEXT NULL, "
              + "bmac TEXT NULL, "
              + "apid TEXT NULL, canonicalKeyspace TEXT NULL, canonicalDeviceId TEXT NULL, "
              + "desired TEXT NULL)";

      this.sessionStore = null;
      this.eventQueue = null;

      // The broadcast needs a Context; an instance created with null never sends it, even after
      // setContext.
      if (this.appContext != null) {
         sendIntent();
      }
   }

   /**
    * Broadcasts the INITIALIZE action with an extra named Lanviren set to initialize; appContext
    * must be non-null here.
    */
   private void sendIntent() {
      Intent intent = new Intent();
      intent.setAction("com.lanviren.sdk.INITIALIZE");
      // Limits delivery to receivers in the app that the SDK runs in.
      intent.setPackage(appContext.getPackageName());
      intent.putExtra("Lanviren", "initialize");
      appContext.sendBroadcast(intent);
   }

   private void setContext(Context ctx) {
      appContext = ctx;
   }
}
