/*
 * A planting row in user.my_garden, joined with its plant's common name and seedling days from
 * either the plants table or user.my_plants. Its harvest state is derived from the planted,
 * harvested and harvestEnd timestamps. save writes through toContentValues plus putMonthFields, so
 * harvest_due and the month columns are recomputed each time, then queues the sync event in the
 * same transaction. The SyncEntity methods follow Note's pattern but link each planting to its
 * parent plant through Plant's table name and sync id. Plantings also travel as Parcelables, and
 * their images are handled through ImageRecord in user.my_garden_images.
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
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import cloudsync.SyncEntity;
import cloudsync.SyncTableInfo;

public final class Planting implements SyncEntity, Parcelable {
    final private String TAG = Planting.class.getSimpleName();
    private long id;
    public long planted;
    public long harvested; // specific date of manual harvest
    public long harvestEnd; // if set, the date the harvest was ended by the user
    /**
     * -1 in a new planting; used as a day offset from the planting date when no harvest date is
     * set.
     */
    public int harvestDays;
    public long plantId;
    public String notes;
    public String bed;
    public String commonName;
    public String plantName;  // optional name shown after the common name
    public int plantMode;
    public int seedlingDays;
    /**
     * Null for a planting not yet synced, so toContentValues writes SQL NULL rather than an empty
     * string.
     */
    private String syncId;

    // Create an empty planting
    public Planting() {
        id = 0;
        planted = 0;
        harvested=0;
        harvestEnd=0;
        harvestDays = -1;
        plantId = 0;
        notes="";
        bed = "";
        commonName = "";
        plantMode = 1;
        seedlingDays = 0;
        syncId=null;
    }

    /**
     * load's result is ignored; if the row or its plant is missing, the fields keep their Java
     * defaults.
     */
    public Planting(SQLiteDatabase db, long rowId) {
        id = rowId;
        load(db);
    }

    /**
     * An explicit harvest date wins. Otherwise the due date is the planting date plus harvestDays,
     * with HOUR_OF_DAY set to 7 and MINUTE to 0. Example: planted 1 March with 60 days gives 30 April.
     */
    private long computeHarvestDue(long harvestDate, long plantedDate, int harvestDays) {
        // A zero harvested value means no explicit date; with harvestDays left at -1 the due date
        // falls a day before planting, e.g. planted 10 May gives 9 May at 07:00.
        if (harvestDate>0) return harvestDate;
        Calendar calc = Calendar.getInstance(Locale.getDefault());
        calc.setTimeInMillis(plantedDate);
        calc.add(Calendar.DAY_OF_MONTH, harvestDays);
        // Only hour and minute are fixed; seconds and milliseconds carry over from the planted
        // timestamp.
        calc.set(Calendar.HOUR_OF_DAY, 7);
        calc.set(Calendar.MINUTE, 0);
        return calc.getTimeInMillis();
    }
    private ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("plant_id", plantId);
        cv.put("planted", planted);
        cv.put("harvested", harvested);
        cv.put("harvest_end", harvestEnd);
        // harvest_due is a stored derived value, so every save recomputes it from the current
        // dates.
        cv.put("harvest_due", computeHarvestDue(harvested, planted, harvestDays));
        cv.put("harvest_days", harvestDays);
        cv.put("notes", notes);
        // commonName and seedlingDays are not written: they belong to the plant tables and come
        // back through the join in load.
        cv.put("plant_name", plantName);
        cv.put("plant_mode", plantMode);
        cv.put("bed", bed);
        cv.put("sync_id", syncId);
        return cv;
    }
    // Load the planting and its plant details by the planting id member; false if not found
    private boolean load(SQLiteDatabase db) {
        // UNION ALL lets one join cover built-in and user plants, with user plants given 0
        // seedling days; if both tables held the same id, only the first joined row is read.
        String q="SELECT plant_id,planted,harvested,harvest_end,harvest_days,notes,plant_name,bed,plant_mode,sync_id,common_name,seedling_days"+
                    " FROM user.my_garden g JOIN (SELECT id,common_name,seedling_days FROM plants UNION ALL SELECT id,common_name, 0 AS seedling_days FROM user.my_plants ) plant ON plant.id=g.plant_id"+
                    " WHERE g.id=" + Long.toString(id);
        Log.d(TAG, q);
        Cursor c = db.rawQuery(q, null);
        // False when the planting is missing or its plant_id is in neither plant table, since the
        // inner join then yields no row.
        boolean ret=c.moveToFirst();
        if (ret) {
            plantId = c.getLong(0);
            planted = c.getLong(1);
            harvested = c.getLong(2);
            harvestEnd = c.getLong(3);
            harvestDays = c.getInt(4);
            notes = c.getString(5);
            plantName = c.getString(6);
            bed = c.getString(7);
            plantMode = c.getInt(8);
            syncId = c.getString(9);
            commonName = c.getString(10);
            seedlingDays = c.getInt(11);
        }
        c.close();
        return ret;
    }

    private void putMonthFields(ContentValues cv) {
        // planting_month comes from planted; harvest_month is set only for a positive harvested
        // date and is written as NULL otherwise, so an update clears an earlier month.
        cv.put("planting_month", DateUtils.monthNumber(cv.getAsLong("planted")));
        Long harvestDate = cv.getAsLong("harvested");
        if (harvestDate!=null && harvestDate>0) {
            cv.put("harvest_month", DateUtils.monthNumber(harvestDate));
        } else {
            cv.putNull("harvest_month");
        }
    }

    private void update(SQLiteDatabase db) {
        ContentValues cv = toContentValues();
        putMonthFields(cv);
        // putMonthFields must run after toContentValues because it reads planted and harvested
        // from cv.
        db.update("user.my_garden", cv, "id="+id, null);
        SyncQueue.enqueueUpdate(db, "plantings", id);
    }
    private void insert(SQLiteDatabase db) {
        ContentValues cv = toContentValues();
        putMonthFields(cv);
        id = db.insert("user.my_garden", null, cv);
        SyncQueue.enqueueInsert(db, "plantings", id);
    }

    /**
     * Reads sync_id and plant_id first so the queued delete can name the parent plant's table and
     * sync id; images go before the planting, all in one transaction, and the id is expected to
     * exist.
     */
    public static void deleteWithSync(SQLiteDatabase db, long planting_id) {
        db.beginTransaction();
        try {
            Cursor c = db.rawQuery("SELECT sync_id,plant_id FROM user.my_garden WHERE id=?", new String[]{Long.toString(planting_id)});
            c.moveToFirst();
            String pSyncId = c.getString(0);
            long plant_id = c.getLong(1);
            c.close();
            SyncQueue.enqueueDelete(db,
                    "plantings",
                    planting_id,
                    pSyncId,
                    Plant.getTableName(plant_id),
                    Plant.getSyncId(db, plant_id));
            db.delete("user.my_garden_images", "my_garden_id=?", new String[]{Long.toString(planting_id)});
            db.delete("user.my_garden", "id=?", new String[]{Long.toString(planting_id)});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public Calendar getHarvestDueCalendar() {
        Calendar c = Calendar.getInstance();
        // Shows the explicit harvest date if set, otherwise planted plus harvestDays at 07:00.
        c.setTimeInMillis(computeHarvestDue(harvested, planted, harvestDays));
        return c;
    }

    public Calendar getHarvestEndCalendar() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(harvestEnd);
        return c;
    }

    public Calendar getHarvestedCalendar() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(harvested);
        return c;
    }

    // 0 = growing, 1 = harvesting, 2 = harvest ended
    public int getStatus() {
        // A harvestEnd without a harvested date still reports 0, growing.
        if (isHarvested()) {
            return isHarvestEnded() ? 2 : 1;
        }
        return 0;
    }

    public List<ImageRecord> getImages(Context context, SQLiteDatabase db) {
        return ImageRecord.queryImages(context, db, "user.my_garden_images", "my_garden_id", getId());
    }

    public String getDisplayName() {
        String ret;
        // A null or empty plantName shows only the common name; e.g. "Tomato" with "Roma" gives
        // "Tomato (Roma)".
        if (plantName==null || plantName.length()<=0) {
            ret = commonName;
        } else {
            ret = commonName + " (" + plantName + ")";
        }
        return ret;
    }

    public Calendar getPlantedCalendar() {
        Calendar ret = Calendar.getInstance();
        // With no planting date (0), returns the current time instead of the epoch.
        if (planted>0) ret.setTimeInMillis(planted);
        return ret;
    }

    public long getId() {
        return id;
    }

    public boolean isHarvestEnded(){
        return harvestEnd>0;
    }

    public boolean isHarvested() {
        return harvested>0;
    }

    public void loadPlant(SQLiteDatabase db, long plant_id) {
        // Sets plantId, commonName and seedlingDays from whichever plant table holds the id, for
        // filling in a planting before it is saved; the id is expected to exist.
        Cursor c = db.rawQuery("SELECT common_name,seedling_days"+
                               " FROM plants WHERE id="+Long.toString(plant_id)+" UNION ALL "+
                               "SELECT common_name, 0 AS seedling_days FROM user.my_plants"+
                               " WHERE id="+Long.toString(plant_id), null);
        c.moveToFirst();
        plantId = plant_id;
        commonName = c.getString(0);
        seedlingDays = c.getInt(1);
        Log.d(TAG, "loadPlant: "+Long.toString(plant_id)+": "+commonName+" days="+Integer.toString(seedlingDays));
        c.close();
    }

    public void save(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // Only a positive id counts as stored; a new planting's 0 causes an insert, after
            // which id holds the new row id.
            if (id > 0) update(db);
            else insert(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // Advance the harvest state: growing -> harvesting -> harvest ended -> growing.
    // Returns the new status as in getStatus().
    public int toggleHarvest() {
        int ret;
        // Growing (harvested 0) sets harvested to now and returns 1; harvesting sets harvestEnd to
        // now and returns 2; ended clears both back to 0.
        if (isHarvested()) {
            if (isHarvestEnded()) {
                harvestEnd = harvested = 0;
                ret=0;
            } else {
                harvestEnd = Calendar.getInstance().getTimeInMillis();
                ret=2;
            }
        }
        else {
            harvested = Calendar.getInstance().getTimeInMillis();
            ret=1;
        }
        return ret;
    }


    public void resetHarvest() {
        harvestEnd=0;
        // harvestEnd is cleared first, then harvested flips: a harvested planting returns to
        // growing, a growing one starts harvesting now, so the result is never status 2.
        harvested=(!isHarvested())?Calendar.getInstance().getTimeInMillis():0;
    }

    public void delete(SQLiteDatabase db) {
        deleteWithSync(db, id);
    }
    public void removeImage(SQLiteDatabase db, Uri image) {
        ImageRecord.deleteImage(db, "user.my_garden_images", "my_garden_id", getId(), image);
    }
    public void addImage(SQLiteDatabase db, Uri imagePath, long date) {
        ImageRecord.insertImage(db, "user.my_garden_images", "my_garden_id", getId(), imagePath, date);
    }
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Load an existing planting by id, then clear its planting-specific fields so that
     * the plant details can be reused for a new planting.
     * @param db active database handle
     * @param planting_id id in user.my_garden
     */
    public void load(SQLiteDatabase db, long planting_id) {
        // Borrows the private load with a temporary id, then clears the fields tied to that
        // planting; plantId, plantName, bed, plantMode, commonName and seedlingDays are kept.
        id = planting_id; load(db);
        id = 0;
        planted=0;
        harvested=0;
        harvestEnd=0;
        harvestDays = -1;
        notes = "";
        syncId = null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor field for field, including the int fields
        // read with readInt.
        dest.writeLong(id);
        dest.writeLong(plantId);
        dest.writeLong(planted);
        dest.writeLong(harvested);
        dest.writeLong(harvestEnd);
        dest.writeInt(harvestDays);
        dest.writeString(notes);
        dest.writeString(commonName);
        dest.writeString(plantName);
        dest.writeInt(plantMode);
        dest.writeInt(seedlingDays);
        dest.writeString(bed);
        dest.writeString(syncId);
    }
    @Override
    public void updateFromJson(SQLiteDatabase db, JSONObject entity, String parentTable, String parentSyncId) throws JSONException {
        ContentValues cv = SyncManager.jsonToContentValues(entity);
        String syncId = cv.getAsString("sync_id");
        // sync_id is the match key, so it is removed and never rewritten; the month columns are
        // rebuilt from the incoming dates.
        cv.remove("sync_id");
        putMonthFields(cv);
        db.update("user.my_garden", cv, "sync_id=?", new String[]{syncId});
    }
    @Override
    public void insertFromJson(SQLiteDatabase db, JSONObject entity, String parentTable, String parentSyncId) throws JSONException {
        ContentValues cv = SyncManager.jsonToContentValues(entity);
        // The incoming plant_id is replaced by the local id of the parent plant found by its table
        // and sync id.
        long plantId = Plant.resolveId(db, parentTable, parentSyncId);
        cv.put("plant_id", plantId);
        putMonthFields(cv);
        db.insert("user.my_garden", null, cv);
    }
    @Override
    public void deleteBySyncId(SQLiteDatabase db, String syncId, String parentTable, String parentSyncId) {
        // A null sync id matches no row
        if (syncId == null) return;
        db.delete("user.my_garden", "sync_id=?", new String[]{syncId});
    }
    @Override
    public void setSyncId(SQLiteDatabase db, long id, String syncId) {
        ContentValues cv = new ContentValues();
        cv.put("sync_id", syncId);
        db.update("user.my_garden", cv, "id=?", new String[]{Long.toString(id)});
    }
    @Override
    public JSONObject toJson(SQLiteDatabase db, long id) throws JSONException {
        // Reuses this object as a buffer: id is overwritten and load refills the fields; null when
        // the row or its plant is missing.
        this.id = id;
        if (!load(db)) return null;
        JSONObject j = SyncManager.contentValuesToJson(toContentValues());
        j.put("tbl", "plantings");
        j.put("parent", Plant.getTableName(plantId));
        // The parent is named by Plant's table name and sync id, matching what insertFromJson
        // resolves back to a local id.
        j.put("parent_id", Plant.getSyncId(db, plantId));
        return j;
    }
    @Override
    public boolean existsBySyncId(SQLiteDatabase db, JSONObject json, String parentTable, String parentSyncId) throws JSONException {
        ContentValues cv = SyncManager.jsonToContentValues(json);
        return SqlQueryHelper.exists(db, "user.my_garden", "sync_id", cv.getAsString("sync_id"));
    }
    @Override
    public SyncTableInfo getSyncTableInfo() {
        return new SyncTableInfo("user.my_garden", "id");
    }

    public final static Creator<Planting> CREATOR=new Creator<Planting>() {
        @Override
        public Planting createFromParcel(Parcel source) {
            return new Planting(source);
        }

        @Override
        public Planting[] newArray(int size) {
            return new Planting[size];
        }
    };

    private Planting(Parcel in) {
        // Reads fields in the same order writeToParcel wrote them; TAG comes from its field
        // initializer, not the parcel.
        id = in.readLong();
        plantId = in.readLong();
        planted = in.readLong();
        harvested = in.readLong();
        harvestEnd = in.readLong();
        harvestDays = in.readInt();
        notes = in.readString();
        commonName = in.readString();
        plantName = in.readString();
        plantMode = in.readInt();
        seedlingDays = in.readInt();
        bed = in.readString();
        syncId = in.readString();
    }
}
