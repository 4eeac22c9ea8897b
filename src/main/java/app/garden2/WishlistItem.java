/*
 * Represents one row of user.my_wishlist and keeps local changes and the sync queue in step. save
 * inserts or updates by local id and queues the matching sync record in the same transaction.
 * deleteRecord queues a delete and then removes the row, and plantInGarden turns the wish into a
 * saved Planting before deleting it. The SyncEntity methods apply incoming remote rows keyed by
 * sync_id without queueing anything. The Parcelable methods copy every field so an item can move
 * between Android components.
 */
package app.garden2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import com.welnonex.gardenate.sync.SyncManager;
import com.welnonex.gardenate.sync.SyncQueue;

import cloudsync.SyncEntity;
import cloudsync.SyncTableInfo;

/**
 * Wish-list entry model and persistence helper.
 */
public class WishlistItem implements SyncEntity,Parcelable  {
    private final String tag = getClass().getSimpleName();

    /**
     * 0 means not yet saved, a positive value is the row id, and -1 marks a deleted item; save
     * updates only when the value is positive.
     */
    private long wishlistId;
    public long plantId;
    public String plantName;
    public String bed;
    public boolean complete;
    public int plantMode;      // direct seed or set transplants?
    public int howMany;        // quantity
    public long itemDate;      // date item was added
    private String syncId;     // ID used by the sync service

    public long getId(){return wishlistId;}

    public WishlistItem() {}

    public WishlistItem(long plantid, String plantNm, String bd, int qty, int mode, long addDate, boolean isComplete) {
        wishlistId = 0; // unsaved
        plantId = plantid;
        plantName = plantNm;
        bed = bd;
        howMany = qty;
        complete = isComplete;
        plantMode = mode;
        itemDate = addDate;
        // New items start with an empty sync id; setSyncId later writes the service's id straight
        // to the row.
        syncId = "";
    }

    // read the stored row into content values, or null if there is no such row
    private static ContentValues readValues(SQLiteDatabase db,long wishListId) {
        ContentValues cv = null;
        Cursor cursor = db.rawQuery("SELECT * FROM user.my_wishlist WHERE id=?", new String[] {Long.toString(wishListId)});
        if (cursor.moveToFirst()) {
            cv = new ContentValues();
            cv.put("plant_id",cursor.getLong(cursor.getColumnIndex("plant_id")));
            cv.put("plant_name",cursor.getString(cursor.getColumnIndex("plant_name")));
            cv.put("bed",cursor.getString(cursor.getColumnIndex("bed")));
            cv.put("how_many",cursor.getInt(cursor.getColumnIndex("how_many")));
            // is_complete is stored as an integer and converted to a boolean here, matching what
            // toContentValues writes.
            cv.put("is_complete",cursor.getInt(cursor.getColumnIndex("is_complete")) != 0);
            cv.put("plant_mode",cursor.getInt(cursor.getColumnIndex("plant_mode")));
            cv.put("item_date",cursor.getLong(cursor.getColumnIndex("item_date")));
            cv.put("sync_id",cursor.getString(cursor.getColumnIndex("sync_id")));
        }
        cursor.close();
        return cv;
    }

    private void updateRow(SQLiteDatabase db) {
        // update by local id
        String whereClause = "id=" + wishlistId;
        // Runs inside save's transaction, so the row change and its queue entry commit together.
        db.update("user.my_wishlist", toContentValues(), whereClause, null);

        // add update info to the SyncQueue table
        SyncQueue.enqueueUpdate(db, "wishlist", wishlistId);
    }

    private void insertRow(SQLiteDatabase db) {
        // The new row id is kept, so a later save() or deleteRecord() on this object finds the row.
        wishlistId = db.insert("user.my_wishlist", null, toContentValues());
        // add insert info to the SyncQueue table
        SyncQueue.enqueueInsert(db, "wishlist", wishlistId);
    }

    // pack properties into a content values bundle
    private ContentValues toContentValues() {
        ContentValues vals = new ContentValues();
        vals.put("plant_id", plantId);
        vals.put("plant_name",plantName);
        vals.put("bed", bed);
        vals.put("how_many",howMany);
        vals.put("is_complete",complete);
        vals.put("plant_mode",plantMode);
        vals.put("item_date",itemDate);
        vals.put("sync_id",syncId);
        return vals;
    }

    public static long getPlantId(SQLiteDatabase db, long wishListId) {
        // Reads only plant_id for the given wishlist id, without building an item.
        Cursor cursor = db.rawQuery("SELECT plant_id FROM user.my_wishlist WHERE id=?", new String[] {Long.toString(wishListId)});
        cursor.moveToFirst();
        long plantId = cursor.getLong(0);
        cursor.close();
        return plantId;
    }

    public static WishlistItem load(SQLiteDatabase db, long wishlistId) {
        return new WishlistItem(db,wishlistId);
    }

    private WishlistItem(SQLiteDatabase db, long wishlistId) {
        ContentValues cv = readValues(db,wishlistId);
        this.wishlistId = wishlistId;
        plantId = cv.getAsLong("plant_id");
        plantName = cv.getAsString("plant_name");
        bed = cv.getAsString("bed");
        howMany = cv.getAsInteger("how_many");
        complete = cv.getAsBoolean("is_complete");
        plantMode = cv.getAsInteger("plant_mode");
        itemDate = cv.getAsLong("item_date");
        syncId = cv.getAsString("sync_id");
    }

