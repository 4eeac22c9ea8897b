/*
 * Loads a note's text as HTML on a background thread for the androidx loader framework. With no
 * source note it reads the empty_notes raw resource; otherwise it formats the note's notes through
 * PlantingHtml and wraps any exception in the LoadResult instead of throwing. The last delivered
 * result is cached so a restart can hand it back at once, and a reset clears it.
 */
package app.garden;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.welnonex.gardenatefree.R;

import app.garden2.LoadResult;
import app.garden2.Note;
import app.garden2.StringUtils;

public class NotesLoader extends AsyncTaskLoader<LoadResult<String>> {

    private final String tag = getClass().getSimpleName();
    private SQLiteDatabase database;
    private LoadResult<String> lastResult;

    private final Note source;

    public NotesLoader(Context context, SQLiteDatabase database, Note source) {
        super(context);
        this.database = database;
        this.source = source;
    }

    private String loadNoteText() {
        String result = PlantingHtml.formatNotes(source.getNotes());
        // A null from the formatter becomes an empty string, so a successful load never carries
        // null text.
        if (result == null) result = "";
        return result;
    }

    @Override
    public void deliverResult(LoadResult<String> data) {
        if (isReset()) {
            // A result arrived after the loader was reset; it is not needed.
            return;
        }

        lastResult = data;
        super.deliverResult(data);
    }

    @Override
    public LoadResult<String> loadInBackground() {
        Log.d(tag, "loadInBackground");
        String html;
        if (source == null) {
            html = StringUtils.readRawResource(getContext().getResources(), R.raw.empty_notes);
            return new LoadResult<String>(html, null);
        } else {
            try {
                html = loadNoteText();
                return new LoadResult<String>(html, null);
            } catch (Exception e) {
                Log.d(tag, e.toString());
                return new LoadResult<String>(null, e);
            }
        }
    }

    @Override
    public void onCanceled(LoadResult<String> data) {
        super.onCanceled(data);
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();
        lastResult = null;
    }

    @Override
    protected void onStartLoading() {
        // The cached result is handed back first, so the caller gets data at once on restart.
        if (lastResult != null) deliverResult(lastResult);

        // Reload only when content changed since the last load or nothing is cached yet; otherwise
        // the result delivered above stands.
        if (takeContentChanged() || lastResult == null) forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
