/*
 * Models a user-created plant stored as one row of user.my_plants. Local edits go through save and
 * delete, which run in a transaction and queue a sync entry. Changes arriving from sync come
 * through the SyncEntity methods with queuing turned off, so they are not sent back out.
 * loadFromDatabase fills the stored fields and resets the rest to fixed values. buildValues
 * produces the column values that toJson sends and save writes. The Parcelable members pass a
 * plant between Android components, using a fixed field order.
 */
package app.garden2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.welnonex.gardenate.sync.SyncManager;
import com.welnonex.gardenate.sync.SyncQueue;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import cloudsync.SyncEntity;
import cloudsync.SyncTableInfo;

/**
 * Plant stored as a row of user.my_plants, with sync and Parcel support. buildValues and
 * loadFromDatabase together define which field goes into which column.
 */
public final class UserPlant extends Plant implements SyncEntity, Parcelable {

    /**
     * The plant's sync identifier. It is null for a plant built by the no-argument constructor. It
     * is written to the sync_id column and passed to the delete sync entry.
     */
    private String syncId;

    public UserPlant() {
        plantId = 0;
        zoneId = 0;
        commonName = "";
        sciName = "";
        details = "";
        hints = "";
        culinaryHints = "";
        harvestHint = "";
        spacing = "";
        sowing = "";
        companionsGood = "";
        companionsBad = "";
        rotationGroup = 6;
        sowTempMin = 20;
        sowTempMax = 25;
        harvestDaysMin = 50;
        harvestDaysMax = 60;
        spacingMin = 0;
        spacingMax = 0;
        myNotes = "";
        syncId = null;
        germinateDaysMin = 0;
        germinateDaysMax = 0;
        propagation = PropagationType.SEED;
    }

    public UserPlant(SQLiteDatabase db, long plantId, int zoneId) {
        this.plantId = plantId;
        this.zoneId = zoneId;
        // The boolean result is ignored, so an id with no row leaves every field except plantId
        // and zoneId as it was before the load.
        loadFromDatabase(db);
    }

    private UserPlant(Parcel in) {
        // Read order must match writeToParcel exactly. Fields not listed, such as alias,
        // culinaryHints and propagation, are not carried through a Parcel.
        plantId = in.readLong();
        zoneId = in.readInt();
        commonName = in.readString();
        sciName = in.readString();
        details = in.readString();
        hints = in.readString();
        harvestHint = in.readString();
        spacing = in.readString();
        sowing = in.readString();
        companionsGood = in.readString();
        companionsBad = in.readString();
        rotationGroup = in.readInt();
        sowTempMin = in.readInt();
        sowTempMax = in.readInt();
        harvestDaysMin = in.readInt();
        harvestDaysMax = in.readInt();
        spacingMin = in.readInt();
        spacingMax = in.readInt();
        myNotes = in.readString();
        syncId = in.readString();
        sowMonths = in.createIntArray();
        harvestMonths = in.createIntArray();
    }


    private void insertPlant(SQLiteDatabase db, ContentValues values, boolean sync) {
        // A fresh id is assigned before the insert and also stored in this object. Any "id"
        // already in values, for example one from sync JSON, is overwritten.
        plantId = nextId(db);
        values.put("id", plantId);
        db.insert("user.my_plants", null, values);
        if (sync) {
            SyncQueue.enqueueInsert(db, "myplants", plantId);
        }
    }

    private static void deletePlant(SQLiteDatabase db, long plantId, String syncId, boolean sync) {
        // Images are deleted first because they are found through a subquery on the my_garden
        // rows. Deleting my_garden first would leave those images with no way to reach them.
        db.execSQL(
                "delete from user.my_garden_images where my_garden_id IN (select id from user.my_garden where plant_id=?)",
                new String[]{String.valueOf(plantId)}
        );
        db.delete("user.my_garden", "plant_id=" + plantId, null);
        db.delete("user.my_wishlist", "plant_id=" + plantId, null);
        db.delete("user.my_plant_notes", "plant_id=" + plantId, null);
        // The plant row goes last, after every row that refers to it by plant_id.
        db.delete("user.my_plants", "id=" + plantId, null);
        if (sync) {
            SyncQueue.enqueueDelete(db, "myplants", plantId, syncId, "", "");
        }
    }

    /**
     * Each column is written from the getter of the same name and read back by loadFromDatabase.
     * Keep both methods in step. getSowMonths()
     * must hold at least 12 entries.
     */
    private ContentValues buildValues() {
        ContentValues values = new ContentValues();
        values.put("sync_id", syncId);
        values.put("common_name", getCommonName());
        values.put("sci_name", getSciName());
        values.put("alias", getAlias());
        values.put("details", getDetails());
        values.put("companions_good", getCompanionsGood());
        values.put("companions_bad", getCompanionsBad());
        values.put("harvest_hint", getHarvestHint());
        values.put("harvest_days_min", getHarvestDaysMin());
        values.put("harvest_days_max", getHarvestDaysMax());
        values.put("sowing", getSowing());
        values.put("sow_temp_min", getSowTempMin());
        values.put("sow_temp_max", getSowTempMax());
        values.put("spacing", getSpacing());
        values.put("spacing_min", getSpacingMin());
        values.put("spacing_max", getSpacingMax());
        values.put("rotation_group", getRotationGroup());
        values.put("hints", getHints());
        // Array index i maps to column month_(i+1), so getSowMonths()[0] is stored as month_1 and
        // index 11 as month_12.
        for (int i = 0; i < 12; i++) {
            values.put(String.format(Locale.US, "month_%d", i + 1), getSowMonths()[i]);
        }
        return values;
    }

