/*
 * Wraps one SQL statement and its bind arguments, given directly or taken from an SqlQuery, and
 * turns them into a Cursor with SQLiteDatabase.rawQuery whenever buildCursor() is called.
 */
package app.garden;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.garden2.SqlQuery;

public class CursorQueryLoader extends AbstractCursorLoader {

    SQLiteDatabase database;
    String sql;
    String[] args;

    /**
     * args may be null when the SQL has no ? placeholders; otherwise its values bind to them in
     * order.
     */
    public CursorQueryLoader(Context context, SQLiteDatabase database, String sql, String[] args) {
        super(context);

        this.database  = database;
        this.sql = sql;
        this.args = args;
    }

    /**
     * The SqlQuery's sql is used as the SQL text and its args as the bind arguments.
     */
    public CursorQueryLoader(Context context, SQLiteDatabase database, SqlQuery query) {
        super(context);

        this.database  = database;
        this.sql = query.sql;
        this.args = query.args;
    }

    @Override
    protected Cursor buildCursor() {

        // Each call runs the query again and returns a new Cursor.
        return database.rawQuery(this.sql, this.args);
    }
}
