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
 * Plant stored as a row of user.my_plants, with sync and Parcel support. Field and column names
 * differ, so buildValues and loadFromDatabase together define which field goes into which column.
 */
public final class Plant2 extends Plant implements SyncEntity, Parcelable {

    private String syncId;

    /**
     * New unsaved plant. A plantId of 0 makes save() insert it and assign a fresh id.
     */
    public Plant2() {
        plantId = 0;
        zoneId = 0;
        latinName = "";
        description = "";
        harvestTime = "";
        category = "";
        sowTime = "";
        notes = "";
        imagePath = "";
        thumbnail = "";
        sunlight = "";
        family = "";
        rotationGroup = 6;
        spacing = 20;
        height = 25;
        defaultDays = 50;
        frostDays = 60;
        tempMax = 0;
        depth = 0;
        nickname = "";
        syncId = null;
        yieldValue = 0;
        maturityDays = 0;
        propagation = PropagationType.SEED;
    }

    /**
     * Fills the fields from the row with this id. If no row matches, only plantId and zoneId are
     * set here.
     */
    public Plant2(SQLiteDatabase db, long plantId, int zoneId) {
        this.plantId = plantId;
        this.zoneId = zoneId;
        loadFromDatabase(db);
    }

    /**
     * Reads must stay in exactly the order writeToParcel writes, or every later field is shifted.
     */
    private Plant2(Parcel in) {
        plantId = in.readLong();
        zoneId = in.readInt();
        latinName = in.readString();
        description = in.readString();
        harvestTime = in.readString();
        category = in.readString();
        notes = in.readString();
        imagePath = in.readString();
        thumbnail = in.readString();
        sunlight = in.readString();
        family = in.readString();
        rotationGroup = in.readInt();
        spacing = in.readInt();
        height = in.readInt();
        defaultDays = in.readInt();
        frostDays = in.readInt();
        tempMax = in.readInt();
        depth = in.readInt();
        nickname = in.readString();
        syncId = in.readString();
        sowMonths = in.createIntArray();
        harvestMonths = in.createIntArray();
    }


    private void insertPlant(SQLiteDatabase db, ContentValues values, boolean sync) {
        // The id is taken before the insert so the row and the queued sync insert both use it. Any
        // "id" already in values is overwritten.
        plantId = nextId(db);
        values.put("id", plantId);
        db.insert("user.my_plants", null, values);
        if (sync) {
            SyncQueue.enqueueInsert(db, "myplants", plantId);
        }
    }

    private static void deletePlant(SQLiteDatabase db, long plantId, String syncId, boolean sync) {
        // Child rows go first. Images must be removed before my_garden, because the subquery finds
        // them through my_garden rows.
        db.execSQL(
                "delete from user.my_garden_images where my_garden_id IN (select id from user.my_garden where plant_id=?)",
                new String[]{String.valueOf(plantId)}
        );
        db.delete("user.my_garden", "plant_id=" + plantId, null);
        db.delete("user.my_wishlist", "plant_id=" + plantId, null);
        db.delete("user.my_plant_notes", "plant_id=" + plantId, null);
        db.delete("user.my_plants", "id=" + plantId, null);
        // Pass sync=false for deletes that came from the server, so they are not queued to be sent
        // back.
        if (sync) {
            SyncQueue.enqueueDelete(db, "myplants", plantId, syncId, "", "");
        }
    }

