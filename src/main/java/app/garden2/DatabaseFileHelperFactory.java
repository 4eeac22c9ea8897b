/*
 * Implements ItemFactory by building a DatabaseFileHelper from the four arguments unchanged.
 */
package app.garden2;

import android.content.Context;

public class DatabaseFileHelperFactory implements ItemFactory {
    @Override
    public DatabaseFileHelper create(int resourceId, String databaseName, Context context, String packageName) {
        return new DatabaseFileHelper(resourceId, databaseName, context, packageName);
    }
}