    public void plantInGarden(SQLiteDatabase db, AesDecryptor decryptor, int zone_id) {
        Calendar now = Calendar.getInstance();;
        Planting p = new Planting();
        Plant plant = PlantFactory.create(decryptor, db, zone_id, plantId);
        p.plantId = plantId;
        p.plantMode = plantMode;
        // Seedling days apply only to mode 2 (seedlings); direct-sown items get 0.
        p.seedlingDays = p.plantMode == 2 ? plant.getSeedlingDays() : 0;
        // Calendar.MONTH is zero-based (January is 0), and harvest days are looked up for the
        // current month.
        p.harvestDays = plant.getHarvestDays(now.get(Calendar.MONTH));
        p.bed = bed;
        p.plantName = plantName;
        Calendar cal = Calendar.getInstance();
        // The new planting is dated now, in milliseconds.
        p.planted = cal.getTimeInMillis();
        p.save(db);
        // The wish is removed only after the planting is saved, and its delete is queued for sync
        // like any other delete.
        deleteRecord(db);
    }

    public void save(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // existing row: update
            if (wishlistId > 0) updateRow(db);
            // else insert
            else insertRow(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void setComplete(SQLiteDatabase db, boolean isComplete) {
        ContentValues cv = new ContentValues();
        cv.put("is_complete",isComplete);
        // Only the stored column changes; the complete field of this object keeps its old value.
        db.update("user.my_wishlist",cv,"id=?",new String[]{Long.toString(getId())});
        SyncQueue.enqueueUpdate(db, "wishlist", wishlistId);
    }

    @Override
    public void deleteBySyncId(SQLiteDatabase db, String uid, String parentTbl, String parentId) {
        // Applies a remote delete matched on sync_id and queues nothing, so the change is not sent
        // back.
        db.delete("user.my_wishlist", "sync_id=?", new String[]{uid});
    }

    @Override
    public SyncTableInfo getSyncTableInfo() {
        return new SyncTableInfo("user.my_wishlist","id");
    }

    @Override
    public void insertFromJson(SQLiteDatabase db, JSONObject rowData, String parentTbl, String parentId) throws JSONException {
        db.insert("user.my_wishlist",null,SyncManager.jsonToContentValues(rowData));
    }

    @Override
    public JSONObject toJson(SQLiteDatabase db, long rowId) throws JSONException {
        // Also sets this object's id to rowId as a side effect.
        this.wishlistId = rowId;
        ContentValues cv = readValues(db,rowId);
        // A row deleted since it was queued yields null.
        if (cv == null) return null;
        JSONObject row = SyncManager.contentValuesToJson(cv);
        // Wishlist rows are top-level, so the parent fields are fixed empty values.
        row.put("tbl","wishlist");
        row.put("parent","");
        row.put("parent_id",0);
        return row;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void updateFromJson(SQLiteDatabase db, JSONObject rowData, String parentTbl, String parentId) throws JSONException {
        ContentValues cv = SyncManager.jsonToContentValues(rowData);
        String uid = cv.getAsString("sync_id");
        // sync_id serves only as the match key and is not written back.
        cv.remove("sync_id");
        db.update("user.my_wishlist",cv,"sync_id=?",new String[]{uid});
    }

    @Override
    public void setSyncId(SQLiteDatabase db, long rowId, String syncId) {
        ContentValues cv = new ContentValues();
        cv.put("sync_id",syncId);
        // Writes by local id and queues nothing, so storing the service's id does not trigger
        // another upload.
        db.update("user.my_wishlist",cv,"id=?",new String[]{Long.toString(rowId)});
    }

    @Override
    public boolean existsBySyncId(SQLiteDatabase db, JSONObject rowData, String parentTbl, String parentId) throws JSONException {
        ContentValues cv = SyncManager.jsonToContentValues(rowData);
        String uid = cv.getAsString("sync_id");
        return SqlQueryHelper.exists(db,"user.my_wishlist","sync_id",uid);
    }

    public void deleteRecord(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // enqueue delete, then delete local row
            SyncQueue.enqueueDelete(db, "wishlist", wishlistId, syncId, "", "");
            String whereClause = "id=" + wishlistId;
            db.delete("user.my_wishlist", whereClause, null);
            db.setTransactionSuccessful();
            // This line is reached only when no exception was thrown, so a failed delete leaves
            // the id unchanged.
            wishlistId = -1;
        } finally {
            db.endTransaction();
        }
    }

    public Calendar getDate() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(itemDate);
        return cal;
    }

    @Override
    public void writeToParcel(Parcel out, int arg1) {
        // The Parcel constructor must read in exactly this order: two longs, three ints, a long,
        // then three strings.
        out.writeLong(wishlistId);
        out.writeLong(plantId);
        out.writeInt(howMany);
        out.writeInt(plantMode);
        out.writeInt(complete?1:0);
        out.writeLong(itemDate);
        out.writeString(plantName);
        out.writeString(bed);
        out.writeString(syncId);
    }

    // using the Parcel provided, instantiate the class
    private WishlistItem(Parcel in) {
        wishlistId = in.readLong();
        plantId = in.readLong();
        howMany = in.readInt();
        plantMode = in.readInt();
        // complete travels through the Parcel as 1 or 0.
        complete = in.readInt()==1;
        itemDate = in.readLong();
        plantName = in.readString();
        bed = in.readString();
        syncId = in.readString();
    }

    /*
    This field is needed for Android to be able to
    create new objects, individually or as arrays.
    */

    public static final Parcelable.Creator<WishlistItem> CREATOR = new Parcelable.Creator<WishlistItem>() {

        @Override
        public WishlistItem createFromParcel(Parcel source) {
            return new WishlistItem(source);
        }

        @Override
        public WishlistItem[] newArray(int count) {
            return new WishlistItem[count];
        }
    };
}
