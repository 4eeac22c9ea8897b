/*
 * A user note stored in user.my_notes, with its text, date, display order and sync id; it can be
 * saved, deleted, passed between components as a Parcelable and exchanged with a cloud sync layer.
 * save picks update or insert by whether id is positive and queues the matching sync event in the
 * same transaction. delete queues a sync delete, then removes the note and its image rows
 * together. The sync methods find rows by sync_id, while local edits use the numeric id, and
 * images in user.my_note_images are handled through ImageRecord.
 */
package app.garden2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.welnonex.gardenate.sync.SyncManager;
import com.welnonex.gardenate.sync.SyncQueue;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import cloudsync.SyncEntity;
import cloudsync.SyncTableInfo;

public class Note implements SyncEntity, Parcelable {
    private long id;
    public String notes;
    private long displayOrder;
    private long notesDate;
    private String syncId;
    /**
     * Set only by setNotes and setNotesDate when a value really changes; save never clears it, and
     * it is not parcelled, so an unparcelled copy starts with false.
     */
    private boolean dirty=false;

    public Note() {
        id=0;
        notes="";
        displayOrder=0;
        // A new note is dated now, and its empty syncId is what gets written to sync_id on first
        // insert.
        notesDate= Calendar.getInstance().getTimeInMillis();
        syncId="";
    }

    /**
     * load's result is ignored here; when the id has no row the fields keep their Java defaults,
     * so notes is null.
     */
    public Note(SQLiteDatabase db, long id) {
        this.id = id;
        load(db);
    }

    public static List<ImageRecord> getNoteImages(Context context, SQLiteDatabase db, long noteId) {
        return ImageRecord.queryImages(context, db, "user.my_note_images", "note_id", noteId);
    }

    private void update(SQLiteDatabase db) {
        // Updates by numeric id, then queues an update for the "notes" sync table; save wraps both
        // in one transaction.
        db.update("user.my_notes", toContentValues(), "id=" + id, null);
        SyncQueue.enqueueUpdate(db, "notes", id);
    }

    private void insert(SQLiteDatabase db) {
        // The row id returned by insert becomes this note's id before it is handed to the sync
        // queue, so later saves take the update path.
        id = db.insert("user.my_notes", null, toContentValues());
        SyncQueue.enqueueInsert(db, "notes", id);
    }

