/*
 * Builds a sectioned list of plants for a zone and month in the background. loadInBackground first
 * reads the month's existing plantings into a SparseArray keyed by plant id. It then walks the
 * plants listed for the zone and month, copying each one's checked state from that map and
 * removing the match. Plants go into sections by the sowingType bits 2, 4 and 1, and leftover
 * plantings each join one section. Every non-empty section is sorted by common name and flattened
 * into PlantListResult as an Integer header followed by its items.
 */
package app.garden;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;

import androidx.loader.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.garden2.SqlQuery;
import app.garden2.PlantQueries;

public class PlantListLoader extends AsyncTaskLoader<PlantListLoader.PlantListResult> {

    /**
     * Flat list in which each Integer entry is a section header holding a sowing-type flag, and
     * the PlantItem entries after it belong to that section, so positions map directly onto list
     * rows.
     */
    public static class PlantListResult {
        public static class PlantItem implements Comparable<PlantItem> {
            public final long id;
            public final String commonName;
            public final String alias;
            public final String notes;
            public final boolean hidden;
            public final boolean checked;
            /**
             * Not final because leftover plantings in loadInBackground have it rewritten to the
             * flag of the section they are placed in.
             */
            public int sowingType;

            public PlantItem(int id, String commonName, String alias, String notes, boolean hidden, boolean checked, int sowingType) {
                this.id = id;
                this.commonName = commonName;
                this.alias = alias;
                this.notes = notes;
                this.hidden = hidden;
                this.checked = checked;
                this.sowingType = sowingType;
            }

            /**
             * Orders by common name with String.compareTo, which is case-sensitive; a null
             * commonName on either side throws NullPointerException.
             */
            @Override
            public int compareTo(PlantItem o) {
                return commonName.compareTo(o.commonName);
            }
        }

        private final List<Object> items = new ArrayList<>();

        /**
         * The header must go in before its items, because isSection and getSectionType read the
         * Integer that starts each run.
         */
        void addSection(int sectionType, List<PlantItem> items) {
            this.items.add(sectionType);
            this.items.addAll(items);
        }

        /**
         * Linear scan over all entries that skips headers, so its cost grows with list size.
         */
        public boolean containsId(long id) {
            for (Object o: items) if (o instanceof PlantItem) {
                if (((PlantItem) o).id == id) return true;
            }
            return false;
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        /**
         * Valid only at header positions; a PlantItem there throws ClassCastException, so check
         * isSection first.
         */
        public int getSectionType(int position) {
            return (Integer) items.get(position);
        }

        /**
         * Valid only at item positions, for the same reason.
         */
        public PlantItem getPlant(int position) {
            return (PlantItem) items.get(position);
        }

        /**
         * Out-of-range positions are logged and reported as non-headers rather than thrown.
         */
        public boolean isSection(int position) {
            try {
                return items.get(position) instanceof Integer;
            } catch (Exception e) {
                Log.d("Looking outside data", "position " + Integer.toString(position) );

            }
            return false;
        }

        public int size() {
            return items.size();
        }
    }

    private final String tag = getClass().getSimpleName();

    private int zoneId;
    private int month;
    private boolean includeHidden;
    private PlantListResult result;
    private SQLiteDatabase database;

    public PlantListLoader(Context context, SQLiteDatabase database, int zoneId, int month, boolean includeHidden) {
        super(context);
        this.database = database;
        this.zoneId = zoneId;
        this.month = month;
        this.includeHidden = includeHidden;
    }

    /**
     * Every planting read here is stored with checked set to true, and loadInBackground copies
     * that flag onto the matching plant; SparseArray.append is fastest when ids arrive in
     * ascending order.
     */
    private SparseArray<PlantListResult.PlantItem> queryExistingItems() {
        // Existing plantings keyed by plant id, so their checked state can be looked up
        SqlQuery query = PlantQueries.listPlantsByPlantingMonth(month, includeHidden);
        Cursor c = database.rawQuery(query.sql, query.args);
        SparseArray<PlantListResult.PlantItem> existingList = new SparseArray<>(c.getCount());
        int plantIdIdx = c.getColumnIndex("_id");
        int sowingTypeIdx = c.getColumnIndex("sowing_type");
        int commonNameIdx = c.getColumnIndex("common_name");
        int aliasIdx = c.getColumnIndex("alias");
        int notesIdx = c.getColumnIndex("notes");
        int isHiddenIdx = c.getColumnIndex("is_hidden");
        while (c.moveToNext()) {
            int plantId = c.getInt(plantIdIdx);
            int sowingType = c.getInt(sowingTypeIdx);
            String commonName = c.getString(commonNameIdx);
            String plantAlias = c.getString(aliasIdx);
            String notes = c.getString(notesIdx);
            boolean isHidden = c.getInt(isHiddenIdx) > 0;
            existingList.append(plantId, new PlantListResult.PlantItem(plantId, commonName, plantAlias, notes, isHidden, true, sowingType));
        }
        c.close();

        return existingList;
    }

