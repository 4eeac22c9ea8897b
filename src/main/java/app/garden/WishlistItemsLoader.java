/*
 * Reads the wishlist entries of one group with PlantQueries.listPlantsWithWishlist and builds a
 * flat list in which Date headers and ItemRow entries share one position index. Rows arrive in
 * cursor order, and a header is inserted each time a row's month start differs from the previous
 * row's. The built ItemList is kept in result, so onStartLoading forces a load only when content
 * has changed or nothing is cached. onReset clears the cache. Callers use ItemList's position
 * methods to show and edit entries, checking isHeader before treating a position as an ItemRow.
 */
package app.garden;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.garden2.SqlQuery;
import app.garden2.PlantQueries;

public class WishlistItemsLoader extends AsyncTaskLoader<WishlistItemsLoader.ItemList> {

    private final String tag = getClass().getSimpleName();

    /**
     * A Date entry marks the start of a month group, and each ItemRow that follows belongs to that
     * group until the next Date.
     */
    public static class ItemList {

        public static class ItemRow {
            public final long rowId;
            public final long plantId;
            public final String commonName;
            public final String plantName;
            public final String bed;
            public final int plantMode;
            public final int howMany;
            public final Date itemDate;
            public boolean complete;

            /**
             * itemDate is stored as milliseconds and wrapped in a new Date. complete is the only
             * field that can change after construction.
             */
            public ItemRow(long rowId, long plantId, String commonName, String plantName, String bed, int plantMode, long itemDate, int howMany, boolean complete) {
                this.rowId = rowId;
                this.plantId = plantId;
                this.commonName = commonName;
                this.plantName = plantName;
                this.bed = bed;
                this.plantMode = plantMode;
                this.howMany = howMany;
                this.itemDate = new Date(itemDate);
                this.complete = complete;
            }
        }

        // Holds group header dates and ItemRow entries
        private final List<Object> items;
        private final int groupId;

        public ItemList(List<Object> entries, int groupId) {
            this.items = entries;
            this.groupId = groupId;
        }

        /**
         * Scans every entry in turn and skips headers, so the cost grows with the list length.
         */
        public boolean containsRowId(long rowId) {
            for (Object each : items)
                if (each instanceof ItemRow && ((ItemRow) each).rowId == rowId)
                    return true;
            return false;
        }

        /**
         * Removing a row leaves its month header in place even when it was the last row under that
         * header.
         */
        public void removeAt(int position) {
            items.remove(position);
        }

        public Object getEntry(int position) {
            return items.get(position);
        }

        /**
         * Valid only where isHeader(position) is false; a header entry is a Date and the cast
         * would throw ClassCastException.
         */
        public ItemRow getItem(int position) {
            return (ItemRow)items.get(position);
        }

        public void insertItem(int position, ItemRow item) {
            items.add(position, item);
        }

        /**
         * Any entry that is not an ItemRow counts as a header.
         */
        public boolean isHeader(final int position) {
            return !(getEntry(position) instanceof ItemRow);
        }

        public int size() {
            return items.size();
        }
    }

    /**
     * Holds the last built list, whose presence stops onStartLoading from reloading.
     */
    private ItemList result;
    private SQLiteDatabase database;
    private int groupId;

    public WishlistItemsLoader(Context context, SQLiteDatabase database, int groupId) {
        super(context);

        this.database = database;
        this.groupId = groupId;
    }

    @Override
    public ItemList loadInBackground() {

        Log.d(tag, "loadInBackground started");

        final SqlQuery query = PlantQueries.listPlantsWithWishlist(this.groupId);

        final Cursor cursor = this.database.rawQuery(query.sql, query.args);

        List<Object> entries = new ArrayList<>();

        // Every one of these columns must be in the query's result; a missing name gives index -1,
        // and reading it below fails.
        int id_column = cursor.getColumnIndex("_id");
        int id_plant_id_column = cursor.getColumnIndex("plant_id");
        int id_common_name_column = cursor.getColumnIndex("common_name");
        int id_plant_name_column = cursor.getColumnIndex("plant_name");
        int id_item_date_column = cursor.getColumnIndex("item_date");
        int id_bed_column = cursor.getColumnIndex("bed");
        int id_how_many_column = cursor.getColumnIndex("how_many");
        int id_plant_mode_column = cursor.getColumnIndex("plant_mode");
        int id_is_complete_column = cursor.getColumnIndex("is_complete");

        // Starts as null, so the first row always gets a header because equals(null) is false.
        Date lastGroupDate = null;

        while (cursor.moveToNext()) {
            long rowId = cursor.getLong(id_column);
            long plantId = cursor.getLong(id_plant_id_column);
            String commonName = cursor.getString(id_common_name_column);
            String plantName = cursor.getString(id_plant_name_column);
            long itemDateMillis = cursor.getLong(id_item_date_column);
            String bed = cursor.getString(id_bed_column);
            int howMany = cursor.getInt(id_how_many_column);
            int plantMode = cursor.getInt(id_plant_mode_column);
            // Only a stored 1 counts as complete; 0, 2 or any other value gives false.
            boolean complete = cursor.getInt(id_is_complete_column) == 1;

            // Two rows share a header only when their month-start Dates are equal and they are
            // adjacent in the cursor. If rows alternate between months, each switch adds another
            // header.
            final Date groupDate = PlantingHtml.startOfMonth(itemDateMillis);
            if (!groupDate.equals(lastGroupDate)) {
                entries.add(groupDate);
                lastGroupDate = groupDate;
            }

            // A null bed is stored as an empty string, so readers of ItemRow.bed never see null.
            entries.add(new ItemList.ItemRow(rowId, plantId, commonName, plantName, bed == null ? "" : bed, plantMode, itemDateMillis, howMany, complete));
        }

        cursor.close();

        // Cached so that onStartLoading() skips forceLoad() until onReset() clears it.
        this.result = new ItemList(entries, this.groupId);

        Log.d(tag, "loadInBackground complete");

        return this.result;
    }

    @Override
    protected void onReset() {

        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        this.result = null;
    }

    @Override
    protected void onStartLoading() {

        // forceLoad() runs when content has changed or no list has been built since the last
        // reset.
        if (takeContentChanged() || this.result == null) {
            // Force a new load
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {

        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }
}