    private ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("notes", notes);
        cv.put("display_order", displayOrder);
        cv.put("notes_date", notesDate);
        cv.put("sync_id", syncId);
        return cv;
    }

    public String getNotes() {
        return notes;
    }

    public long getId() {
        return id;
    }

    public boolean isDirty() {
        return dirty;
    }

    boolean load(SQLiteDatabase db) {
        // Reads only the four data columns; id itself stays as set by the caller.
        String q = "SELECT notes,display_order,notes_date,sync_id FROM user.my_notes g WHERE g.id=" + Long.toString(id);
        Log.d("MyNotes", q);
        Cursor c = db.rawQuery(q, null);
        // False when no row has this id, in which case every field keeps its prior value.
        boolean ret=c.moveToFirst();
        if (ret) {
            notes = c.getString(0);
            displayOrder = c.getLong(1);
            notesDate = c.getLong(2);
            syncId = c.getString(3);
        }
        c.close();
        return ret;
    }

    public void save(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // Only a positive id counts as stored; the default constructor's 0 causes an insert.
            if (id > 0) update(db);
            else insert(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void setNotesDate(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // set changes only the date fields, and month is zero-based as in Calendar; the time of
        // day stays the current time, so setting the same day again usually gives different millis
        // and marks the note dirty.
        c.set(year, month, day);
        long d=c.getTimeInMillis();
        if (d!=notesDate) {
            dirty=true;
            notesDate=d;
        }
    }

    public Calendar getNotesDateCalendar() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(notesDate);
        return c;
    }

    public void setNotes(String notes) {
        // Compares by content, so setting the same text leaves dirty unchanged; this.notes must be
        // non-null here.
        if (!this.notes.equals(notes)) {
            dirty=true;
            this.notes = notes;
        }
    }
    @Override
    public void updateFromJson(SQLiteDatabase db, JSONObject entity, String parentTable, String parentSyncId) throws JSONException {
        ContentValues cv = SyncManager.jsonToContentValues(entity);
        String syncId = cv.getAsString("sync_id");
        // sync_id is the match key, so it is removed from the values and the update never rewrites
        // it.
        cv.remove("sync_id");
        db.update("user.my_notes", cv, "sync_id=?", new String[]{syncId});
    }
    @Override
    public void insertFromJson(SQLiteDatabase db, JSONObject entity, String parentTable, String parentSyncId) throws JSONException {
        ContentValues cv = SyncManager.jsonToContentValues(entity);
        // Inserts the JSON fields as they come, including sync_id, so the local row keeps the
        // remote identity.
        db.insert("user.my_notes", null, cv);
    }
    @Override
    public void deleteBySyncId(SQLiteDatabase db, String syncId, String parentTable, String parentSyncId) {
        // A null sync id matches no row
        if (syncId == null) return;
        db.delete("user.my_notes", "sync_id=?", new String[]{syncId});
    }
    @Override
    public void setSyncId(SQLiteDatabase db, long id, String syncId) {
        ContentValues cv = new ContentValues();
        cv.put("sync_id", syncId);
        db.update("user.my_notes", cv, "id=?", new String[]{Long.toString(id)});
    }
    @Override
    public JSONObject toJson(SQLiteDatabase db, long id) throws JSONException {
        // Reuses this object as a buffer: id is overwritten and load refills the fields; null when
        // the row no longer exists.
        this.id = id;
        if (!load(db)) return null;
        JSONObject j = SyncManager.contentValuesToJson(toContentValues());
        j.put("tbl", "notes");
        // Notes have no parent entity, so the parent fields are empty and 0.
        j.put("parent", "");
        j.put("parent_id", 0);
        return j;
    }
    @Override
    public boolean existsBySyncId(SQLiteDatabase db, JSONObject json, String parentTable, String parentSyncId) throws JSONException {
        ContentValues cv = SyncManager.jsonToContentValues(json);
        return SqlQueryHelper.exists(db, "user.my_notes", "sync_id", cv.getAsString("sync_id"));
    }
    @Override
    public SyncTableInfo getSyncTableInfo() {
        return new SyncTableInfo("user.my_notes", "id");
    }

    public void addImage(SQLiteDatabase db, Uri image, long imageDate) {
        ImageRecord.insertImage(db, "user.my_note_images", "note_id", getId(), image, imageDate);
    }

    public void delete(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // Queued before the rows go, using the syncId held by this object; the queue entry and
            // both deletes commit or roll back together.
            SyncQueue.enqueueDelete(db, "notes", id, syncId, "", "");
            db.delete("user.my_notes", "id=?", new String[] {String.valueOf(id)});
            db.delete("user.my_note_images", "note_id=?", new String[] {String.valueOf(id)});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void removeImage(SQLiteDatabase db, Uri image) {
        ImageRecord.deleteImage(db, "user.my_note_images", "note_id", getId(), image);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor exactly: id, displayOrder, notesDate,
        // notes, syncId.
        dest.writeLong(id);
        dest.writeLong(displayOrder);
        dest.writeLong(notesDate);
        dest.writeString(notes);
        dest.writeString(syncId);
    }
    private Note(Parcel src) {
        id = src.readLong();
        displayOrder = src.readLong();
        notesDate = src.readLong();
        notes = src.readString();
        syncId = src.readString();
    }
    public final static Creator<Note> CREATOR = new Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel source) {
            return new Note(source);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };

    public List<ImageRecord> getImages(Context context, SQLiteDatabase db) {
        return getNoteImages(context, db, getId());
    }
}
