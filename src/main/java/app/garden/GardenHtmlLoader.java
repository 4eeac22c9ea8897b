/*
 * Builds the HTML page for one planting on a background thread and hands it to the loader
 * framework as a LoadResult. loadInBackground() reads the garden_item raw template and fills its
 * tokens in turn. These are the display name, the bed heading, a planting calendar row, a harvest
 * calendar row, heat-map rows for all plantings of the same plant, the plant's own notes and the
 * planting's notes. Calendar rows come from 12-bit month masks in which bit 0 is January. The last
 * delivered result is cached so onStartLoading() can hand it back, and onReset() drops it.
 */
package app.garden;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.welnonex.gardenatefree.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.garden2.AesDecryptor;
import app.garden2.DateUtils;
import app.garden2.LoadResult;
import app.garden2.Plant;
import app.garden2.PlantFactory;
import app.garden2.Planting;
import app.garden2.StringUtil;
import app.garden2.StringUtils;

// ----------------------------------------------------------------------------------------------------------------------------------
// loader for individual planting html
// ----------------------------------------------------------------------------------------------------------------------------------

public class GardenHtmlLoader extends AsyncTaskLoader<LoadResult<String>> {

    // construction

    public GardenHtmlLoader(Context context, SQLiteDatabase db, Planting planting, int zoneId, AesDecryptor cipher) {

        super(context);

        this.db = db;
        this.garden = planting;
        this.zoneId = zoneId;
        this.cipher = cipher;
    }

    // fields

    private SQLiteDatabase db;
    /**
     * garden may be null. loadInBackground() then renders the empty_garden resource and never reads db, zoneId or
     * cipher.
     */
    private final Planting garden;
    /**
     * Passed with cipher and db to PlantFactory.create() to build the Plant whose notes fill the
     * PLANT_NOTES token.
     */
    private final int zoneId;
    private final AesDecryptor cipher;

    private final String logTag = getClass().getSimpleName();
    /**
     * This is the last delivered result, kept so onStartLoading() can hand it back without reloading. onReset()
     * clears it.
     */
    private LoadResult<String> result;

    // helpers

    private void appendLabelRow(StringBuilder html, String label) {

        html.append("<tr><td colspan='12' class='label'>");
        html.append(label);
        html.append("</td></tr>");
    }

    /**
     * The shift binds tighter than &, so this tests (1 << monthId) & hasMonth. With monthId 0 to
     * 11 the bit is never the sign bit, so > 0 is a plain non-zero test.
     */
    private boolean hasMonth(int monthId, int hasMonth) {

        return (1 << monthId & hasMonth) > 0;
    }

    /**
     * Sets one bit per month from startMonth to endMonth inclusive, both zero-based, and equal
     * months set a single bit. When the end comes before the start, the range wraps past December.
     * For example, start 10 and end 1 set bits 10, 11, 0 and 1, which is November to February.
     */
    private int monthMask(int startMonth, int endMonth) {

        int filter = 0;

        if (endMonth >= startMonth) {

            for (int ii = startMonth; ii <= endMonth; ii++) {

                filter |= 1 << ii;
            }
        } else {

            for (int ii = startMonth; ii < 12; ii++) {

                filter |= 1 << ii;
            }

            for (int ii = 0; ii <= endMonth; ii++) {

                filter |= 1 << ii;
            }
        }

        return filter;
    }

    /**
     * Reads garden.bed, so it may only run after the null check in loadInBackground(). A null or
     * empty bed gives no heading at all.
     */
    private String headingHtml() {

        if (garden.bed == null || garden.bed.length() <= 0) {

            return "";
        }

        return "<h2>" + garden.bed + "</h2>";
    }

    /**
     * Emits one table row of 12 cells, January first. Months in the mask get an H or P cell with
     * the harvest or planted class, and the others hold a non-breaking space. Only the twelfth
     * cell carries the end class.
     */
    private String monthRowHtml(int harvestStart, int harvestEnd, boolean harvest) {

        String row;

        String monthClass;
        String heatClass;
        String str;

        int hasMonth = monthMask(harvestStart, harvestEnd);

        StringBuilder html = new StringBuilder();
        html.append("<tr>");

        for (int ii = 0; ii < 12; ii++) {

            monthClass = (ii < 11) ? "" : "end";

            if (hasMonth(ii, hasMonth)) {

                str = harvest ? "H" : "P";
                heatClass = harvest ? "harvest" : "planted";
                row = String.format(Locale.US, "<td class='%s %s'>%s</td>", heatClass, monthClass, str);

            } else {

                row = String.format(Locale.US, "<td class='%s'>&nbsp;</td>", monthClass);
            }

            html.append(row);
        }

        html.append("</tr>");

        return html.toString();
    }

