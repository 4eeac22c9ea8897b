/*
 * Builds the SQL for the app's list screens: plants, notes, garden items, the wishlist, bed names
 * and zones. Plant lists take a UNION ALL of the built-in plants table and user.my_plants. Each
 * half is left-joined to user.my_plant_notes for the hidden flag and a 60-character notes preview,
 * and one ORDER BY sorts the combined rows case-insensitively. Methods that take a Context and
 * database wrap the SQL in a CursorQueryLoader; the others return a SqlQuery holding the SQL and
 * bind arguments for the caller to run.
 */
package app.garden2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.garden.CursorQueryLoader;

/**
 * Centralized SQL builders for the many plant listing and filter combinations used across the app screens.
 */
public final class PlantQueries {

    /** Returns a WHERE condition that filters out hidden plants unless includeHidden is set. */
    private static String visibilityClause(String alias, boolean includeHidden) {
        // (1=1) lets callers place the clause after WHERE unchanged when hidden plants are wanted.
        if (includeHidden) return "(1=1)";
        // A plant with no notes row gets NULL is_hidden from the left join, so NULL counts as
        // visible.
        return "(" + alias + ".is_hidden=0 OR " + alias + ".is_hidden IS NULL)";
    }

    // Plants
    public static CursorQueryLoader listAllPlants(Context context, SQLiteDatabase db, boolean includeHidden) {
        String vis = visibilityClause("pn", includeHidden);
        // Both halves must produce the same column list for UNION ALL, so user plants supply '' as
        // hints. The final ORDER BY sorts the whole union, not just the second half.
        String sql = "select p.id AS _id, p.common_name AS common_name, p.alias AS alias"
                + ",COALESCE(pn.is_hidden,0) AS is_hidden, COALESCE(SUBSTR(pn.notes,1,60),'') AS notes"
                + ", p.harvest_hint_q AS hints FROM plants p LEFT JOIN user.my_plant_notes pn ON (pn.plant_id=p.id) WHERE " + vis
                + "UNION ALL "
                + "select p.id AS _id, p.common_name AS common_name, p.alias AS alias"
                + ",COALESCE(pn.is_hidden,0) AS is_hidden, COALESCE(SUBSTR(pn.notes,1,60),'') AS notes"
                + ", '' AS hints FROM user.my_plants p LEFT JOIN user.my_plant_notes pn ON (pn.plant_id=p.id) WHERE " + vis
                + "ORDER BY common_name COLLATE NOCASE";
        return new CursorQueryLoader(context, db, sql, null);
    }

    public static CursorQueryLoader searchPlants(Context context, SQLiteDatabase db, boolean includeHidden, String keywords) {
        String vis = visibilityClause("pn", includeHidden);
        String q = keywords.trim();
        // Drops one trailing s or S as a simple plural match: "Carrots" becomes "Carrot" and is
        // bound as %Carrot%. A lone "s" is kept because the length must exceed 1.
        if (q.length() > 1 && q.substring(q.length()-1).equalsIgnoreCase("s")) {
            q = q.substring(0, q.length()-1);
        }
        String sql = "select p.id AS _id, p.common_name AS common_name, p.alias AS alias"
                + ",COALESCE(pn.is_hidden,0) AS is_hidden, COALESCE(SUBSTR(pn.notes,1,60),'') AS notes"
                + ", p.harvest_hint_q AS hints FROM plants p LEFT JOIN user.my_plant_notes pn ON (pn.plant_id=p.id) WHERE "
                + vis
                + " AND (common_name LIKE ? OR alias LIKE ? OR pn.notes LIKE ?) UNION ALL "
                + "select p.id AS _id, p.common_name AS common_name, p.alias AS alias"
                + ",COALESCE(pn.is_hidden,0) AS is_hidden, COALESCE(SUBSTR(pn.notes,1,60),'') AS notes"
                + ", '' AS hints FROM user.my_plants p LEFT JOIN user.my_plant_notes pn ON (pn.plant_id=p.id) WHERE "
                + vis
                + " AND (common_name LIKE ? OR alias LIKE ? OR pn.notes LIKE ?) ORDER BY common_name COLLATE NOCASE";
        // One %q% pattern is bound six times: three per half, for common_name, alias and notes in
        // that order.
        String wildcarded = "%" + q + "%";
        return new CursorQueryLoader(context, db, sql, new String[] { wildcarded, wildcarded, wildcarded, wildcarded, wildcarded, wildcarded });
    }

    public static CursorQueryLoader listVisiblePlants(Context context, SQLiteDatabase db, int zoneId) {
        // Lists only visible plants, with id, name and alias, from both tables; nothing is bound.
        return new CursorQueryLoader(context, db, "select p.id AS _id,common_name,alias FROM plants p LEFT JOIN user.my_plant_notes pn ON (pn.plant_id=p.id) WHERE (is_hidden=0 OR is_hidden IS NULL) UNION ALL select p.id AS _id,common_name,alias FROM user.my_plants p LEFT JOIN user.my_plant_notes pn ON (pn.plant_id=p.id) WHERE (is_hidden=0 OR is_hidden IS NULL) ORDER BY common_name COLLATE NOCASE",null);
    }