    @Override
    public PlantListResult loadInBackground() {
        Log.d(tag, "loadInBackground started");
        SparseArray<PlantListResult.PlantItem> existingList = queryExistingItems();

        // Query the list of plants for this zone and month
        SqlQuery query = PlantQueries.listPlantsForMonth(zoneId, month, includeHidden);
        Cursor c = database.rawQuery(query.sql, query.args);
        // Put all plants in their appropriate lists
        List<PlantListResult.PlantItem> inList = new ArrayList<PlantListResult.PlantItem>();
        List<PlantListResult.PlantItem> outList = new ArrayList<PlantListResult.PlantItem>();
        List<PlantListResult.PlantItem> undecidedList = new ArrayList<PlantListResult.PlantItem>();
        int plantIdIdx = c.getColumnIndex("_id");
        int sowingTypeIdx = c.getColumnIndex("sowing_type");
        int commonNameIdx = c.getColumnIndex("common_name");
        int aliasIdx = c.getColumnIndex("alias");
        int notesIdx = c.getColumnIndex("notes");
        int isHiddenIdx = c.getColumnIndex("is_hidden");
        while (c.moveToNext()) {
            int plantId = c.getInt(plantIdIdx);
            int sowingType = c.getInt(sowingTypeIdx);
            String commonName = c.getString(commonNameIdx);
            String plantAlias = c.getString(aliasIdx);
            String notes = c.getString(notesIdx);
            boolean isHidden = c.getInt(isHiddenIdx) > 0;
            boolean isChecked = false;
            // If we find an existing plant, use it's checked state AND delete it from the list
            int index = existingList.indexOfKey(plantId);
            if (index >= 0) {
                isChecked = existingList.valueAt(index).checked;
                existingList.removeAt(index);
            }
            PlantListResult.PlantItem item = new PlantListResult.PlantItem(plantId, commonName, plantAlias, notes, isHidden, isChecked, sowingType);
            // sowingType is a bit set, so one plant can land in several sections and the same item
            // object is shared between them; for example, a value of 3 puts it in both inList (bit
            // 2) and undecidedList (bit 1).
            if ((sowingType & 2) > 0) {
                inList.add(item);
            }
            if ((sowingType & 1) > 0) {
                undecidedList.add(item);
            }
            if ((sowingType & 4) > 0) {
                outList.add(item);
            }
        }
        c.close();

        // Any plants remaining in the existing list are added to the appropriate lists,
        // with their sowing type remapped to the matching section flag
        for (int i=0; i<existingList.size(); i++) {
            PlantListResult.PlantItem item = existingList.valueAt(i);
            // This mapping differs from the bit tests above: a stored 2 goes to section 4, a 3 to
            // section 2, and any other value, including 1 or 4, to section 1, with sowingType
            // overwritten to match.
            switch(item.sowingType) {
                case 2:
                    item.sowingType = 4;
                    outList.add(item);
                    break;
                case 3:
                    item.sowingType = 2;
                    inList.add(item);
                    break;
                default:
                    item.sowingType = 1;
                    undecidedList.add(item);
                    break;
            }
        }

        // Sections are added in the fixed order 2, 4, 1 and empty ones are skipped, so a month
        // with no plants yields a result of size 0.
        result = new PlantListResult();
        if (!inList.isEmpty()) {
            Collections.sort(inList);
            result.addSection(2, inList);
        }
        if (!outList.isEmpty()) {
            Collections.sort(outList);
            result.addSection(4, outList);
        }
        if (!undecidedList.isEmpty()) {
            Collections.sort(undecidedList);
            result.addSection(1, undecidedList);
        }
        Log.d(tag, "loadInBackground complete");
        return result;
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();
        // Clearing the result makes the next start force a fresh load.
        result = null;
    }

    @Override
    protected void onStartLoading() {
        // The stored result only decides whether to load; it is not delivered again here, so a
        // restart with no content change and an existing result gets no delivery from this method.
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
