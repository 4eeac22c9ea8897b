package app.garden2;

import android.content.Context;

/**
 * Creates a DatabaseFileHelper from resource id, database name, context and package name.
 */
public interface ItemFactory {
    DatabaseFileHelper create(int resourceId, String databaseName, Context context, String packageName);
}