    public static CursorQueryLoader listPlantsWithCurrent(Context context, SQLiteDatabase db, int zoneId, long plantId) {
        // The p.id=? test keeps the given plant in the list even when it is hidden. plantId is
        // bound once per half.
        return new CursorQueryLoader(context, db, "select p.id AS _id,common_name,alias FROM plants p LEFT JOIN user.my_plant_notes pn ON (pn.plant_id=p.id) WHERE (is_hidden=0 OR is_hidden IS NULL or p.id=?) UNION ALL select p.id AS _id,common_name,alias FROM user.my_plants p LEFT JOIN user.my_plant_notes pn ON (pn.plant_id=p.id) WHERE (is_hidden=0 OR is_hidden IS NULL or p.id=?) ORDER BY common_name COLLATE NOCASE",new String[] {String.valueOf(plantId),String.valueOf(plantId)});
    }

    public static SqlQuery listPlantsForMonth(int zone_id, int month, boolean includeHidden) {
        // month is spliced into column names rather than bound. For example, month=3 keeps rows
        // with month_3 > 0, returns month_3 as sowing_type and returns month_3_hint_q as hints.
        String yr = String.format(Locale.US,"month_%d",month);
        String vis = includeHidden ? "" : " AND (pn.is_hidden=0 OR pn.is_hidden IS NULL) ";
        // Only built-in plants are limited to the zone through plant_zones. User plants are tested
        // on the month columns of user.my_plants with no zone condition, so zone_id is the only
        // argument bound.
        return new SqlQuery("select p.id AS _id, p.common_name AS common_name, p.alias AS alias,COALESCE(pn.is_hidden,0) AS is_hidden, COALESCE(SUBSTR(pn.notes,1,60),'') AS notes, "+yr+"_hint_q AS hints, "+yr+" AS sowing_type FROM plants p INNER JOIN plant_zones pz ON(pz.plant_id=p.id) LEFT JOIN user.my_plant_notes pn ON (pn.plant_id=p.id) WHERE pz.zone_id=? AND "+yr+" > 0 "+vis+"UNION ALL select p.id AS _id, p.common_name AS common_name, p.alias AS alias,COALESCE(pn.is_hidden,0) AS is_hidden, COALESCE(SUBSTR(pn.notes,1,60),'') AS notes, '' as hints, "+yr+" AS sowing_type FROM user.my_plants p LEFT JOIN user.my_plant_notes pn ON (pn.plant_id=p.id) WHERE "+yr+" > 0 "+vis+"ORDER BY common_name COLLATE NOCASE",new String[]{String.valueOf(zone_id)});
    }

    public static SqlQuery listPlantsByPlantingMonth(int month, boolean includeHidden) {
        String vis = includeHidden ? "" : " AND (pn.is_hidden=0 OR pn.is_hidden IS NULL) ";
        // GROUP BY folds several plantings of the same plant and mode in that month into one row.
        // month is bound twice, once per half.
        String sql = "select p.id AS _id, p.common_name AS common_name, p.alias AS alias"
                + ",COALESCE(pn.is_hidden,0) AS is_hidden, COALESCE(SUBSTR(pn.notes,1,60),'') AS notes"
                + ", '' AS hints, plant_mode AS sowing_type FROM plants p"
                + " INNER JOIN user.my_garden g ON(g.plant_id=p.id) LEFT JOIN user.my_plant_notes pn ON (pn.plant_id=p.id)"
                + " WHERE g.planting_month=? " + vis
                + "GROUP BY _id,common_name,alias,hints,plant_mode UNION ALL select p.id AS _id, p.common_name AS common_name"
                + ", p.alias AS alias"
                + ",COALESCE(pn.is_hidden,0) AS is_hidden, COALESCE(SUBSTR(pn.notes,1,60),'') AS notes"
                + ", '' as hints, plant_mode AS sowing_type FROM user.my_plants p"
                + " INNER JOIN user.my_garden g ON(g.plant_id=p.id) LEFT JOIN user.my_plant_notes pn ON (pn.plant_id=p.id)"
                + " WHERE g.planting_month=? " + vis
                + "GROUP BY _id,common_name,alias,hints,plant_mode ORDER BY common_name COLLATE NOCASE";
        return new SqlQuery(sql, new String[] { String.valueOf(month), String.valueOf(month) });
    }

    // Notes
    public static CursorQueryLoader listNotes(Context context, SQLiteDatabase db, int order) {
        return new CursorQueryLoader(context, db, notesQuery(order));
    }

