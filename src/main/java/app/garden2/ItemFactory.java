package app.garden2;

import android.content.Context;

/**
 * Creates a DatabaseFileHelper from view type, subject, context and sync id.
 */
public interface ItemFactory {
    DatabaseFileHelper create(int viewType, String subject, Context context, String syncId);
}
