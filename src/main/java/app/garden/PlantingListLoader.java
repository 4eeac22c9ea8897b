/*
 * Loads the planting list for the garden screen on a background thread. loadInBackground() reads
 * sort mode, age limit and hide-harvested from the default shared preferences and runs the
 * matching query. It walks the cursor once and adds a group header row whenever the group value
 * changes, then one PlantingItem per cursor row. The resulting PlantingList mixes headers and
 * items in display order, and callers can edit it in place. The list stays in a field until
 * onReset() clears it.
 */
package app.garden;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.welnonex.gardenatefree.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.garden2.DateUtils;
import app.garden2.SqlQuery;
import app.garden2.PlantQueries;

//
// Custom loader for the My Garden data set. Loads the plantings from the database on a background
// thread and groups them by the selected sort mode.
//

public final class PlantingListLoader extends AsyncTaskLoader<PlantingListLoader.PlantingList> {

    /**
     * Each row is a header (a Date or a String) or a PlantingItem, and positions are display
     * positions. Header rows therefore count toward size() and every index.
     */
    public final static class PlantingList {

        /**
         * One planting as read from the cursor. A zero harvested or harvestEnd means not set and
         * becomes null, while harvestDue stays as raw milliseconds beside the derived
         * daysToHarvest.
         */
        public static class PlantingItem {

            public final long id;
            public final long plantId;
            public final String commonName;
            public final String plantName;
            public final String bed;
            public final int status;
            public final Date planted;
            public final long harvestDue;
            public final int daysToHarvest;
            public final Date harvested;
            public final Date harvestEnd;

            public PlantingItem(long id, long plantId, String commonName, String plantName, String bed, int status,
                                long planted, long harvestDue, long harvested, long harvestEnd) {

                this.id = id;
                this.plantId = plantId;
                this.commonName = commonName;
                this.plantName = plantName;
                this.bed = bed;
                this.status = status;
                this.planted = new Date(planted);
                this.harvestDue = harvestDue;
                // Computed once against the current time, so it does not change while the list
                // stays cached.
                this.daysToHarvest = daysUntil(harvestDue);
                this.harvested = (harvested > 0) ? new Date(harvested) : null;
                this.harvestEnd = (harvestEnd > 0) ? new Date(harvestEnd) : null;
            }

            public boolean isHarvested() {

                return harvested != null;
            }

            public boolean isHarvestEnded() {

                return harvestEnd != null;
            }

            private int daysUntil(long savedDueDate) {

                Calendar now = Calendar.getInstance();
                int daysToHarvest = DateUtils.daysBetween(now.getTimeInMillis(), savedDueDate) + 1;

                return daysToHarvest;
            }
        }

        public PlantingList(List<Object> rows, int sortMode) {

            this.rows = rows;
            this.sortMode = sortMode;
        }

        private final List<Object> rows;
        private final int sortMode;

        // public api

        /**
         * Returns true if the list contains at least 1 PlantingItem
         */
        public boolean hasPlantingItem() {

            for (Object row : rows) {

                if (row instanceof PlantingItem)

                    return true;
            }

            return false;
        }

        /**
         * Compares the planting's own id (the _id column), not plantId.
         */
        public boolean containsPlanting(long plantingId) {

             for (Object row : rows) {

                if (row instanceof PlantingItem && ((PlantingItem)row).id == plantingId)

                    return true;
                 }

             return false;
        }

        /**
         * Returns the item which may be a PlantingItem, Date, or String
         */
        public Object itemAt(int position) {

            // An out-of-range position gives null instead of throwing, unlike plantingAt() and
            // isHeader().
            try {

                return rows.get(position);

            } catch (Exception e) {

                return null;
            }
        }

        /**
         * Throws exception if the item is not a PlantingItem
         */
        public PlantingItem plantingAt(int position) {

            return (PlantingItem) rows.get(position);
        }

        public int getSortMode() {

            return sortMode;
        }

        /**
         * Edits the same ArrayList the loader keeps in its list field, so changes stay in that
         * list until a reload builds a new one.
         */
        public void insertPlanting(int position, PlantingItem planting) {

            rows.add(position, planting);
        }

        public boolean isHeader(int position) {

            return !(rows.get(position) instanceof PlantingItem);
        }

        public void removeRow(int row) {

            rows.remove(row);
        }

        public int size() {

            return rows.size();
        }
    }

    // construction

    public PlantingListLoader(Context context, SQLiteDatabase db) {

        super(context);
        this.db = db;
    }

    // fields

    private PlantingList list;

    private final String logTag = PlantingListLoader.class.getSimpleName();
    private final SQLiteDatabase db;

