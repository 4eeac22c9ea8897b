/*
 * Stores and reads image references for a parent row, in a table and foreign-key column the caller
 * names, using fixed path and image_date columns. insertImage and deleteImage write rows directly.
 * queryImages reads a parent's rows in image_date order and opens each URI through the
 * ContentResolver to check that it can be read. It returns the readable ones as immutable records
 * and deletes the rows whose path failed to open.
 */
package app.garden2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ImageRecord {
    public final int id;
    public final Uri uri;
    public final long date;

    public ImageRecord(int id, Uri uri, long date) {
        this.id = id;
        this.uri = uri;
        this.date = date;
    }

    public static void insertImage(SQLiteDatabase db, String table, String fkColumn, long planting_id, Uri imagePath, long date) {
        ContentValues cv = new ContentValues();
        cv.put(fkColumn, planting_id);
        cv.put("path", imagePath.toString());
        cv.put("image_date", date);
        db.insert(table, null, cv);
    }

    public static List<ImageRecord> queryImages(Context context, SQLiteDatabase db, String table, String fkColumn, long id) {
        Cursor c = db.query(table,
                new String[]{"id", "path", "image_date"},
                fkColumn+"=?",
                new String[]{Long.toString(id)},
                null,
                null,
                "image_date"
        );
        // Sized from the row count as an upper bound; rows that fail the read check are left out
        // of the list.
        List<ImageRecord> ret = new ArrayList<>(c.getCount());
        // Remove images from the local table that can't be read.
        List<String> bogusImages = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        while (c.moveToNext()) {
            int rowId = c.getInt(0);
            String imagePath = c.getString(1);
            long imageDate = c.getLong(2);
            Uri img = Uri.parse(imagePath);
            try {
                // Opening and at once closing the stream only tests that the URI can be read; any
                // exception thrown here sends the path to bogusImages instead of the result.
                cr.openInputStream(img).close();
                ret.add(new ImageRecord(rowId, img, imageDate));
            } catch (Exception ex) {
                bogusImages.add(imagePath);
            }
        }
        c.close();
        // Deletes run after the cursor is closed, so no rows vanish while being iterated; each
        // delete matches on path alone, across the whole table.
        for (int idx=0;idx<bogusImages.size();++idx) {
            db.delete(table, "path=?", new String[]{bogusImages.get(idx)});
        }
        return ret;
    }

    /**
     * Matches both the parent id and the URI string, so the same image attached to another parent
     * is kept.
     */
    public static void deleteImage(SQLiteDatabase db, String table, String idColumn, long seedId, Uri uri) {
        Log.d("removeImage",uri.toString());
        db.delete(table,
                idColumn+"=? AND path=?",
                new String[]{String.valueOf(seedId), uri.toString()});
    }
}
