/*
 * Manages one SQLite database file that ships as a raw resource. It locates the file under the
 * app's files directory, reads its version, copies it out of the resources, and moves it from an
 * older path under /data/data/<package>/databases. getVersion returns -1 for a missing file and -2
 * when the file cannot be opened or queried. filesDir is read once in the constructor, and every
 * current path is built from it.
 */
package app.garden2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class DatabaseFileHelper {

    private final int resourceId;
    private final String fileName;
    private final Context context;
    private final String packageName;
    private File filesDir;

    public DatabaseFileHelper(int res, String databaseName, Context ctx, String name) {
        this.resourceId = res;
        this.fileName = databaseName;
        this.context = ctx;
        this.packageName = name;
        filesDir = ctx.getFilesDir();
    }

    public static void copyFile(File source, File dest) throws IOException {
        // Copies the whole source in one transferTo call; dest is created, or truncated if it
        // exists, by FileOutputStream.
        FileChannel inputChannel = new FileInputStream(source).getChannel();
        FileChannel outputChannel = new FileOutputStream(dest).getChannel();
        try {
            inputChannel.transferTo(0, inputChannel.size(), outputChannel);
        } finally {
            if (inputChannel != null) inputChannel.close();
            if (outputChannel != null) outputChannel.close();
        }
    }

    private String getDirPath() {
        // The trailing slash lets getPath append the bare file name, e.g. files dir /x/files and
        // name plants.db give /x/files/plants.db.
        return filesDir.getAbsolutePath() + "/";
    }

    public boolean exists() {
        return new File(getPath()).isFile();
    }

    public int getVersion() {
        if (!exists()) return -1;
        int version;
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(getPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            // Reads the first row of db_version; a missing table or an empty result makes rawQuery
            // or getInt throw, and the catch turns that into -2.
            Cursor cursor = db.rawQuery("SELECT ver FROM db_version", null);
            cursor.moveToFirst();
            version = cursor.getInt(0);
            cursor.close();
        } catch (Exception e) {
            version = -2;
        } finally {
            if (db != null) db.close();
        }
        return version;
    }

    public String getPath() {
        return getDirPath() + fileName;
    }

    @SuppressLint("SdCardPath")
    public String getLegacyPath() {
        return "/data/data/" + packageName + "/databases/" + fileName;
    }

    /**
     * Synchronized on this helper, so two copies made through it do not interleave; an existing
     * target file is overwritten.
     */
    public synchronized void copyFromResources() throws IOException {
        File path = new File(getDirPath());
        if (!path.isDirectory()) {
            if (!path.mkdirs()) throw new IOException("Cannot create database path " + getDirPath());
        }
        Log.w("DatabaseFileHelper", "copyDatabase to " + getPath());
        InputStream is = context.getResources().openRawResource(resourceId);
        OutputStream os = new FileOutputStream(getPath());
        try {
            byte[] data = new byte[1024];
            int amount;
            while((amount = is.read(data)) > 0) os.write(data, 0, amount);
            os.flush();
        } finally {
            os.close();
            is.close();
        }
    }

    public void moveToNewLocation() throws IOException {
        Log.w("DatabaseFileHelper", "moveDbToNewLocation to " + getPath());
        File legacyFile = new File(getLegacyPath());
        // The legacy file is deleted only after copyFile returns; if copying throws, it stays in
        // place.
        copyFile(legacyFile, new File(getPath()));
        legacyFile.delete();
    }

    public boolean legacyExists() {
        return new File(getLegacyPath()).isFile();
    }
}
