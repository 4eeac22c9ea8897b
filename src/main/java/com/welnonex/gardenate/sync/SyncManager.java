/*
 * Runs both halves of a cloud sync against a REST server, and also sends account registration.
 * SyncAdapter calls sendChanges, which drains the local sync_queue in order, POSTing or DELETEing
 * each record and storing the id the server returns. It then calls fetchChanges, which requests
 * everything from the stored sequence number and applies it inside a database transaction,
 * advancing the sequence only when that succeeds. Both halves use the handlers map, which turns a
 * table key into the SyncEntity that reads and writes its rows, and SyncLock, which the UI can
 * hold to abort an apply. Every HTTP call goes through SyncRequest, which adds a timestamp,
 * version and per-request key.
 */
package com.welnonex.gardenate.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.welnonex.gardenatefree.R;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.RequestFuture;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.garden2.DatabaseFileHelperFactory;
import app.garden2.DateUtils;
import app.garden2.GardenDatabase;
import app.garden2.NotificationHelper;
import app.garden2.Note;
import app.garden2.UserPlant;
import app.garden2.Planting;
import app.garden2.PlantStore;
import app.garden2.StringUtils;
import app.garden2.VolleySingleton;
import app.garden2.WishlistItem;

import cloudsync.SyncEntity;
import cloudsync.SyncException;
import cloudsync.SyncLock;

import encoding.ByteUtils;

public class SyncManager {
  /**
   * Results of register: onSuccess gets the server's confirm string, onParseError a reply without
   * one, and onError a message taken from the error body or a generic one.
   */
  public interface SyncCallback {
    public void onSuccess(String message);
    public void onParseError(JSONException ex);
    public void onError(String message);
  }

  /**
   * Statuses that sends treat as done: 204 No Content, 404 Not Found and 410 Gone are swallowed,
   * so the queue entry is still removed; fetchChanges ignores only 204.
   */
  private static final int[] ignoredErrorCodes = new int[]{HttpURLConnection.HTTP_NO_CONTENT, HttpURLConnection.HTTP_NOT_FOUND, HttpURLConnection.HTTP_GONE};
  private final GardenDatabase database;
  private final Context context;
  private final String userId;
  private final String deviceId;
  private final String appVersionName;
  private final int appVersionCode;

  /**
   * Keyed by the tbl names used in server changes and in sync_queue. Unmodifiable, and shared by
   * every instance and by SyncQueue.restartSync.
   */
  static final Map<String, SyncEntity> handlers = createHandlers();


  /**
   * Fails fast with a plain Exception if the database is not READY. Version name and code are read
   * once here and sent in the version header of each request.
   */
  public SyncManager(Context context) throws Exception {
    this.context = context;
    this.database = new GardenDatabase(context, new DatabaseFileHelperFactory());
    if (database.getState() != GardenDatabase.DbState.READY) {
      throw new Exception("database not ready");
    }
    this.userId = SyncAccount.getDeviceId(context);
    this.deviceId = getDeviceId();
    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    this.appVersionName = pInfo.versionName;
    this.appVersionCode = pInfo.versionCode;
  }