    /**
     * Column names do not match the getters. For example, sow_temp_min is written from getSpacing
     * and read back into spacing by loadFromDatabase. Keep both methods in step. getSowMonths()
     * must hold at least 12 entries.
     */
    private ContentValues buildValues() {
        ContentValues values = new ContentValues();
        values.put("sync_id", syncId);
        values.put("common_name", getLatinName());
        values.put("sci_name", getDescription());
        values.put("alias", getImageName());
        values.put("details", getHarvestTime());
        values.put("companions_good", getSunlight());
        values.put("companions_bad", getFamily());
        values.put("harvest_hint", getNotes());
        values.put("harvest_days_min", getDefaultDays());
        values.put("harvest_days_max", getFrostDays());
        values.put("sowing", getThumbnail());
        values.put("sow_temp_min", getSpacing());
        values.put("sow_temp_max", getHeight());
        values.put("spacing", getImagePath());
        values.put("spacing_min", getTempMax());
        values.put("spacing_max", getDepth());
        values.put("rotation_group", getRotationGroup());
        values.put("hints", getCategory());
        // month_1..month_12 are taken from sowMonths[0..11].
        for (int i = 0; i < 12; i++) {
            values.put(String.format(Locale.US, "month_%d", i + 1), getSowMonths()[i]);
        }
        return values;
    }

    private long nextId(SQLiteDatabase db){
        // Custom plants get ids from 9999 upwards
        Long maxId = SqlQueryHelper.queryLong(db, "SELECT MAX(id) FROM user.my_plants", null);
        // For example, an empty table or a max id of 5 gives 9999, and a max id of 10003 gives
        // 10004.
        return (maxId == null || maxId < 9999) ? 9999 : maxId + 1;
    }

    public static Plant2 load(SQLiteDatabase db, long plantId) {
        return new Plant2(db, plantId, 0);
    }