    private long nextId(SQLiteDatabase db){
        // Custom plants get ids from 9999 upwards
        Long maxId = SqlQueryHelper.queryLong(db, "SELECT MAX(id) FROM user.my_plants", null);
        // With no rows, MAX is null and the result is 9999. A maximum of 500 also gives 9999, and
        // a maximum of 12000 gives 12001.
        return (maxId == null || maxId < 9999) ? 9999 : maxId + 1;
    }

    public static UserPlant load(SQLiteDatabase db, long plantId) {
        return new UserPlant(db, plantId, 0);
    }

    private boolean loadFromDatabase(SQLiteDatabase db) {
        final String[] columns = {
                "common_name",
                "details",
                "alias",
                "spacing",
                "rotation_group",
                "harvest_days_min",
                "harvest_days_max",
                "sow_temp_min",
                "sow_temp_max",
                "COALESCE(pn.notes,'') AS my_notes",
                "hints",
                "p.sync_id",
                "month_1",
                "month_2",
                "month_3",
                "month_4",
                "month_5",
                "month_6",
                "month_7",
                "month_8",
                "month_9",
                "month_10",
                "month_11",
                "month_12"
        };
        // The LEFT JOIN lets a plant with no notes row still load, and COALESCE then turns its
        // missing notes into an empty string.
        final String sql = "SELECT " + TextUtils.join(",", columns) + " " +
                "FROM user.my_plants p LEFT JOIN user.my_plant_notes pn " +
                "ON (pn.plant_id=p.id) WHERE p.id=?";
        try (Cursor cursor = db.rawQuery(sql, new String[]{Long.toString(plantId)})) {
            if (cursor.moveToFirst()) {
                // The cursor indices follow the order of the columns array. Adding or moving a
                // column means renumbering every getter below.
                commonName = cursor.getString(0);
                details = cursor.getString(1);
                alias = cursor.getString(2);
                spacing = cursor.getString(3);
                rotationGroup = cursor.getInt(4);
                harvestDaysMin = cursor.getInt(5);
                harvestDaysMax = cursor.getInt(6);
                sowTempMin = cursor.getInt(7);
                sowTempMax = cursor.getInt(8);
                myNotes = cursor.getString(9);
                hints = cursor.getString(10);
                syncId = cursor.getString(11);
                for (int i = 0; i < 12; i++) {
                    // sowMonths and harvestMonths must already hold at least 12 entries, because
                    // they are filled by index and not reallocated.
                    sowMonths[i] = cursor.getInt(12 + i);
                    harvestMonths[i] = 0;
                }

                // These fields have no column in user.my_plants. They are reset to fixed values so
                // nothing stale remains from an earlier load of this object.
                harvestHint = "";
                sowing = "";
                companionsGood = "";
                companionsBad = "";
                sciName = "";
                spacingMin = 0;
                spacingMax = 0;
                seedlingDays = 0;
                germinateDaysMin = -1;
                germinateDaysMax = -1;
                propagation = PropagationType.SEED;
                return true;
            }
        }
        return false;
    }

    public static UserPlant create() {
        return new UserPlant();
    }

    private boolean existsInDatabase(SQLiteDatabase db) {
        // A missing row makes queryLong's result differ from plantId, so the method returns false.
        return Long.valueOf(plantId).equals(SqlQueryHelper.queryLong(db, "SELECT id FROM user.my_plants WHERE id=?",
                new String[]{Long.toString(plantId)}));
    }


    private void updatePlant(SQLiteDatabase db, long plantId, ContentValues values, boolean sync) {
        db.update("user.my_plants", values, "id=" + plantId, null);
        if (sync) {
            SyncQueue.enqueueUpdate(db, "myplants", plantId);
        }
    }

    @Override
    public final SyncTableInfo getSyncTableInfo() {
        // Names the table and key column that the sync code uses for this entity.
        return new SyncTableInfo("user.my_plants", "id");
    }

    @Override
    public boolean isPerennial() {
        return true;
    }


    @Override
    public boolean existsBySyncId(SQLiteDatabase db, JSONObject json, String table, String parent_table) throws JSONException {
        return SqlQueryHelper.exists(db, "user.my_plants", "sync_id",
                SyncManager.jsonToContentValues(json).getAsString("sync_id"));
    }