  /**
   * Applies server changes inside a transaction and re-checks SyncLock before each one so the UI
   * can abort. An abort or any exception leaves setTransactionSuccessful uncalled, so the open
   * transaction rolls back.
   */
  private void applyChangesFromServer(SQLiteDatabase db, JSONArray changes) throws InterruptedException, ExecutionException, TimeoutException, JSONException {
    Log.d("Sync","applyChangesFromServer: " + changes.length() + " changes");
    db.beginTransaction();
    try {
      for(int i=0; i<changes.length(); i++)
      {
        // Throwing here rolls back the changes applied since the last yield, and fetchChanges then
        // does not store the new sequence.
        if (SyncLock.isLocked()) {
          throw new InterruptedException("sync locked by UI");
        }
        JSONObject change = changes.getJSONObject(i);
        String action = change.getString("action");
        String tbl = change.getString("tbl");
        String parent = change.getString("parent");
        // parent_id is optional in a change; when it is absent, the empty string is passed to the
        // handler.
        String parent_id = "";
        try {
          parent_id = change.getString("parent_id");
        } catch (Exception ex) {}

        Log.d("Sync", "applyChange: " + action + " " + tbl);
        SyncEntity handler = handlers.get(tbl);

        // A delete needs only the id in the change. Other actions first fetch the full record from
        // its href, and the lock is taken only after that fetch returns, so it is not held during
        // the network wait.
        if (action.equals("delete")) {
          SyncLock.acquire();
          String syncId = change.getString("id");
          handler.deleteBySyncId(db, syncId, parent, parent_id);
        } else {
          JSONObject data = requestJson("getChanges", change.getString("href"));
          SyncLock.acquire();
          // An insert for a record that already exists locally is applied as an update, so a
          // change seen twice does not create a second row; for example, an insert with
          // existsBySyncId true goes to updateFromJson.
          if (action.equals("update") || handler.existsBySyncId(db, data, parent, parent_id)) {
            handler.updateFromJson(db, data, parent, parent_id);
          } else {
              handler.insertFromJson(db, data, parent, parent_id);
          }
        }
        SyncLock.release();
        // If another thread is waiting, this ends the transaction and starts a new one, committing
        // the changes applied so far.
        db.yieldIfContendedSafely();
      }
      // A lock taken during the last change still aborts the batch here, before it is marked
      // successful.
      if (SyncLock.isLocked()) {
        throw new InterruptedException();
      }
      db.setTransactionSuccessful();
    } finally {
      // Releasing again means an exception thrown between acquire and release does not leave the
      // lock held.
      SyncLock.release();
      db.endTransaction();
    }
  }

  /**
   * A null value becomes JSONObject.NULL because JSONObject.put with plain null would drop the
   * key.
   */
  public static JSONObject contentValuesToJson(ContentValues contentValues) throws JSONException {
    JSONObject jsonObject = new JSONObject();
    Set<Map.Entry<String,Object>> entries = contentValues.valueSet();
    for (Map.Entry<String, Object> entry : entries) {
      Object val = entry.getValue();
      if (val == null) val = JSONObject.NULL;
      jsonObject.put(entry.getKey(), val);
    }
    return jsonObject;
  }

  /**
   * The server's id key becomes sync_id, Integer values stay integers and JSON null becomes a null
   * column; every other value must be a String, since it is cast to one. Example:
   * {"id":"ab","qty":3} gives sync_id=ab, qty=3.
   */
  public static ContentValues jsonToContentValues(JSONObject jsonObject) throws JSONException {
    ContentValues contentValues = new ContentValues();
    Iterator keys = jsonObject.keys();
    while(keys.hasNext()) {
      String key = (String)keys.next();
      Object val = jsonObject.get(key);
      if (key.equals("id")) key = "sync_id";
      if (val instanceof Integer) {
        contentValues.put(key, (Integer)val);
      } else {
        /* Handle null entry */
        contentValues.put(key, JSONObject.NULL.equals(val) ? null : (String) val);
      }
    }
    return contentValues;
  }

  /**
   * Synchronous GET that queues the request and blocks the sync thread for up to 10 seconds.
   * Volley failures arrive as an ExecutionException whose cause is the VolleyError.
   */
  private JSONObject requestJson(String tag, String url) throws InterruptedException, ExecutionException, TimeoutException, JSONException {
    RequestFuture<JSONObject> future = RequestFuture.newFuture();
    SyncRequest req = new SyncRequest(tag, this.appVersionName, this.appVersionCode, this.userId, this.deviceId, null, Request.Method.GET, url, future, future);
    VolleySingleton.getInstance().getRequestQueue().add(req);
    return future.get(10, TimeUnit.SECONDS);
  }