    /**
     * Returns false and leaves the fields untouched when no row has plantId. The LEFT JOIN keeps
     * plants that have no notes row, and COALESCE turns their notes into "".
     */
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
        final String sql = "SELECT " + TextUtils.join(",", columns) + " " +
                "FROM user.my_plants p LEFT JOIN user.my_plant_notes pn " +
                "ON (pn.plant_id=p.id) WHERE p.id=?";
        try (Cursor cursor = db.rawQuery(sql, new String[]{Long.toString(plantId)})) {
            // Cursor indexes follow the order of the columns array. sowMonths and harvestMonths
            // must already exist with at least 12 slots.
            if (cursor.moveToFirst()) {
                latinName = cursor.getString(0);
                harvestTime = cursor.getString(1);
                imageName = cursor.getString(2);
                imagePath = cursor.getString(3);
                rotationGroup = cursor.getInt(4);
                defaultDays = cursor.getInt(5);
                frostDays = cursor.getInt(6);
                spacing = cursor.getInt(7);
                height = cursor.getInt(8);
                nickname = cursor.getString(9);
                category = cursor.getString(10);
                syncId = cursor.getString(11);
                for (int i = 0; i < 12; i++) {
                    sowMonths[i] = cursor.getInt(12 + i);
                    harvestMonths[i] = 0;
                }

                // Fields with no column are reset so that an instance reused by toJson keeps no
                // values from an earlier plant.
                notes = "";
                thumbnail = "";
                sunlight = "";
                family = "";
                description = "";
                tempMax = 0;
                depth = 0;
                tempMin = 0;
                yieldValue = -1;
                maturityDays = -1;
                propagation = PropagationType.SEED;
                return true;
            }
        }
        return false;
    }

    public static Plant2 create() {
        return new Plant2();
    }

    private boolean existsInDatabase(SQLiteDatabase db) {
        // True only when a row with the current plantId exists.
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
        return new SyncTableInfo("user.my_plants", "id");
    }

    @Override
    public boolean isPerennial() {
        return true;
    }


    @Override
    public boolean existsBySyncId(SQLiteDatabase db, JSONObject json, String table, String parent_table) throws JSONException {
        // Matched on the sync_id in the payload only. The table arguments are not used.
        return SqlQueryHelper.exists(db, "user.my_plants", "sync_id",
                SyncManager.jsonToContentValues(json).getAsString("sync_id"));
    }

    @Override
    public void deleteBySyncId(SQLiteDatabase db, String syncId, String table, String parent_table) {
        Long id = SqlQueryHelper.queryLong(db, "SELECT id FROM user.my_plants WHERE sync_id=?", new String[]{syncId});
        if (id != null && id > 0) {
            // sync=false keeps a server-driven delete out of the outgoing queue.
            deletePlant(db, id, "", false);
        }
    }

    @Override
    public void insertFromJson(SQLiteDatabase db, JSONObject json, String table, String parent_table) throws JSONException {
        ContentValues values = SyncManager.jsonToContentValues(json);
        // The row gets a new local id from nextId, not the id in the payload, and is not queued.
        insertPlant(db, values, false);
    }

    @Override
    public void updateFromJson(SQLiteDatabase db, JSONObject json, String table, String parent_table) throws JSONException {
        ContentValues values = SyncManager.jsonToContentValues(json);
        // The payload id is mapped to the local row id before updating.
        long plantId = Plant.resolveId(db, "myplants", json.getString("id"));
        updatePlant(db, plantId, values, false);
    }

    /// Sync queue operations

    @Override
    public JSONObject toJson(SQLiteDatabase db, long plantId) throws JSONException {
        // This instance is reused as a loader, so its id and fields are overwritten.
        this.plantId = plantId;

        // Returns null when no row has this id.
        if ( !loadFromDatabase(db)) {
            return null;
        }

        ContentValues entity = buildValues();
        JSONObject results = SyncManager.contentValuesToJson(entity);

        results.put("tbl", "myplants");
        // myplants is a top-level table, so it has no parent.
        results.put("parent", "");
        results.put("parent_id", 0);
        return results;
    }

    @Override
    public void setSyncId(SQLiteDatabase db, long plantId, String syncId) {
        // Writes only sync_id and queues no sync update.
        ContentValues values = new ContentValues();
        values.put("sync_id", syncId);
        db.update("user.my_plants", values, "id=" + Long.toString(plantId), null);
    }

    ///  Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        // Write order must match Plant2(Parcel).
        dest.writeLong(plantId);
        dest.writeInt(zoneId);
        dest.writeString(latinName);
        dest.writeString(description);
        dest.writeString(harvestTime);
        dest.writeString(category);
        dest.writeString(notes);
        dest.writeString(imagePath);
        dest.writeString(thumbnail);
        dest.writeString(sunlight);
        dest.writeString(family);
        dest.writeInt(rotationGroup);
        dest.writeInt(spacing);
        dest.writeInt(height);
        dest.writeInt(defaultDays);
        dest.writeInt(frostDays);
        dest.writeInt(tempMax);
        dest.writeInt(depth);
        dest.writeString(nickname);
        dest.writeString(syncId);
        dest.writeIntArray(sowMonths);
        dest.writeIntArray(harvestMonths);
    }

    /**
     * Required by Parcelable to rebuild instances from a Parcel.
     */
    public static final Creator<Plant2> CREATOR = new Creator<Plant2>() {
        @Override
        public Plant2 createFromParcel(Parcel in) {
            return new Plant2(in);
        }

        @Override
        public Plant2[] newArray(int size) {
            return new Plant2[size];
        }
    };

    public void delete(SQLiteDatabase db) {
        // All child and plant deletes are committed together. On any exception they roll back, and
        // the error is only logged, not thrown.
        db.beginTransaction();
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
            // A positive id whose row is gone is not reused. The insert path takes a new id from
            // nextId.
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
        // The common name is kept in latinName, which loadFromDatabase fills from common_name.
        latinName=value;
    }

    public void setDetails(String value) {
        harvestTime=value;
    }

    public void setHarvestDays(int min, int max) {
        defaultDays=min;
        frostDays=max;
    }

    public void setHints(String value) {
        category=value;
    }

    public void setRotationGroup(int value) {
        rotationGroup=value;
    }

    public void setSowTemperature(int min, int max) {
        // Sow temperatures are kept in spacing and height, which buildValues writes to
        // sow_temp_min and sow_temp_max.
        spacing=min;
        height=max;
    }

    public void setSpacing(String value) {
        // The spacing text is kept in imagePath, which buildValues writes to the "spacing" column.
        imagePath=value;
    }
}
