/*
 * Loads one plant's full detail record into the fields inherited from Plant. The constructor
 * stores the decryptor and ids, then reads the plant row and then the per-zone month row, both
 * from the same database. Columns whose names end in _q go through the AesDecryptor before being
 * stored; plain text columns are stored as read. The user's notes and hidden flag come from a left
 * join, so a plant without a notes row still loads.
 */
package app.garden2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

public final class PlantDetails extends Plant {

    private final AesDecryptor reader;

    public PlantDetails(SQLiteDatabase db, AesDecryptor decryptor, long plantId, int zoneId) {
        // Must be assigned before loadPlantData runs, because that method decrypts through it.
        this.reader = decryptor;
        this.plantId = plantId;
        this.zoneId = zoneId;
        loadPlantData(db);
        loadMonthData(db);
    }

    private void loadPlantData(SQLiteDatabase db) {
        // Columns are read by position with a running col index, so the select list and the reads
        // below must stay in the same order; a new column needs a read at the matching position.
        // plantId goes in through %d, so only a number enters the SQL.
        Cursor cursor = db.rawQuery(String.format(Locale.US,"SELECT common_name,sci_name_q,hints_q,details_q,alias,rotation_group,sow_temp_min,sow_temp_max," +
                "sowing_q,spacing_min,spacing_max,spacing_q, " +
                "harvest_days_min,harvest_days_max,harvest_hint_q,COALESCE(pn.notes,'') AS my_notes, companions_good_q, companions_bad_q" +
                ",COALESCE(pn.is_hidden,0) AS is_hidden,seedling_days,germinate_days_min,germinate_days_max,plant_type, " +
                "culinary_hints "+
                "FROM plants p LEFT JOIN user.my_plant_notes pn ON (pn.plant_id=p.id) WHERE p.id=%d",plantId), null);
        try {
            cursor.moveToFirst();
            int col = 0;
            commonName = cursor.getString(col++);
            sciName = reader.decrypt(cursor.getString(col++));
            hints = reader.decrypt(cursor.getString(col++));
            details = reader.decrypt(cursor.getString(col++));
            alias = cursor.getString(col++);
            rotationGroup = cursor.getInt(col++);
            sowTempMin = cursor.getInt(col++);
            sowTempMax = cursor.getInt(col++);
            sowing = reader.decrypt(cursor.getString(col++));
            spacingMin = cursor.getInt(col++);
            spacingMax = cursor.getInt(col++);
            spacing = reader.decrypt(cursor.getString(col++));
            harvestDaysMin = cursor.getInt(col++);
            harvestDaysMax = cursor.getInt(col++);
            harvestHint = reader.decrypt(cursor.getString(col++));
            myNotes = cursor.getString(col++);
            companionsGood = reader.decrypt(cursor.getString(col++));
            companionsBad = reader.decrypt(cursor.getString(col++));
            // COALESCE turns a missing notes row into 0, so such a plant is not hidden.
            hidden = cursor.getInt(col++) == 1;
            seedlingDays =  cursor.getInt(col++);
            // Only germinate_days_min is tested. When it is NULL, both bounds become -1 and col
            // skips both columns, so plant_type is still read at the right position.
            if (cursor.isNull(col)) { // germination days may be missing
                germinateDaysMax = -1;
                germinateDaysMin = -1;
                col += 2;
            } else {
                germinateDaysMin = cursor.getInt(col++);
                germinateDaysMax = cursor.getInt(col++);
            }
            propagation = PropagationType.fromCode(cursor.getInt(col++));
            culinaryHints = cursor.getString(col);
        }
        finally{
            cursor.close();
        }
    }

    private void loadMonthData(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        // Builds month_1,month_1_harvest,...,month_12,month_12_harvest: 24 columns in pairs.
        for (int ix=1;ix<=12;ix++) {
            sb.append(String.format(Locale.US,"month_%d,month_%d_harvest,",ix,ix));
        }
        StringBuilder fieldList = new StringBuilder(sb.substring(0, sb.length() - 1)); // remove last comma
        Cursor cursor = db.rawQuery(String.format(Locale.US,"SELECT " + fieldList + " FROM plant_zones WHERE plant_id=%d AND zone_id=%d",plantId,zoneId), null);
        try {
            if (cursor.moveToFirst()) {
                for (int ix=0;ix<12;ix++) {
                    // Month ix (0-based) is at column ix*2 and its harvest value at ix*2+1. For
                    // example, ix=11 reads columns 22 and 23 (month_12 and month_12_harvest).
                    sowMonths[ix] = cursor.getInt(ix * 2);
                    harvestMonths[ix] = cursor.getInt((ix * 2) + 1);
                }
            } else {
                for (int ix=0;ix<12;ix++) {
                    sowMonths[ix] = 0;
                    harvestMonths[ix] = 0;
                }
            }
        } finally {
            cursor.close();
        }
    }

    @Override
    public boolean isPerennial() {
        return false;
    }
}
