package app.garden2;

import android.database.sqlite.SQLiteDatabase;

public class PlantFactory {
  /**
   * Ids from 9999 upwards give a Plant2. Lower ids give a PlantDetails, which needs aes.
   */
  public static Plant create(AesDecryptor aes, SQLiteDatabase db, int zoneId, long id) {
    if (Plant.isUserPlant(id)) return new Plant2(db, id, zoneId);
    else return new PlantDetails(db, aes, id, zoneId);
  }
}
