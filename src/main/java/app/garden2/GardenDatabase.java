/*
 * Manages two SQLite files copied from raw resources, a main database and a user database, and
 * serves both through one cached connection. That connection opens the main file and attaches the
 * user file under the schema name "user". initialize must run first. It moves legacy files, copies
 * missing ones and migrates old user rows out of the main file when needed. It then applies
 * numbered SQL patches from assets/db up to user version 15 and reinstalls the main file if its
 * version differs from the expected constant. getState reports READY once both versions match.
 */
package app.garden2;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welnonex.gardenatefree.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class GardenDatabase {
    private final String tag = getClass().getSimpleName();
    private final DatabaseFileHelper mainDb;
    private final DatabaseFileHelper userDb;
    private final AssetManager assets;
    private final String packageName;
    /**
     * Starts as UNKNOWN. getState switches it to READY once both versions match, and
     * setStateFromError can set it either way.
     */
    private DbState state;
    /**
     * A single shared connection, reopened by openWritableDatabase when needed. It must be closed
     * before any file is replaced or patched.
     */
    private SQLiteDatabase database;

    public enum DbState {UNKNOWN, IN_PROGRESS, READY}

    public GardenDatabase(Context ctx, ItemFactory factory) {
        assets = ctx.getAssets();
        packageName = ctx.getPackageName();
        mainDb = factory.create(
                R.raw.global_app_q, "global_app_q.db", ctx, packageName
        );
        userDb = factory.create(
                R.raw.user, "user.db", ctx, packageName
        );
        state = DbState.UNKNOWN;
    }

    private void verifyMainDatabase() throws IOException {
        if (mainDb.getVersion() != 1675382795) {
            Log.w(tag, "Main database version does not match. Installing new db.");
            // Closes the shared connection before copyFromResources overwrites the file, so no
            // open handle is left on the replaced file.
            closeDatabase();
            mainDb.copyFromResources();
        }
    }

    private void upgradeUserDatabase() throws IOException {
        // Is an upgrade required?
        int ver = userDb.getVersion();
        Log.w(tag, "Checking for db upgrade " + ver + " < 15");
        if (ver < 15) {
            // Yes an upgrade is required.
            closeDatabase();

            // Step through patches in order, checking for a patch file and applying it if found.
            List<String> patches = Arrays.asList(this.assets.list("db"));
            // Steps through each version above the current one. For example, a version of 12
            // checks 13.txt, 14.txt and 15.txt in turn. A number with no patch file is skipped,
            // but ver still advances.
            while (ver < 15) {
                ver++;
                String patch = "db/" + ver + ".txt";
                Log.w(tag, "Checking for patch " + patch);
                if (patches.contains(ver + ".txt")) {
                    SQLiteDatabase db = SQLiteDatabase.openDatabase(userDb.getPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

                    db.beginTransaction();
                    try {
                        InputStream stream = this.assets.open(patch);
                        Log.w(tag, "Applying patch " + patch);
                        // The version is set inside the same transaction as the patch statements,
                        // so if the patch fails, the version update rolls back with it.
                        setUserVersion(db, ver);
                        String statements = StringUtils.readStream(stream);
                        stream.close();
                        executeStatements(db, statements);
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        Log.w(tag, "Failed patch " + patch, e);
                        // Rethrowing stops the loop, so later patches are not tried, and the
                        // exception reaches initialize's caller.
                        throw e;
                    } finally {
                        db.endTransaction();
                        db.close();
                    }
                }
            }
            SQLiteDatabase db = SQLiteDatabase.openDatabase(userDb.getPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

            try {
                // Refresh query statistics after patching
                db.execSQL("ANALYZE");
            } catch (Exception ex) {
                // A failed ANALYZE is only logged, because the patches have already been
                // committed.
                Log.d(tag, "ANALYZE failed", ex);
            } finally {
                db.close();
            }
        }
    }

    private boolean tableExists(String tableName) {
        // Opens or reuses the shared connection, and leaves it open for the caller.
        SQLiteDatabase db = openWritableDatabase();
        // Use the 'main' database, because mainDb will still have
        // the my_garden table if it was installed with an old version.
        Cursor cursor = db.rawQuery(
                "SELECT name FROM main.sqlite_master WHERE name=?",
                new String[]{tableName}
        );
        boolean result = cursor.getCount() > 0;
        cursor.close();
        return result;
    }

    private void migrateLegacyUserData() {
        // Note: old data is in mainDb, use 'main.' prefix
        SQLiteDatabase db = openWritableDatabase();
        // Only main.sqlite_master is checked, so the test is for the old table inside the main
        // file.
        if (tableExists("my_garden")) {
            db.execSQL(
                    "INSERT INTO user.my_notes(" +
                            "id,notes,created" +
                            ") SELECT " + "id,notes,created" +
                            " FROM main.my_notes"
            );
            db.execSQL(
                    "INSERT INTO user.my_garden(" +
                            "id,plant_id,notes,planted,harvested,harvest_due,harvest_days,created" +
                            ") SELECT " +
                            "id,plant_id,notes,planted,harvested,harvest_due,harvest_days,created" +
                            " FROM main.my_garden"
            );
            // Copies a plant's notes only when they are non-empty or the plant is marked hidden,
            // so untouched plants get no row in my_plant_notes.
            db.execSQL(
                    "INSERT INTO user.my_plant_notes(plant_id,notes,is_hidden) SELECT id,my_notes,my_is_hidden FROM main.plants" +
                            " WHERE (main.plants.my_notes IS NOT NULL AND " +
                            "main.plants.my_notes<>'')  OR " +
                            "(main.plants.my_is_hidden=1)"
            );
            Log.w(tag, "Migrated user data");
        } else {
            Log.w(tag, "user data cannot be migrated - missing old tables");
        }

        // Closes the shared connection whether or not anything was migrated.
        closeDatabase();
    }

    private void executeStatements(SQLiteDatabase db, String statements) {
        // A plain split on ';' means a patch file must not contain semicolons inside string
        // literals or trigger bodies. Blank pieces, such as the one after the final ';', are
        // skipped.
        for (String statement : statements.split(";")) {
            statement = statement.trim();
            if (statement.length() > 0) {
                Log.d(tag, "Patching " + statement);
                db.execSQL(statement);
            }
        }
    }

    private void setUserVersion(SQLiteDatabase db, int version) {
        Log.w(tag, "Setting user db version " + version);
        db.execSQL(
                "UPDATE db_version SET ver=?",
                new String[]{String.valueOf(version)}
        );
    }

    public void closeDatabase() {
        // A handle that is already closed is left in the field. openWritableDatabase still
        // replaces it, because it checks isOpen.
        if (this.database != null) {
            if ( this.database.isOpen()) {
                this.database.close();
                this.database = null;
            }
        }
    }

    public void initialize() throws IOException {
        // Set when the main file was freshly copied. In that case there is no legacy user data to
        // migrate, and verifyMainDatabase is skipped because the copy is already current.
        boolean scriptRan = false;

        if (mainDb.legacyExists()) {
            mainDb.moveToNewLocation();
        }
        if (!mainDb.exists()) {
            mainDb.copyFromResources();
            scriptRan = true;
        }
        boolean isNewUserDb = false;
        // isNewUserDb ends up true only when the user file was copied from resources. A user file
        // moved from the legacy location counts as existing data.
        if (!userDb.exists()) {
            isNewUserDb = true;
            if (userDb.legacyExists()) {
                userDb.moveToNewLocation();
            }
            if (!userDb.exists()) {
                userDb.copyFromResources();
            } else {
                isNewUserDb = false;
            }
        }
        if (isNewUserDb && !scriptRan) {
            // The first time the new app is run after upgrading from old versions which did not
            // store user data separately, there will be no user data on disk. Migrate it from the
            // main database to the user database.
            migrateLegacyUserData();
        }
        upgradeUserDatabase();
        if (!scriptRan) {
            verifyMainDatabase();
        }
    }

    public DbState getState() {
        if (state == DbState.UNKNOWN) {
            // The versions are read only while the state is UNKNOWN. After it becomes READY, later
            // calls return the cached value without checking the files.
            int main_version = mainDb.getVersion();
            int user_version = userDb.getVersion();
            Log.d(tag, "main_version: " + Integer.toString(main_version));
            Log.d(tag, "user_version: " + Integer.toString(user_version));
            if (main_version == 1675382795 &&
                    user_version == 15)
                state = DbState.READY;
        }
        return state;
    }

    public SQLiteDatabase openWritableDatabase() {
        // Reopens when there is no connection, it was closed, or it is read-only. Otherwise the
        // same connection is returned, so tables must be named as main.x or user.x.
        if ( this.database == null || !this.database.isOpen() || this.database.isReadOnly()) {
            this.database = SQLiteDatabase.openDatabase(mainDb.getPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            Log.w(tag, "Opened " + mainDb.getPath() + " readwrite");
            // The user file path is inserted between single quotes in the SQL.
            this.database.execSQL("attach database '" + userDb.getPath() + "' as user");
            Log.w(tag, "Attached " + userDb.getPath());
        }
        return this.database;
    }

    public boolean isReady() {
        return getState() == DbState.READY;
    }


    public void setStateFromError(Exception ex) {
        // A null exception marks the database READY. Any other value resets it to UNKNOWN, so the
        // next getState reads both versions again.
        state = ex == null ? DbState.READY : DbState.UNKNOWN;
    }
}