    public static SqlQuery notesQuery(int order) {
        // order 0 lists the oldest notes first and any other value lists the newest first.
        // image_cnt counts each note's images with a correlated subquery.
        return  new SqlQuery("SELECT id AS _id, SUBSTR(notes,0,200) as notes, notes_date, (SELECT COUNT(*) FROM user.my_note_images WHERE note_id=me.id) AS image_cnt FROM user.my_notes me ORDER BY "+(order!=0?"notes_date DESC":"notes_date ASC"),null);
    }

    // Activities
    public static SqlQuery listBedNames() {
        // length(bed)>1 drops empty and one-character bed names, and GROUP BY returns each bed
        // once.
        return  new SqlQuery("select bed from user.my_garden where bed is not null and length(bed)>1 group by bed order by bed",null);
    }

    public static SqlQuery harvestMonthCounts(long plant_id) {
        // Plantings with no harvest month (NULL or 0) are left out here, unlike in
        // plantingMonthCounts.
        return new SqlQuery("select harvest_month,count(*) as cnt from user.my_garden where plant_id=? AND (harvest_month IS NOT NULL AND harvest_month != 0) group by harvest_month order by harvest_month", new String[] {String.valueOf(plant_id)});
    }

    public static SqlQuery plantingMonthCounts(long plant_id) {
        return new SqlQuery("select planting_month,count(*) as cnt from user.my_garden where plant_id=? group by planting_month order by planting_month", new String[] {String.valueOf(plant_id)});
    }

    public static SqlQuery listGardenItems(int orderBy, int activeFilter, boolean hideHarvested) {
        List<String> clauses = new ArrayList<>();
        if (activeFilter > 0) {
            // planted is in milliseconds while strftime('%s') gives seconds, hence the *1000; %%
            // survives String.format as a literal %. With activeFilter=3 this gives (planted >
            // strftime('%s',date('now','-3 month')) * 1000).
            String visDate = String.format(Locale.US, "(%s > strftime('%%s',date('now','-%d month')) * 1000)", "planted", activeFilter);
            clauses.add(visDate);
        }
        if (hideHarvested) {
            // Keeps plantings whose harvest_end is unset or 0.
            String visHarv = String.format(Locale.US, "(%s IS NULL OR %s=0)", "harvest_end", "harvest_end");
            clauses.add(visHarv);
        }
        // The same WHERE goes into both halves of the union, so the filters apply to built-in and
        // user plants alike.
        String where = clauses.isEmpty() ? "" : ("WHERE " + TextUtils.join(" AND ", clauses));
        String sql = "SELECT i.id AS _id, plant_id, common_name,plant_name,planted"
                + ", harvested, harvest_end, harvest_days, harvest_due, bed, notes FROM user.my_garden i"
                + " INNER JOIN plants p ON(i.plant_id=p.id) " + where
                + " UNION ALL SELECT i.id AS _id, plant_id, common_name,plant_name,planted"
                + ", harvested, harvest_end, harvest_days, harvest_due, bed, notes FROM user.my_garden i"
                + " INNER JOIN user.my_plants p ON(i.plant_id=p.id) " + where
                + " ORDER BY " + switch (orderBy) {
            case 0: yield "harvest_due ASC,common_name COLLATE NOCASE ASC"; // due date
            case 3: yield "bed COLLATE NOCASE ASC, common_name COLLATE NOCASE ASC,planted DESC"; // bed
            case 1: yield "planted DESC,common_name COLLATE NOCASE ASC"; // planted
            // orderBy 2 and any other value not listed above fall through to this sort.
            default: yield "common_name COLLATE NOCASE ASC,planted DESC"; // by name
        };
        return new SqlQuery(sql, null);
    }

    public static SqlQuery listPlantsWithWishlist(int orderBy) {
        // orderBy 0 sorts by item_date with the oldest first; any other value puts the newest
        // first.
        String q = " SELECT w.id as _id, plant_id, common_name,item_date,bed, plant_name, how_many, is_complete, plant_mode FROM user.my_wishlist w INNER JOIN plants p ON(w.plant_id=p.id) UNION ALL SELECT w.id as _id, plant_id, common_name,item_date,bed, plant_name, how_many, is_complete, plant_mode FROM user.my_wishlist w INNER JOIN user.my_plants p ON(w.plant_id=p.id) ORDER BY "+(orderBy!=0? "item_date DESC":"item_date ASC");
        return new SqlQuery(q, null);
    }

    public static CursorQueryLoader listZones(Context context, SQLiteDatabase db) {
        // title joins region_name and name with one space, and rows sort by region, then order_by,
        // then name.
        return new CursorQueryLoader(context, db, "SELECT id AS _id,description_q,code,region_name||' '||name AS title FROM zones ORDER BY region_name,order_by,name",null);
    }
}
