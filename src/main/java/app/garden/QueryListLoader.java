package app.garden;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.loader.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.List;

import app.garden2.SqlQuery;

public class QueryListLoader extends AsyncTaskLoader<List<String>> {

    private final String tag = getClass().getSimpleName();

    SQLiteDatabase database;
    String sql;
    String[] args;

    List<String> results;

    public QueryListLoader(Context context, SQLiteDatabase database, SqlQuery query) {
        super(context);

        this.database = database;
        this.sql = query.sql;
        this.args = query.args;
    }

    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    @Override
    public List<String> loadInBackground() {

        // Only column 0 of each row is kept, read as a string.
        final Cursor cursor = database.rawQuery(this.sql, this.args);
        try {
            results = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {

                results.add(cursor.getString(0));
            }
            // Kept in results so that onStartLoading() skips forceLoad() while a list exists, until onReset() clears it.
            return results;
        } finally {
            // The cursor is closed even when reading a row throws.
            cursor.close();
        }
    }

    @Override
    protected void onReset() {

        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        results = null;
    }

    @Override
    protected void onStartLoading() {

        if (takeContentChanged() || results == null) {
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