  /**
   * The server's base URL, ending in "/". The preference lets a run point sync at another server.
   */
  private String baseUrl() {
    return PreferenceManager.getDefaultSharedPreferences(this.context).getString("sync_server_url", "https://sync.vegplot.example/sync/4/");
  }

  /**
   * Builds the path under data/. Example: ("myplants", "12", "notes", "34") gives
   * myplants/12/notes/34. An empty parent with a syncId of "", "null" or "0" gives just notes, the
   * collection path that a record without a server id is POSTed to.
   */
  private String buildPath(String parentName, String parentId, String tablename, String syncId) {
    List<String> urlList = new ArrayList();
    if (parentName.length() > 0) {
      urlList.add(parentName);
      urlList.add(parentId);
    }
    urlList.add(tablename);
    // "null" is what getString returns for a JSON null sync_id.
    if (syncId.length() > 0 && !syncId.equals("null") && !syncId.equals("0"))
      urlList.add(syncId);
    return StringUtils.joinList(urlList, "/");
  }

  /**
   * True while a network is connected or still connecting; false when there is no active network.
   */
  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
  }

  private static Map<String, SyncEntity> createHandlers() {
    // Insertion order is restartSync's queue order: user plants go up before the rows that name them as parent.
    Map<String,SyncEntity> tmp = new LinkedHashMap<>();
    tmp.put("myplants", new UserPlant());
    tmp.put("note", new PlantStore());
    tmp.put("plantings", new Planting());
    tmp.put("notes", new Note());
    tmp.put("wishlist", new WishlistItem());
    return Collections.unmodifiableMap(tmp);
  }

  /**
   * POSTs one local record and stores the id from the reply through handler.setSyncId, linking the
   * local row to its server copy. The row must hold parent, parent_id, tbl and sync_id, or
   * getString throws JSONException. An ignored status sets no sync id, but the caller still
   * dequeues the entry.
   */
  private void sendChange(JSONObject row, SQLiteDatabase db, int id, SyncEntity handler) throws InterruptedException, TimeoutException, JSONException, SyncException {
    String parentName = row.getString("parent");
    String parentId = row.getString("parent_id");
    String tableName = row.getString("tbl");
    String syncId = row.getString("sync_id");

    String path = baseUrl() + "data/" + buildPath(parentName, parentId, tableName, syncId);
    Log.d("Sync", "sendChange:" + path);
    try {
      RequestFuture<JSONObject> future = RequestFuture.newFuture();
      SyncRequest req = new SyncRequest("sendChange", this.appVersionName, this.appVersionCode, this.userId, this.deviceId, row, Request.Method.POST, path, future, future);
      VolleySingleton.getInstance().getRequestQueue().add(req);
      JSONObject response = future.get(10, TimeUnit.SECONDS);
      handler.setSyncId(db, id, response.getString("id"));
    } catch (ExecutionException ex) {
      Throwable cause = ex.getCause();
      if (!SyncException.isIgnored(cause, ignoredErrorCodes)) {
        throw SyncException.wrap("Failed to apply change", cause);
      }
    }
  }

  /**
   * DELETEs a record by its stored sync id; a 404 or 410 reply counts as done.
   */
  private void sendDelete(String tableName, String syncId, String parentName, String parentId) throws InterruptedException, TimeoutException, JSONException, SyncException {
    String path = baseUrl() + "data/" + buildPath(parentName, parentId, tableName, syncId);
    Log.d("Sync", "sendDelete:" + path);
    try {
      RequestFuture<JSONObject> future = RequestFuture.newFuture();
      SyncRequest req = new SyncRequest("sendDelete", this.appVersionName, this.appVersionCode, this.userId, this.deviceId, null, Request.Method.DELETE, path, future, future);
      VolleySingleton.getInstance().getRequestQueue().add(req);
      future.get(10, TimeUnit.SECONDS);
    } catch(ExecutionException ex) {
      Throwable cause = ex.getCause();
      if (!SyncException.isIgnored(cause, ignoredErrorCodes)) {
        throw SyncException.wrap("Failed to apply change", cause);
      }
    }
  }

  /**
   * Cancels every queued or in-flight request carrying this tag, such as the one passed to
   * register.
   */
  public static void cancelRequests(String tag) {
    VolleySingleton.getInstance().getRequestQueue().cancelAll(tag);
  }

  /**
   * Asynchronous: it returns at once and reports through callback. Name and email are saved to
   * preferences before the request, so they stay stored even if it fails. The user header is empty
   * here, and the body carries the device id under id.
   */
  public void register(final String tag, final String name, final String email, final int zid, final String postcode, final SyncCallback callback) {
    // store name/email locally
    PreferenceManager.getDefaultSharedPreferences(this.context)
      .edit()
      .putString("SYNC_NAME", name)
      .putString("SYNC_EMAIL", email)
      .apply();

    try {
      final String deviceId = this.getDeviceId();
      RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();
      JSONObject data = new JSONObject();
      data.put("name", name);
      data.put("email", email);
      data.put("postcode", postcode);
      data.put("zid", Integer.toString(zid));
      data.put("id", deviceId);
      data.put("label", StringUtils.deviceName());
      data.put("type", "android." + Build.MANUFACTURER);
      String url = baseUrl() + "subscribe";
      Log.d("Sync","register:" + url);
      queue.add(new SyncRequest(
        tag, this.appVersionName, this.appVersionCode, "", deviceId, data, Request.Method.POST, url,
        new com.android.volley.Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            try {
              callback.onSuccess(response.getString("confirm"));
            } catch (JSONException e) {
              callback.onParseError(e);
            }
          }
        },
        new com.android.volley.Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            Log.d("Sync", "register failed", error);
            try {
              // networkResponse is null when no reply arrived, as on a timeout; that exception,
              // like an unparsable body, falls through to the generic message.
              JSONObject obj = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8));
              callback.onError(obj.getString("error"));
            } catch (Exception ex) {
              callback.onError("An error occurred");
            }
          }
        }
      ));
    } catch (Exception ex) {
      // Reached when building the body or the request throws, before anything is queued.
      callback.onError("JSON failed!");
    }
  }

  /**
   * Requests data/<seq> and applies the returned changes, returning true only if there was at
   * least one. Example: seq 41 requests data/41, and a reply with three changes and seq 44 applies
   * all three and then stores 44.
   */
  public boolean fetchChanges() throws InterruptedException, TimeoutException, AuthFailureError, JSONException, SyncException {
    boolean fetchedChanges = false;
    SQLiteDatabase db = null;
    int syncSeq = SyncAccount.getSyncSeq(this.context);
    String url = baseUrl() + "data/" + Integer.toString(syncSeq);
    Log.d("Sync","getChanges: " + url);
    try {
      JSONObject result = requestJson("getChanges", url);
      JSONArray changes = result.getJSONArray("data");

      if (changes.length() > 0) {
        String contentText = context.getString(R.string.refreshing_your_garden);
        NotificationHelper.showNotification(this.context, this.context.getString(R.string.app_name), contentText);
        db = this.database.openWritableDatabase();
        applyChangesFromServer(db, changes);
        fetchedChanges = true;
      }

      /* soft repeat in case of an exception on applyChanges */
      SyncAccount.setSyncSeq(this.context, result.getInt("seq"));

    } catch (ExecutionException execException) {
      // Auth failures are rethrown as AuthFailureError so SyncAdapter counts them separately; a
      // 204 means nothing new and is not an error.
      Throwable cause = execException.getCause();
      if (cause instanceof AuthFailureError) {
        throw (AuthFailureError) cause;
      } else if (!SyncException.isIgnored(cause, new int[]{HttpURLConnection.HTTP_NO_CONTENT})) {
        Log.d("Sync", "Err: " + execException.getMessage() + " " + execException.toString());
        throw SyncException.wrap("Fetch changes failed", cause);
      } else {
        Log.d("Sync","getChanges: NO_CONTENT");
        // A first sync answered with 204 still moves the sequence from 0 to 1, so the next request
        // is data/1.
        if (syncSeq == 0) {
          SyncAccount.setSyncSeq(this.context, 1);
        }
        return fetchedChanges;
      }
    } finally {
      // db is opened only when there were changes, so it may still be null here.
      if (db != null && db.isOpen()) {
        db.close();
      }
    }
    return fetchedChanges;
  }

  /**
   * ANDROID_ID is sent as the device id on every request and mixed into the request key.
   */
  public String getDeviceId() {
    return Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  /**
   * Drains sync_queue in id order, so actions reach the server in the order they were queued. Each
   * entry is removed only after its request returns or is ignored. The first failure stops the
   * loop and is rethrown as SyncException, leaving that entry and the later ones for the next run.
   */
  void sendChanges() throws SyncException  {
    Log.d("Sync","sendChanges");
    SQLiteDatabase db = null;
    Cursor cursor = null;
    try {
      db = this.database.openWritableDatabase();
      cursor = SyncQueue.queryQueue(db);
      if (cursor.getCount() > 0) {
        String contentText = context.getString(R.string.refreshing_your_garden);
        NotificationHelper.showNotification(this.context, this.context.getString(R.string.app_name), contentText);
        while (cursor.moveToNext()) {
          // Column indexes follow queryQueue's select list: id, record_id, tbl, action, sync_id,
          // parent_type, parent_sync_id.
          long id = cursor.getLong(0);
          String tbl = cursor.getString(2);
          String action = cursor.getString(3);
          int recordId = cursor.getInt(1);
          Log.d("Sync", "sending " + tbl + " " + action + " [" + recordId + "]");

          // A delete is sent from the sync id and parent stored in its queue entry, while other
          // actions read the current row through its handler.
          if (action.equals("D")) {
            String syncId = cursor.getString(4);
            String parentName = cursor.getString(5);
            String parentId = cursor.getString(6);
            sendDelete(tbl, syncId, parentName, parentId);
          } else {
            Log.d("Sync", "get send");
            SyncEntity handler = handlers.get(tbl);
            JSONObject data = handler.toJson(db, recordId);
            // When toJson returns null, nothing is sent, but the entry is still dequeued below.
            if (data != null) {
              sendChange(data, db, recordId, handler);
            } else {
              Log.d("Sync", "skipping send for missing entity");
            }
          }
          SyncQueue.removeQueueEntry(db, id);
        }
      } else {
        Log.d("Sync", "no changes to send");
      }
    } catch (Exception ex) {
      throw SyncException.wrap("Failed to send change to cloud", ex);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      if (db!= null && db.isOpen()) {
        db.close();
      }
    }
  }

  /**
   * Volley request carrying JSON both ways. The body always holds a ts timestamp, and for methods
   * other than POST its keys also become query parameters. Only 200 and 202 count as success, and
   * getHeaders adds a key derived from the device id and that timestamp.
   */
  static class SyncRequest extends JsonRequest<JSONObject> {
    private final int timeoutMs = 15000;
    private final int maxRetries = 1;
    private final float backoffMultiplier = 1.5f;

    private final String appVersionName;
    private final int appVersionCode;
    private final String userId;
    private final String deviceId;
    private final JSONObject body;

    SyncRequest(String tag, String appVName, int appVCode, String uid, String did, JSONObject data, int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) throws JSONException {
      super(method, url, null, listener, errorListener);
      this.setTag(tag);

      // Sets a 15 s first timeout and one retry; Volley grows the timeout by the multiplier, so
      // the retry gets 15000 + 15000 × 1.5 = 37500 ms.
      RetryPolicy policy = new DefaultRetryPolicy(timeoutMs, maxRetries, backoffMultiplier);
      this.setRetryPolicy(policy);

      this.appVersionName = appVName;
      this.appVersionCode = appVCode;
      this.userId = uid;
      this.deviceId = did;
      // A null body becomes an empty object so ts can always be added; when data is passed, ts is
      // written into the caller's object.
      this.body = data != null ? data : new JSONObject();
      this.body.put("ts", this.getTimestamp());
    }

    @Override
    public String getUrl() {
      // Example: a GET with body {ts: 1000} to data/7 becomes data/7?ts=1000; any exception while
      // building the query yields the literal BADURL.
      String url = super.getUrl();
      if (getMethod() != Method.POST) {
        try {
          if (body.length() > 0) {
            List list = new ArrayList<>();
            Iterator it = body.keys();
            while (it.hasNext()) {
              String key = (String)it.next();
              list.add(key + "=" + body.get(key));
            }
            url = url + "?" + StringUtils.joinList(list, "&");
          }
        } catch (Exception ex) {
          url = "BADURL";
        }
      }
      return url;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
      VolleyError err;
      int sts = response.statusCode;
      if (sts != HttpURLConnection.HTTP_OK && sts != HttpURLConnection.HTTP_ACCEPTED) {
        return Response.error(new ServerError(response));
      }

      try {
        String jsonStr = new String(response.data, "UTF-8");
        JSONObject jsonObj = new JSONObject(jsonStr);
        return Response.success(jsonObj, HttpHeaderParser.parseCacheHeaders(response));
      } catch (UnsupportedEncodingException e) {
        err = new ParseError(e);
      } catch (JSONException e) {
        err = new ParseError(e);
      }
      return Response.error(err);
    }

    String getTimestamp() {
      return Long.toString(DateUtils.currentTimeSeconds());
    }

    /**
     * Hashes a fixed salt, the device id and the timestamp with SHA-256, hashes the toHex text of
     * that digest again, and keeps the first 32 characters.
     */
    String computeKey(String deviceId, String timestamp) {
      String secret = "SYNC_SALT_PLACEHOLDER";
      String data = secret + deviceId + timestamp;
      return sha256(sha256(data)).substring(0,32);
    }

    String sha256(String base) {
      try {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // getBytes uses the default charset, which is UTF-8 on Android.
        return new String(ByteUtils.toHex(digest.digest(base.getBytes())));
      } catch (NoSuchAlgorithmException e) {
        throw new RuntimeException(e.getMessage());
      }
    }

    @Override
    public byte[] getBody() {
      if (this.body.length() > 0) {
        try {
          String encoding = getParamsEncoding();
          return this.body.toString().getBytes(encoding);
        } catch (UnsupportedEncodingException ex) {
          throw new RuntimeException("Encoding not supported", ex);
        }
      }
      return null;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
      Map<String, String> headers = super.getHeaders();
      if (headers == null || headers.equals(Collections.emptyMap())) {
        headers = new HashMap<String, String>();
      }

      headers.put("User-Agent", "android");
      if (getMethod() == Method.POST) {
        headers.put("Content-Type", "application/json; charset=utf-8");
      } else {
        headers.put("Accept", "application/json");
        headers.put("Accept-Charset", "utf8");
      }
      headers.put("X-Gardenate-User", this.userId);
      headers.put("X-Gardenate-Version", this.appVersionName + "/" + this.appVersionCode);
      try {
        // The key ties each request to this device id and the ts in the body; a missing ts becomes
        // AuthFailureError.
        String key = this.computeKey(this.deviceId, this.body.getString("ts"));
        headers.put("X-Gardenate-Key", key);
      } catch(JSONException ex) {
        throw new AuthFailureError();
      }
      return headers;
    }
  }
}