    /**
     * Emits a gap row, the my_plantings label, a month header, this plant's planting heat row,
     * then the harvest heat row with its label below. A total count of exactly 1 means this
     * planting is the only one of its plant, so the whole section is dropped.
     */
    private String myPlantingsHtml() {

        PlantingHtml.HeatRow myPlantings = PlantingHtml.plantingHeatMap(db, garden.plantId);

        if (myPlantings.count == 1) { // only show my plantings if its more than just this garden

            return "";
        }

        StringBuilder html = new StringBuilder();

        html.append("<tr><td colspan='12' class='gap'>&nbsp;</td></tr>");
        appendLabelRow(html, getContext().getResources().getString(R.string.my_plantings));

        html.append("<tr><td>Jan</td><td>F</td><td>M</td><td>A</td><td>M</td><td>J</td><td>J</td><td>A</td><td>S</td>");
        html.append("<td>O</td><td>N</td><td>Dec</td></tr>");

        html.append("<tr>").append(myPlantings.html).append("</tr>");

        PlantingHtml.HeatRow myHarvests = PlantingHtml.harvestHeatMap(db, garden.plantId);

        // The harvest row and its label appear only when at least one harvest is counted. The
        // planting row is always shown once this point is reached.
        if (myHarvests.count != 0) {

            html.append("<tr>").append(myHarvests.html).append("</tr>");
            appendLabelRow(html, getContext().getResources().getString(R.string.my_harvests));
        }

        return html.toString();
    }

    /**
     * formatNotes() gives null for null or empty notes, which turns into an empty string here
     * instead of an empty info div.
     */
    private String plantNotesHtml(Plant plant) {

        String html = PlantingHtml.formatNotes(plant.getMyNotes());

        if (html != null) {

            return "<div class='info'>" + html + "</div>";
        }

        return "";
    }

    /**
     * infoHtml() wraps the notes in a link to /click-notes, so a tap on them reaches
     * LinkClickClient as a link click.
     */
    private String notesHtml(Planting planting) {

        String html = PlantingHtml.infoHtml(planting.notes, true);

        return (html != null) ? html : "";
    }

    /**
     * With first, the label and the optional month header come above the row; otherwise the label
     * goes below it. loadInBackground() builds planting first and harvest second, so the two rows sit next to
     * each other between their labels.
     */
    private String calendarHtml(boolean harvest, String calendarDate, int harvestStart, int harvestEnd, boolean showMonths, boolean first) {

        StringBuilder html = new StringBuilder();

        if (first) {

            appendLabelRow(html, calendarDate);

            if (showMonths) {

                html.append("<tr><td>Jan</td><td>F</td><td>M</td><td>A</td><td>M</td><td>J</td><td>J</td><td>A</td><td>S</td>");
                html.append("<td>O</td><td>N</td><td>Dec</td></tr>");
            }
        }

        html.append(monthRowHtml(harvestStart, harvestEnd, harvest));

        if (!first) {

            appendLabelRow(html, calendarDate);
        }

        return html.toString();
    }

    // overrides

    @Override
    protected void onReset() {

        super.onReset();

        onStopLoading();

        // Clearing result makes the next onStartLoading() start a new load, because onStartLoading() loads whenever result
        // is null.
        result = null;
    }

    /**
     * Delivers the cached result if there is one, and starts a background load when there is
     * no result yet or a reload is needed.
     */
    @Override
    protected void onStartLoading() {

        if (result != null) {

            deliverResult(result);
        }

        if (takeContentChanged() || result == null) {

            forceLoad(); // start background thread
        }
    }

    @Override
    protected void onStopLoading() {

        cancelLoad();
    }

    @Override
    public void deliverResult(LoadResult<String> loader) {

        if (isReset()) {   // an async query came in while the loader is stopped

            return;
        }

        // The result is stored before being passed on, so a later onStartLoading() can deliver it again without
        // a reload.
        this.result = loader;

        super.deliverResult(loader);
    }

