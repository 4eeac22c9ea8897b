/*
 * Keeps sync_queue, the ordered list of local inserts, updates and deletes that
 * SyncManager.sendChanges sends to the server. Writers add a table key, a local record id and an
 * action letter I, U or D. Deletes also carry the sync id and parent needed to build the server
 * path. restartSync rebuilds the queue so every local row is sent again as new.
 */
package com.welnonex.gardenate.sync;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Map;

import cloudsync.SyncEntity;
import cloudsync.SyncTableInfo;

import app.garden2.StringUtil;

public class SyncQueue {
  static void clearQueue(SQLiteDatabase db) {
    db.delete("sync_queue", null, null);
  }

  /**
   * Drops every pending entry for one record, whatever its action.
   */
  public static void removeFromQueue(SQLiteDatabase db, String table, long id) {
    String idString = Long.toString(id);
    db.delete("sync_queue", "record_id=? AND tbl=?", new String[]{idString, table});
  }

  /**
   * Nulls sync_id in every row of the table, so each record is next POSTed to its collection path
   * and gets a fresh server id.
   */
  private static void clearSyncIds(SQLiteDatabase db, String table) {
    ContentValues values = new ContentValues();
    values.putNull("sync_id");
    db.update(table, values, null, null);
  }

  /**
   * Any queued insert or update for the record is discarded first. A delete is queued only when
   * the record has a sync id, since a record without one has no server copy to remove.
   */
  public static void enqueueDelete(SQLiteDatabase db, String table_name, long record_id, String sync_id, String parent_name, String parent_id) {
    removeFromQueue(db, table_name, record_id);
    if (!StringUtil.isNullOrEmpty(sync_id)) {
      ContentValues values = new ContentValues();
      values.put("sync_id", sync_id);
      values.put("record_id", record_id);
      values.put("tbl", table_name);
      values.put("parent_sync_id", parent_id);
      values.put("parent_type", parent_name);
      values.put("action", "D");
      db.insert("sync_queue", null, values);
    }
  }

  /**
   * Removes one entry by the queue's own id, not by the record id.
   */
  static void removeQueueEntry(SQLiteDatabase db, long id) {
    db.delete("sync_queue", "id=" + id, null);
  }

  public static Cursor queryQueue(SQLiteDatabase db) {
    String sql = "SELECT id,record_id,tbl,action,sync_id,parent_type,parent_sync_id FROM sync_queue ORDER BY id";
    return db.rawQuery(sql, null);
  }

  public static void enqueueInsert(SQLiteDatabase db, String table_name, long record_id) {
    enqueue(db, table_name, record_id, "I");
  }

  /**
   * Queues an insert for each row's key in key order; name is the handler key stored as tbl, not
   * the SQL table name.
   */
  private static void enqueueAllRows(SQLiteDatabase db, String table, String name, String key) {
    Cursor cursor = db.rawQuery("SELECT " + key + " FROM " + table + " ORDER BY " + key, null);
    while (cursor.moveToNext()) {
      long id = cursor.getLong(0);
      ContentValues values = new ContentValues();
      values.put("tbl", name);
      values.put("action", "I");
      values.put("record_id", id);
      db.insert("sync_queue", null, values);
    }
    cursor.close();
    // Cleared after queuing, so those inserts go out without old server ids.
    clearSyncIds(db, table);
  }

  /**
   * Runs in one transaction: on any failure it is logged and rolled back, leaving the old queue
   * and sync ids as they were.
   */
  public static void restartSync(SQLiteDatabase db) {
    db.beginTransaction();
    try {
      clearQueue(db);
      Map<String, SyncEntity> handlers = SyncManager.handlers;
      for (Map.Entry<String, SyncEntity> entry : handlers.entrySet()) {
        String tbl = entry.getKey();
        SyncEntity handler = entry.getValue();
        SyncTableInfo tableInfo = handler.getSyncTableInfo();
        enqueueAllRows(db, tableInfo.tableName, tbl, tableInfo.idColumn);
      }
      db.setTransactionSuccessful();
    } catch (Exception ex) {
      Log.d("SyncDB", "restartSync FAILED: ", ex);
    } finally {
      db.endTransaction();
    }
  }

  public static void enqueueUpdate(SQLiteDatabase db, String table_name, long record_id) {
    enqueue(db, table_name, record_id, "U");
  }

  /**
   * Unlike enqueueDelete, this keeps earlier entries, so several actions for one record can be
   * queued.
   */
  static void enqueue(SQLiteDatabase db, String table_name, long id, String action) {
    ContentValues values = new ContentValues();
    values.put("record_id", id);
    values.put("tbl", table_name);
    values.put("action", action);
    db.insert("sync_queue", null, values);
  }
}