    @Override
    public void deleteBySyncId(SQLiteDatabase db, String syncId, String table, String parent_table) {
        // Only a positive id found by sync_id is deleted. sync is false so that a deletion
        // received from sync is not queued again.
        Long id = SqlQueryHelper.queryLong(db, "SELECT id FROM user.my_plants WHERE sync_id=?", new String[]{syncId});
        if (id != null && id > 0) {
            deletePlant(db, id, "", false);
        }
    }

    @Override
    public void insertFromJson(SQLiteDatabase db, JSONObject json, String table, String parent_table) throws JSONException {
        ContentValues values = SyncManager.jsonToContentValues(json);
        // The plant gets a new local id from nextId rather than the id in the JSON, and no sync
        // entry is queued.
        insertPlant(db, values, false);
    }

    @Override
    public void updateFromJson(SQLiteDatabase db, JSONObject json, String table, String parent_table) throws JSONException {
        ContentValues values = SyncManager.jsonToContentValues(json);
        // The id in the JSON is mapped to the local row through Plant.resolveId for the myplants
        // table before the update. The update is not queued.
        long plantId = Plant.resolveId(db, "myplants", json.getString("id"));
        updatePlant(db, plantId, values, false);
    }

    /// Sync queue operations

    @Override
    public JSONObject toJson(SQLiteDatabase db, long plantId) throws JSONException {
        // This overwrites the object's own plantId and reloads every stored field, so the object
        // now reflects that row. A missing row returns null.
        this.plantId = plantId;

        if ( !loadFromDatabase(db)) {
            return null;
        }

        ContentValues entity = buildValues();
        JSONObject results = SyncManager.contentValuesToJson(entity);

        // These keys tell the receiving side which sync table the row belongs to. A plant has no
        // parent, so the parent fields are empty and 0.
        results.put("tbl", "myplants");
        results.put("parent", "");
        results.put("parent_id", 0);
        return results;
    }

    @Override
    public void setSyncId(SQLiteDatabase db, long plantId, String syncId) {
        ContentValues values = new ContentValues();
        values.put("sync_id", syncId);
        // Only the column is updated; the syncId field of this object keeps its old value.
        db.update("user.my_plants", values, "id=" + Long.toString(plantId), null);
    }

    ///  Parcelable

    @Override
    public int describeContents() {
        // No file descriptors are written, so this returns 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        // Write order must match UserPlant(Parcel).
        dest.writeLong(plantId);
        dest.writeInt(zoneId);
        dest.writeString(commonName);
        dest.writeString(sciName);
        dest.writeString(details);
        dest.writeString(hints);
        dest.writeString(harvestHint);
        dest.writeString(spacing);
        dest.writeString(sowing);
        dest.writeString(companionsGood);
        dest.writeString(companionsBad);
        dest.writeInt(rotationGroup);
        dest.writeInt(sowTempMin);
        dest.writeInt(sowTempMax);
        dest.writeInt(harvestDaysMin);
        dest.writeInt(harvestDaysMax);
        dest.writeInt(spacingMin);
        dest.writeInt(spacingMax);
        dest.writeString(myNotes);
        dest.writeString(syncId);
        dest.writeIntArray(sowMonths);
        dest.writeIntArray(harvestMonths);
    }

    /**
     * Android uses this static field to rebuild UserPlant objects from a Parcel.
     */
    public static final Creator<UserPlant> CREATOR = new Creator<UserPlant>() {
        @Override
        public UserPlant createFromParcel(Parcel in) {
            return new UserPlant(in);
        }

        @Override
        public UserPlant[] newArray(int size) {
            return new UserPlant[size];
        }
    };

    public void delete(SQLiteDatabase db) {
        db.beginTransaction();
        // An exception here is logged and not rethrown. The transaction then ends without being
        // marked successful and rolls back, and the caller is not told.
        try {
            deletePlant(db, getPlantId(), syncId, true);
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.d("Gardenate", "delete: " + ex.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    public void save(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            ContentValues values = buildValues();
            long pid = getPlantId();
            // An update happens only when the id is positive and its row still exists. Otherwise
            // insertPlant assigns a new id, so a plant whose row was removed is saved again under
            // a new id. Either path queues a sync entry.
            if ( pid > 0 && existsInDatabase(db)) {
                updatePlant(db, pid, values, true);
            } else {
                insertPlant(db, values, true);
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            // Errors roll back the transaction and are logged, then passed on to the caller.
            Log.d("Gardenate", "save: " + ex.getMessage());
            throw ex;
        } finally {
            db.endTransaction();
        }
    }

    public void setCommonName(String value) {
        commonName=value;
    }

    public void setDetails(String value) {
        details=value;
    }

    public void setHarvestDays(int min, int max) {
        // The two values are stored as given, with no check that min is not greater than max.
        harvestDaysMin=min;
        harvestDaysMax=max;
    }

    public void setHints(String value) {
        hints=value;
    }

    public void setRotationGroup(int value) {
        rotationGroup=value;
    }

    public void setSowTemperature(int min, int max) {
        sowTempMin=min;
        sowTempMax=max;
    }

    public void setSpacing(String value) {
        spacing=value;
    }
}