    @Override
    public LoadResult<String> loadInBackground() {

        Log.d(logTag,"loadInBackground");

        // With no planting, the raw empty_garden page is returned as it is, with no token
        // replacement.
        if (garden == null) {

            String html = StringUtils.readRawResource(getContext().getResources(), R.raw.empty_garden);

            return new LoadResult<>(html, null);
        }

        // Any exception from here on, such as a database or resource error, is logged and returned
        // as the LoadResult's error with null HTML rather than thrown to the loader framework.
        try {

            DateFormat mediumDateFormatter = DateUtils.mediumDateFormat(getContext());
            Plant plant = PlantFactory.create(cipher, db, zoneId, garden.plantId);

            String template = StringUtils.readRawResource(getContext().getResources(), R.raw.garden_item);
            StringBuilder html = new StringBuilder(template);

            StringUtil.replaceToken(html, "NAME_1", garden.getDisplayName());
            StringUtil.replaceToken(html, "BED", headingHtml());

            Calendar plantedCalendar = garden.getPlantedCalendar();
            int plantedMonth = plantedCalendar.get(Calendar.MONTH);   // zero indexed

            String plantCalDate = String.format(Locale.US, "Planted %s", mediumDateFormatter.format(plantedCalendar.getTime()));
            // Start and end are both the planted month, so the mask has one bit and the row one P
            // cell. showMonths and first put the label and month header above it.
            String plantingHtml = calendarHtml(false, plantCalDate, plantedMonth, plantedMonth, true, true);

            StringUtil.replaceToken(html, "PLANTING_CALENDAR", plantingHtml);

            String harvestHtml;

            if (garden.isHarvested()) {

                Calendar harvestStartCalendar = garden.getHarvestedCalendar();
                // When the harvest has not ended, the end calendar is the same object as the
                // start. Years and months then match, and the row marks only the start month.
                Calendar harvestEndCalendar = harvestStartCalendar;

                if (garden.isHarvestEnded()) {

                    harvestEndCalendar = garden.getHarvestEndCalendar();
                }

                int startYear = harvestStartCalendar.get(Calendar.YEAR);
                int endYear = harvestEndCalendar.get(Calendar.YEAR);
                int startMonth = harvestStartCalendar.get(Calendar.MONTH);
                int endMonth = harvestEndCalendar.get(Calendar.MONTH);

                // A harvest spanning twelve months or more marks every month. For example, March
                // of one year to April of the next has endYear > startYear and endMonth 3 >=
                // startMonth 2, so the range becomes 0 to 11. November to February of the next
                // year fails both tests and keeps its four-month wrap-around range.
                if (endYear > startYear + 1 || (endYear > startYear && endMonth >= startMonth)) {

                    startMonth = 0;
                    endMonth = 11;
                }

                String harvestCalDate;

                if (garden.isHarvestEnded()) {

                    // An ended harvest within a single month and year shows only its start date.
                    // After widening to a full year the months are 0 and 11, so that case always
                    // shows both dates.
                    if (startMonth == endMonth && startYear == endYear) {

                        harvestCalDate = String.format(Locale.US, "Harvested %s", mediumDateFormatter.format(harvestStartCalendar.getTime()));
                    } else {

                        String start = mediumDateFormatter.format(harvestStartCalendar.getTime());
                        String end = mediumDateFormatter.format(harvestEndCalendar.getTime());
                        harvestCalDate = String.format(Locale.US, "Harvested %s - %s", start, end);
                    }

                } else {

                    String start = mediumDateFormatter.format(harvestStartCalendar.getTime());
                    harvestCalDate = String.format(Locale.US, "Harvest Started %s", start);
                }

                harvestHtml = calendarHtml(true, harvestCalDate, startMonth, endMonth, false, false);

            } else {

                // Without a harvest, the due date gives a single H cell. Its label shows only the
                // month name when the due year equals the planted year, and the month name and
                // year otherwise. Both formats use the default locale.
                Calendar harvestDueCalendar = garden.getHarvestDueCalendar();
                String harvestDate = harvestDueCalendar.get(Calendar.YEAR) == plantedCalendar.get(Calendar.YEAR) ? "MMMM" : "MMMM yyyy";

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(harvestDate);
                String harvestCalDate = String.format(Locale.US, "Estimated Harvest %s", simpleDateFormat.format(harvestDueCalendar.getTime()));

                int harvestMonth = harvestDueCalendar.get(Calendar.MONTH);   // zero indexed
                harvestHtml = calendarHtml(true, harvestCalDate, harvestMonth, harvestMonth, false, false);
            }

            StringUtil.replaceToken(html, "HARVEST_CALENDAR", harvestHtml);
            StringUtil.replaceToken(html, "MY_PLANTINGS_CALENDAR", myPlantingsHtml());
            StringUtil.replaceToken(html, "PLANT_NOTES", plantNotesHtml(plant));
            StringUtil.replaceToken(html, "NOTES", notesHtml(garden));

            return new LoadResult<>(html.toString(), null);

        } catch (Exception e) {

            Log.d(logTag, e.toString());
            return new LoadResult<>(null, e);
        }
    }

    @Override
    public void onCanceled(LoadResult<String> loader) {
        super.onCanceled(loader);
    }
}
