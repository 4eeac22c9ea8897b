package app.garden;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.garden2.NameList;

public class CursorQueryLoader extends AbstractCursorLoader {

    SQLiteDatabase database;
    String sql;
    String[] args;

    public CursorQueryLoader(Context context, SQLiteDatabase database, String sql, String[] args) {
        super(context);

        this.database  = database;
        this.sql = sql;
        this.args = args;
    }

    /**
     * The NameList's name is used as the SQL text and its values as the bind arguments.
     */
    public CursorQueryLoader(Context context, SQLiteDatabase database, NameList query) {
        super(context);

        this.database  = database;
        this.sql = query.name;
        this.args = query.values;
    }

    @Override
    protected Cursor buildCursor() {

        // The cursor is returned open and is not closed here.
        return database.rawQuery(this.sql, this.args);
    }
}
