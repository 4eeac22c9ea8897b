package app.garden;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.welnonex.gardenatefree.R;

import java.util.regex.Matcher;

import app.garden2.AesDecryptor;
import app.garden2.DateUtils;
import app.garden2.Zone;
import app.garden2.LoadResult;
import app.garden2.Plant;
import app.garden2.PlantFactory;
import app.garden2.QuantityFormatter;
import app.garden2.StringUtil;
import app.garden2.StringUtils;
import app.garden2.WishlistItem;

/**
 * Loads HTML representation of a wishlist item's detail.
 */
public class WishlistDetailLoader extends AsyncTaskLoader<LoadResult<String>> {

    private final String tag = getClass().getSimpleName();

    /**
     * Holds the last result passed to deliverResult. onStartLoading() passes it to deliverResult again, and onReset() clears it.
     */
    private LoadResult<String> lastResult;

    private final SQLiteDatabase database;
    private final Zone zone;
    private final AesDecryptor cipher;
    private final long wishlistId;

    public WishlistDetailLoader(Context context, SQLiteDatabase database, Zone zone, AesDecryptor cipher, long wishlistId) {
        super(context);

        this.database = database;
        this.zone = zone;
        this.cipher = cipher;
        this.wishlistId = wishlistId;
    }

    /**
     * A null or empty bed adds no heading.
     */
    private String buildBedHtml(WishlistItem item) {

        if (StringUtil.isNullOrEmpty(item.bed))
            return "";

        return "<h4>" + item.bed + "</h4>";
    }

    private String getPlantingMonthsCaption(boolean hasPlantings, CharSequence zoneName) {

        int format = hasPlantings
                ? R.string.recommended_growing_months
                : R.string.not_recommended_for_your_climate_zone;

        return getContext().getResources().getString(format, zoneName);
    }

    /**
     * Completed items show the tick. Other items hide it with an inline style.
     */
    private String getTickStyle(WishlistItem item) {

        return item.complete ? "" : "display: none;";
    }

    @Override
    public void deliverResult(LoadResult<String> data) {

        if (isReset()) {
            return;
        }

        lastResult = data;

        super.deliverResult(data);
    }

    @Override
    public LoadResult<String> loadInBackground() {

        Log.d(tag, "loadInBackground");

        // -1 means there is no item, and it yields the empty wishlist page rather than an error.
        if (wishlistId == -1) {

            final String emptyHtml = StringUtils.readRawResource(getContext().getResources(), R.raw.empty_wishlist);

            return new LoadResult<String>(emptyHtml, null);
        }

        try {
            final String rawHtml = StringUtils.readRawResource(getContext().getResources(), R.raw.wishlist_detail);
            DateUtils.mediumDateFormat(getContext());

            final WishlistItem item = WishlistItem.load(database, wishlistId);
            final Plant plant = PlantFactory.create(cipher, database, zone.id, item.plantId);

            final PlantDetailLoader.CalendarResult calendar = PlantDetailLoader.buildCalendar(database, getContext().getResources(), plant);

            // replaceFirst treats each token as a regex and replaces only the first match.
            // quoteReplacement keeps any $ and \ in names and HTML literal. The tokens are replaced
            // from the last in the page to the first, so text inserted by earlier steps always
            // follows the token the next step searches for.
            String template = rawHtml
                    .replaceFirst("DETAILS", Matcher.quoteReplacement(plant.getDetails()))
                    .replaceFirst("LEGEND", Matcher.quoteReplacement(calendar.legendHtml))
                    .replaceFirst("CALENDAR", Matcher.quoteReplacement(calendar.calendarHtml))
                    .replaceFirst("PLANTING_MONTHS_CAPTION", Matcher.quoteReplacement(getPlantingMonthsCaption(calendar.hasPlantings, zone.name)))
                    .replaceFirst("BED", Matcher.quoteReplacement(buildBedHtml(item)))
                    .replaceFirst("TICKSTYLE", Matcher.quoteReplacement(getTickStyle(item)))
                    .replaceFirst("NAME", Matcher.quoteReplacement(QuantityFormatter.formatQuantity(item.howMany, plant.getCommonName(), item.plantName, item.plantMode)));

            return new LoadResult<String>(template, null);
        }
        catch (Exception ex)
        {
            // Any failure returns null HTML together with the exception.
            Log.d(tag, ex.toString());
            return new LoadResult<String>(null, ex);
        }
    }

    @Override
    public void onCanceled(LoadResult<String> result) {

        super.onCanceled(result);
    }

    @Override
    protected void onReset() {

        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        if (lastResult != null) {
            lastResult = null;
        }
    }

    @Override
    protected void onStartLoading() {

        // A cached result is passed to deliverResult again before any reload is considered.
        if (lastResult != null) {
            deliverResult(lastResult);
        }

        // forceLoad() runs when takeContentChanged() is true or when nothing has been cached yet.
        if (takeContentChanged() || lastResult == null) {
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
