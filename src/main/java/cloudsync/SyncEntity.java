package cloudsync;

import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One synced table: SyncManager sends its rows as JSON and applies server changes through it.
 * parent and parentId name the row's parent on the server ("" when it has none).
 */
public interface SyncEntity {
  void deleteBySyncId(SQLiteDatabase db, String syncId, String parent, String parentId);

  boolean existsBySyncId(SQLiteDatabase db, JSONObject json, String parent, String parentId) throws JSONException;

  void updateFromJson(SQLiteDatabase db, JSONObject json, String parent, String parentId) throws JSONException;

  void insertFromJson(SQLiteDatabase db, JSONObject json, String parent, String parentId) throws JSONException;

  /** Stores the id the server gave the local record id. */
  void setSyncId(SQLiteDatabase db, long id, String syncId);

  /** The row as sent to the server, or null when no row has this id. */
  JSONObject toJson(SQLiteDatabase db, long id) throws JSONException;

  SyncTableInfo getSyncTableInfo();
}
