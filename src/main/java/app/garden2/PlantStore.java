/*
 * Syncs plant notes held in user.my_plant_notes, a table keyed by plant_id with one note row per
 * plant. Rows arriving from sync are upserted by insertFromJson and updateFromJson after the
 * parent plant's local id is resolved. toJson builds the outgoing record for one plant. The static
 * setters serve local edits: each write and the matching SyncQueue entry run in one transaction.
 * Deleting through sync blanks the note text and keeps the row.
 */
package app.garden2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnonex.gardenate.sync.SyncQueue;

import org.json.JSONException;
import org.json.JSONObject;

import cloudsync.SyncEntity;
import cloudsync.SyncTableInfo;

public class PlantStore implements SyncEntity {

    @Override
    public void insertFromJson(SQLiteDatabase db, JSONObject noteJson, String parentTable, String parentSyncId) throws JSONException {
        String note = noteJson.isNull("notes") ? null : noteJson.getString("notes");
        // If is_hidden is missing or cannot be read as an int, the exception is swallowed and the
        // note is stored as visible.
        int hidden = 0;
        try {
            hidden = noteJson.getInt("is_hidden");
        } catch (Exception ignored) {
        }
        
        // Resolve actual parent ID
        long actualParentId = Plant.resolveId(db, parentTable, parentSyncId);
        upsertNote(db, actualParentId, note, hidden);
    }

    @Override
    public boolean existsBySyncId(SQLiteDatabase db, JSONObject noteJson, String parentTable, String parentSyncId) {
        // This returns false for every input. insertFromJson upserts by plant_id, so an incoming
        // note updates an existing row instead of adding a second one.
        return false;
    }

    @Override
    public JSONObject toJson(SQLiteDatabase db, long actualParentId) throws JSONException {
        // The LEFT JOIN keeps the note even when no matching row exists in user.my_plants. Column
        // 3 is then null, and that value is only read for user plants.
        Cursor c = db.rawQuery("SELECT n.sync_id, n.notes, n.is_hidden, p.sync_id AS pid " +
            "FROM user.my_plant_notes n " +
            "LEFT JOIN user.my_plants p ON(p.id=n.plant_id) " +
            "WHERE n.plant_id=?", new String[]{String.valueOf(actualParentId)});
        JSONObject json = null;
        // When the plant has no note row, the method returns null.
        if (c.moveToFirst()) {
            json = new JSONObject();
            json.put("tbl", "note");
            json.put("sync_id", c.getLong(0));
            String n = c.getString(1);
            json.put("notes", n == null ? JSONObject.NULL : n);
            json.put("is_hidden", c.getInt(2));
            json.put("notes_date", 0);
            
            String resolvedTable = Plant.getTableName(actualParentId);
            json.put("parent", resolvedTable);
            // A user plant is referred to by its sync_id, and any other plant by its local id.
            if (Plant.isUserPlant(actualParentId)) {
                json.put("parent_id", c.getLong(3));
            } else {
                json.put("parent_id", actualParentId);
            }
        }
        c.close();
        return json;
    }

    @Override
    public void updateFromJson(SQLiteDatabase db, JSONObject json, String parentTable, String parentSyncId) throws JSONException {
        // Handled the same way as an import
        insertFromJson(db, json, parentTable, parentSyncId);
    }

    @Override
    public void setSyncId(SQLiteDatabase db, long actualParentId, String noteSyncId) {
        // Nothing to do for plant notes
    }

    private void upsertNote(SQLiteDatabase db, long actualParentId, String note, int hidden) {
        ContentValues values = new ContentValues();
        values.put("notes", note);
        values.put("is_hidden", hidden);
        
        // The update-or-insert choice depends on whether a row for this plant exists. plant_id is
        // added to the values only on insert, because an update already targets it through the
        // where clause.
        Cursor c = db.rawQuery("SELECT plant_id FROM user.my_plant_notes WHERE plant_id=?", new String[]{String.valueOf(actualParentId)});
        if (c.moveToFirst()) {
            db.update("user.my_plant_notes", values, "plant_id=" + actualParentId, null);
        } else {
            values.put("plant_id", actualParentId);
            db.insert("user.my_plant_notes", null, values);
        }
        c.close();
    }

    public static void setNoteHidden(SQLiteDatabase db, long plantId, boolean hide) {
        // If either the note write or the enqueue throws, the transaction ends without being
        // marked successful and both are rolled back together.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("is_hidden", hide ? 1 : 0);
            Cursor c = db.rawQuery("SELECT plant_id FROM user.my_plant_notes WHERE plant_id=?", new String[]{String.valueOf(plantId)});
            if (c.moveToFirst()) {
                db.update("user.my_plant_notes", values, "plant_id=" + plantId, null);
                // The queued operation matches the write: an update for an existing row, an insert
                // for a new one. A new row created here sets only is_hidden.
                SyncQueue.enqueueUpdate(db, "note", plantId);
            } else {
                values.put("plant_id", plantId);
                db.insert("user.my_plant_notes", null, values);
                SyncQueue.enqueueInsert(db, "note", plantId);
            }
            c.close();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static void setNoteText(SQLiteDatabase db, long plantId, String noteText) {
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("notes", noteText);
            // This follows the same pattern as setNoteHidden, except a newly inserted row sets
            // only notes.
            Cursor c = db.rawQuery("SELECT plant_id FROM user.my_plant_notes WHERE plant_id=?", new String[]{String.valueOf(plantId)});
            if (c.moveToFirst()) {
                db.update("user.my_plant_notes", values, "plant_id=" + plantId, null);
                SyncQueue.enqueueUpdate(db, "note", plantId);
            } else {
                values.put("plant_id", plantId);
                db.insert("user.my_plant_notes", null, values);
                SyncQueue.enqueueInsert(db, "note", plantId);
            }
            c.close();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void deleteBySyncId(SQLiteDatabase db, String table, String rowId, String syncId) {
        ContentValues values = new ContentValues();
        // The row is not removed. Its text becomes an empty string and is_hidden is left
        // unchanged.
        values.put("notes", "");
        long actualParentId = Plant.resolveId(db, rowId, syncId);
        db.update("user.my_plant_notes", values, "plant_id=" + actualParentId, null);
    }

    @Override
    public final SyncTableInfo getSyncTableInfo() {
        // This names the table and its key column. Notes are matched by plant_id, not by a sync id
        // of their own.
        return new SyncTableInfo("user.my_plant_notes", "plant_id");
    }
}
