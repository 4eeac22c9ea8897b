/*
 * Looks up the index of each given column in a cursor once, throwing early if any is absent, and
 * then answers index lookups by column name.
 */
package app.adapter;

import android.database.Cursor;

import java.util.HashMap;

final class ColumnIndexMap {
	private final int[] indices;
	private final HashMap<String, Integer> columnsByName;


	public ColumnIndexMap(Cursor cursor, String[] columnNames) {
		indices = new int[columnNames.length];
		columnsByName = new HashMap<>();

		for (int i=0; i < indices.length; ++i) {
			indices[i] = cursor.getColumnIndexOrThrow(columnNames[i]);
			columnsByName.put(columnNames[i], indices[i]);
		}
	}


	public int getIndex(String columnName) {
		return columnsByName.get(columnName);
	}
}