    /**
     * Header for bed sort when a row's bed is null or empty.
     */
    private final String gardenLabel = "My Garden";      // for when sorting by bed and bed empty
    private final String seedTrayLabel = "Seed trays";

    // overrides

    @Override
    protected void onReset() {

        super.onReset();
        onStopLoading();

        list = null;
    }

    @Override
    protected void onStartLoading() {

        // Starts a load only when content changed or nothing is cached. A cached list is not
        // delivered again from here.
        if (takeContentChanged() || list == null) {

            forceLoad(); // start background thread
        }
    }

    @Override
    protected void onStopLoading() {

        cancelLoad();
    }

    @Override
    public PlantingList loadInBackground() {

        Log.d(logTag, "loadInBackground started");

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        // 0 groups by harvest month, 1 (the default) by planting month, 2 by common name and 3 by
        // bed. The same value drives the query and is stored in the list.
        int sortMode = settings.getInt("SortGarden", 1);

        String minAgeSetting = settings.getString(getContext().getString(R.string.pref_hide_older_than), "0");
        // The preference is stored as a string. A value that is not an integer makes parseInt
        // throw, and this method does not catch it.
        int minAge = Integer.parseInt(minAgeSetting);

        boolean hideHarvested = settings.getBoolean("HideHarvested", false);

        SqlQuery query = PlantQueries.listGardenItems(sortMode, minAge, hideHarvested);
        Cursor cursor = db.rawQuery(query.sql, query.args);

        // get columns from cursor, convert to list of rows for display

        List<Object> rows = new ArrayList<>();                              // rows can be Date, String, or PlantingItem
        Object previousGroup = null;                                        // previous group label

        // Column indexes are looked up once, before the loop.
        int idColumn = cursor.getColumnIndex("_id");                        // garden item id
        int plantIdColumn = cursor.getColumnIndex("plant_id");
        int commonColumn = cursor.getColumnIndex("common_name");
        int nameColumn = cursor.getColumnIndex("plant_name");
        int plantedColumn = cursor.getColumnIndex("planted");
        int harvestDueColumn = cursor.getColumnIndex("harvest_due");
        int harvestedColumn = cursor.getColumnIndex("harvested");
        int harvestEndColumn = cursor.getColumnIndex("harvest_end");
        int bedColumn = cursor.getColumnIndex("bed");

        while (cursor.moveToNext()) {

            long id = cursor.getLong(idColumn);                             // garden item id
            long plantId = cursor.getLong(plantIdColumn);
            String common = cursor.getString(commonColumn);
            String name = cursor.getString(nameColumn);
            long planted = cursor.getLong(plantedColumn);
            long harvestDue = cursor.getLong(harvestDueColumn);
            String bed = cursor.getString(bedColumn);
            long harvested = cursor.getLong(harvestedColumn);
            long harvestEnd = cursor.getLong(harvestEndColumn);

            Object currentGroup = null;
            Date currDate;

            // sortMode must be 0 to 3. Any other value leaves currentGroup null, and the equals()
            // call below throws.
            switch (sortMode) {

                case 0:  // sort by harvest month

                    currDate = PlantingHtml.startOfMonth(harvestDue);
                    currentGroup = currDate;
                    break;

                case 1: // sort by planting month

                    currDate = PlantingHtml.startOfMonth(planted);
                    currentGroup = currDate;
                    break;

                case 2: // sort by common name

                    currentGroup = common;
                    break;

                case 3: // sort by garden bed

                    currentGroup = ((bed != null) && (bed.length() != 0)) ? bed : gardenLabel;
                    break;
            }

            // A header is added only when the group differs from the previous row's, so a run of
            // equal groups shares one header. Groups come out whole only when the query orders
            // rows by the same key, and a value that appears again later gets a second header.
            // Dates from startOfMonth() compare equal within a month.
            if (!currentGroup.equals(previousGroup)) {

                rows.add(currentGroup);
                previousGroup = currentGroup;
            }

            // The null bed is replaced only after grouping, where bed sort has already mapped it
            // to the garden label.
            bed = (bed == null) ? "" : bed;

            PlantingList.PlantingItem item;
            // Status is always 0 for items built here.
            item = new PlantingList.PlantingItem(id, plantId, common, name, bed, 0, planted, harvestDue, harvested, harvestEnd);
            rows.add(item);
        }

        cursor.close();

        // The list is kept in the field so onStartLoading() skips the reload until onReset() clears it.
        list = new PlantingList(rows, sortMode);

        Log.d(logTag, "loadInBackground complete");
        return list;
    }
}
