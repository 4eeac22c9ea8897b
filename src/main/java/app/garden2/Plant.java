/*
 * Abstract plant record whose fields subclasses fill, with accessors and a few database
 * operations. Static helpers split plant ids into built-in rows in the plants table and user rows
 * in user.my_plants, which the connection must reach under the schema name user. They also map
 * between ids, table labels and sync ids. Rotation lookups step the group through a 1 to 5 cycle
 * and list same-zone built-in plants in that group. Note and hidden changes update the field first
 * and then write through PlantStore.
 */
package app.garden2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class Plant {
  protected long plantId;
  protected String culinaryHints;
  protected String myNotes;
  protected boolean hidden = false;
  protected String sciName;
  protected String hints;
  protected String alias;
  protected String commonName;
  protected String details;
  protected int zoneId;
  protected int rotationGroup;
  protected int seedlingDays;
  protected int spacingMin;
  protected String harvestHint;
  protected String spacing;
  protected String sowing;
  protected int[] sowMonths = new int[12];
  /**
   * One entry per month, so indices run 0 to 11; getHarvestDays indexes this array directly, and a
   * month outside that range throws ArrayIndexOutOfBoundsException.
   */
  protected int[] harvestMonths = new int[12];
  protected String companionsGood;
  protected String companionsBad;
  protected int sowTempMin;
  protected int spacingMax;
  protected int sowTempMax;
  protected int germinateDaysMax;
  protected int germinateDaysMin;
  protected int harvestDaysMax;
  protected int harvestDaysMin;
  protected PropagationType propagation;
  public enum PropagationType {
    SEED(0), TUBER(1), SEEDLING(2), CROWN(3);
    public final int code;

    PropagationType(int code) {
      this.code = code;
    }

    /**
     * Unknown codes fall back to SEED, e.g. fromCode(7) gives SEED just as fromCode(0) does.
     */
    public static PropagationType fromCode(int code) {
      switch(code) {
        case 0:
          return SEED;
        case 1:
          return TUBER;
        case 2:
          return SEEDLING;
        case 3:
          return CROWN;
      }
      return SEED;
    }
  }

  public static String queryCommonName(SQLiteDatabase db, long plantId) {
    String commonName = "";
    String pid = Long.toString(plantId);
    // Both placeholders bind the same id; UNION drops duplicate names, only the first row is read,
    // and no match leaves the empty string.
    String query = "SELECT common_name FROM plants WHERE id=?" +
            " UNION SELECT common_name FROM user.my_plants WHERE id=?";
    try (Cursor sc = db.rawQuery(query, new String[] { pid, pid })) {
      if (sc.moveToNext()) commonName = sc.getString(0);
    }
    return commonName;
  }

  // User-created plants have ids from 9999 upwards.
  public static boolean isUserPlant(long id) { return id >= 9999L; }
  public static String getSyncId(SQLiteDatabase db, long id) {
    // User plants answer with their stored sync id, or empty when queryString gives null; built-in
    // plants use the id itself, e.g. 42 gives "42".
    if (isUserPlant(id)) {
      String sid = SqlQueryHelper.queryString(db, "SELECT sync_id FROM user.my_plants WHERE id=?", new String[] { Long.toString(id) });
      return sid != null ? sid : "";
    } else return Long.toString(id);
  }
  /**
   * Returns a label rather than the SQL table name: 10000 gives myplants, which resolveId maps
   * back to user.my_plants.
   */
  public static String getTableName(long id) { return isUserPlant(id) ? "myplants" : "plants"; }
  /**
   * Reverses getSyncId and getTableName. For myplants the id is a sync id looked up in
   * user.my_plants; otherwise it must parse as a long, or NumberFormatException is thrown.
   */
  public static long resolveId(SQLiteDatabase db, String table, String id) {
    if (table.equals("myplants")) {
      return SqlQueryHelper.queryLong(db, "SELECT id FROM user.my_plants WHERE sync_id=?", new String[] { id });
    } else return Long.parseLong(id);
  }

  public long getPlantId() {
    return plantId;
  }

  public abstract boolean isPerennial();

  public int getRotationGroup() {
    return rotationGroup;
  }

  public int getSeedlingDays() {
    return seedlingDays;
  }

  public int getSowTempMax() {
    return sowTempMax;
  }

  public int getSowTempMin() {
    return sowTempMin;
  }

  public int getSpacingMax() {
    return spacingMax;
  }

  public int getSpacingMin() {
    return spacingMin;
  }

  public int getZoneId() {
    return zoneId;
  }

  public String getAlias() {
    return alias;
  }

  public String getCommonName() {
    return commonName;
  }

  public String getCulinaryHints() {
    return culinaryHints;
  }

  public String getDetails() { return details; }

  /**
   * Zero or negative means no value for that month, so harvestDaysMin is used. For example,
   * harvestMonths[3]=0 with harvestDaysMin=60 gives 60.
   */
  public int getHarvestDays(int month) { return harvestMonths[month] > 0 ? harvestMonths[month] : getHarvestDaysMin(); }

  public String getHarvestHint() {
    return harvestHint;
  }

  public boolean hasSpacing() { return getSpacing() != null && getSpacing().length() > 0; }

  public String getHints() {
    return hints;
  }

  public boolean isHidden() {
    return hidden;
  }

  public String getMyNotes() {
    return myNotes;
  }

  public PropagationType getPropagation() { return propagation; }

  /**
   * Lists built-in plants only, in this plant's zone and the given group, excluding this plant and
   * sorted by name; the array is sized from the cursor count and filled row by row.
   */
  private String[] findRotationPeers(SQLiteDatabase db, int group) {
    String[] names;
    String query = "SELECT common_name FROM plants p " +
            "INNER JOIN plant_zones pz ON(pz.plant_id=p.id) " +
            "WHERE p.rotation_group=? AND " +
            "pz.zone_id=? " +
            "AND p.id <> ?" +
            "ORDER BY common_name";
    try (Cursor sc = db.rawQuery(query, new String[] {
            Integer.toString(group),
            Integer.toString(zoneId),
            Long.toString(plantId)
    })) {
      names = new String[sc.getCount()];
      for (int i = 0; sc.moveToNext(); i++) names[i] = sc.getString(0);
    }
    return names;
  }

  public String getNextGroupNames(SQLiteDatabase db) {
    // Group after the current one, wrapping 5 to 1; e.g. group 5 looks up group 1, and 0 also
    // yields 1.
    int group = rotationGroup + 1;
    if (group > 5) group = 1;
    return StringUtils.joinWith(findRotationPeers(db, group), ", ");
  }

  public String getPreviousGroupNames(SQLiteDatabase db) {
    // Group before the current one, wrapping 1 to 5; e.g. group 1 looks up group 5.
    int group = rotationGroup - 1;
    if (group < 1) group = 5;
    return StringUtils.joinWith(findRotationPeers(db, group), ", ");
  }

  public String getSciName() {
    return sciName;
  }

  /**
   * Persists only on a change and returns whether it did. A null myNotes throws
   * NullPointerException.
   */
  public boolean setMyNotes(SQLiteDatabase db, String myNotes) {
    if (!myNotes.equals(this.myNotes)) {
      this.myNotes = myNotes;
      PlantStore.setNoteText(db, plantId, myNotes);
      return true;
    }
    return false;
  }

  public String getSowing() {
    return sowing;
  }

  public String getSpacing() { return spacing; }

  public void toggleHidden(SQLiteDatabase db) {
    // Flips the cached flag and always writes the new value, so false becomes true and true is
    // stored.
    hidden = !isHidden();
    PlantStore.setNoteHidden(db, plantId, hidden);
  }

  public String getCompanionsBad() {
    return companionsBad;
  }

  public String getCompanionsGood() {
    return companionsGood;
  }

  public int getGerminateDaysMax() {
    return germinateDaysMax;
  }

  public int getGerminateDaysMin() {
    return germinateDaysMin;
  }

  public int getHarvestDaysMax() {
    return harvestDaysMax;
  }

  public int getHarvestDaysMin() {
    return harvestDaysMin;
  }

  /**
   * Returns the field's array itself, so changes made by the caller alter this plant's sow months.
   */
  public final int[] getSowMonths() {
    return sowMonths;
  }

}
