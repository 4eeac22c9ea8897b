/*
 * Runs single-value SQLite lookups. Each method opens a cursor, reads at most the first row and
 * closes the cursor before returning.
 */
package app.garden2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** Small SQLite query utilities shared by the entity layer. */
public final class SqlQueryHelper {

    public static boolean exists(SQLiteDatabase database, String tableName, String columnName, String whereEquals) {
        // Table and column names are concatenated into the SQL, while the compared value is bound
        // as a parameter.
        String sql = "select 1 from " + tableName + " where " + columnName + "=?";
        String[] selectionArgs = new String[] { whereEquals };
        Cursor cursor = database.rawQuery(sql, selectionArgs);
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    public static Long queryLong(SQLiteDatabase database, String sql, String[] selectionArgs) {
        Cursor cursor = database.rawQuery(sql, selectionArgs);
        // Returns the first column of the first row, or null when the query returns no rows.
        final Long result = cursor.moveToFirst() ? cursor.getLong(0) : null;
        cursor.close();
        return result;
    }

    public static String queryString(SQLiteDatabase database, String sql, String[] selectionArgs) {
        Cursor cursor = database.rawQuery(sql, selectionArgs);
        final String result = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return result;
    }
}
