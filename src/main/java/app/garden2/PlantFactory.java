package app.garden2;

import android.database.sqlite.SQLiteDatabase;

public class PlantFactory {
  /**
   * Ids from 9999 upwards give a UserPlant. Lower ids give a PlantDetails, which needs aes.
   */
  public static Plant create(AesDecryptor aes, SQLiteDatabase db, int zoneId, long id) {
    if (Plant.isUserPlant(id)) return new UserPlant(db, id, zoneId);
    else return new PlantDetails(db, aes, id, zoneId);
  }
}
