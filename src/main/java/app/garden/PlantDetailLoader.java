/*
 * Builds the HTML detail page for one plant on a background thread. It reads the plant_detail raw
 * template and fills each named token with text built from the Plant, the database, the zone name
 * and the units setting. buildCalendar is static so that WishlistDetailLoader can reuse it, and it
 * returns the month grid rows, a legend listing only the rows present, and a flag that selects the
 * caption. deliverResult caches every delivered result in lastResult, onStartLoading replays it,
 * and onReset drops it. A null plant yields the empty_calendar page instead of the template.
 */
package app.garden;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseBooleanArray;

import androidx.loader.content.AsyncTaskLoader;

import com.welnonex.gardenatefree.R;

import java.util.Locale;

import app.garden2.LoadResult;
import app.garden2.Plant;
import app.garden2.StringUtil;
import app.garden2.StringUtils;

/**
 * Loads HTML representation of the Plant detail.
 */
public final class PlantDetailLoader extends AsyncTaskLoader<LoadResult<String>> {

    private final String tag = PlantDetailLoader.class.getSimpleName();

    /**
     * Holds the last result passed to deliverResult. onStartLoading() passes it to deliverResult again before deciding whether to
     * reload, and onReset() clears it.
     */
    private LoadResult<String> lastResult;

    private final SQLiteDatabase database;
    private final Plant plant;
    /**
     * Used only to fill the planting months caption, in both its forms.
     */
    private final String zoneName;
    /**
     * Passed unchanged to the StringUtils temperature and length formatters, which decide what
     * each value means.
     */
    private final int units;
    /**
     * Affects only the notes section, through PlantingHtml.infoHtml.
     */
    private final boolean canEdit;

    public PlantDetailLoader(final Context context, SQLiteDatabase database, Plant plant, String zoneName, int units, boolean canEdit) {

        super(context);
        this.database = database;
        this.plant= plant;
        this.zoneName = zoneName;
        this.units = units;
        this.canEdit = canEdit;
    }

    /**
     * Returns the whole raw resource as one string, for the template and the empty page.
     */
    private String readRawText(final int resource) {
        return StringUtils.readRawResource(getContext().getResources(), resource);
    }

    private String getStringRes(int id) { return getContext().getResources().getString(id); }


    /**
     * Carries buildCalendar's three outputs to callers. The constructor takes calendarHtml before
     * legendHtml, which is the reverse of the field order.
     */
    public static final class CalendarResult {
        public final String legendHtml;
        public final String calendarHtml;
        public final boolean hasPlantings;

        private CalendarResult(String calendarHtml, String legendHtml, boolean hasPlantings) {
            this.legendHtml = legendHtml;
            this.calendarHtml = calendarHtml;
            this.hasPlantings = hasPlantings;
        }
    }
    /**
     * Rows are appended in a fixed order: seed trays, transplant, plant direct, then my plantings.
     * Each row builder returns null when it has nothing to show, and a null both leaves the row
     * out and keeps its mode out of availableModes. hasPlantings is true when any of the four rows
     * exists, so a plant with only seed months and no plantings still gets the recommended
     * caption.
     */
    public static CalendarResult buildCalendar(SQLiteDatabase database, Resources res, Plant plant) {
        // Mode bits: 2 = seed trays, 4 = transplant, 1 = plant direct, 8 = my plantings
        SparseBooleanArray availableModes = new SparseBooleanArray(4);
        StringBuilder calendar = new StringBuilder();

        String html = buildSeasonRow(plant, 2, "S", "seed");
        if (html != null) {
            calendar.append(html);
            availableModes.append(2, true);
        }

        html = buildSeasonRow(plant, 4, "T", "transplant");
        if (html != null) {
            calendar.append(html);
            availableModes.append(4, true);
        }

        html = buildSeasonRow(plant, 1, "P", "plant");
        if (html != null) {
            calendar.append(html);
            availableModes.append(1, true);
        }

        html = buildTaskRow(database, plant);
        if (html != null) {
            calendar.append(html);
            availableModes.append(8, true);
        }

        // Built after all four rows because buildLegend reads the mode set they filled.
        html = buildLegend(res, availableModes);

        return new CalendarResult(calendar.toString(), html, availableModes.size() > 0);
    }

    /**
     * Emits one cell per entry of getSowMonths(), marking a cell when that month's bits include
     * requiredMode. For example, a month value of 6 (2|4) gives an S cell in the seed row and a T
     * cell in the transplant row, but 6 & 1 = 0, so the same month is a blank &nbsp; cell in the
     * plant row.
     */
    private static String buildSeasonRow(Plant plant, int requiredMode, String text, String css) {

        StringBuilder builder = new StringBuilder();
        builder.append("<tr>");
        boolean hasData = false;

        for (int index = 0; index < plant.getSowMonths().length; index++) {

            // Only the cell at index 11 gets the extra end class, whether or not it is marked.
            final String last = index == 11 ? "end" : "";

            if ((plant.getSowMonths()[index] & requiredMode) > 0) {
                builder.append(String.format("<td class='%s %s'>%s</td>", css, last, text));
                hasData = true;
            }
            else {
                builder.append(String.format("<td class='%s'>&nbsp;</td>", last));
            }
        }

        // A row with no marked month returns null, which tells buildCalendar to skip both the row
        // and its legend entry.
        if (hasData)
            return builder.append("</tr>").toString();
        else
            return null;
    }

    /**
     * Either block can appear on its own. The result is an empty string when both getCompanionsGood()
     * and getCompanionsBad() are empty.
     */
    private String buildCompanions() {

        // When both lists are present, the compatible block comes first and the avoid block is
        // appended after it.
        String retVal = "";

        if (plant.getCompanionsGood().length() > 0) {
            retVal = String.format(Locale.US,"<div class='detail'><h2 class='companion'>Compatible with...</h2><p>%s</p></div>", plant.getCompanionsGood());
        }

        if (plant.getCompanionsBad().length() > 0) {
            retVal += String.format(Locale.US, "<div class='detail'><h2 class='avoid'>Avoid growing with...</h2><p>%s</p></div>", plant.getCompanionsBad());
        }

        return retVal;
    }

    private String buildCulinaryHtml(final String culinaryInfo) {

        if (culinaryInfo == null || culinaryInfo.length() <= 0)
            return "";

        return formatIfPresent(culinaryInfo, "<div class='section'><h2>Cooking & Eating</h2>%s</div>");
    }

    /**
     * Returns an empty string for null or empty text; otherwise text fills the single %s of format
     * using the US locale.
     */
    private String formatIfPresent(String text, String format) {

        return (text == null || text.length() <= 0)
            ? ""
            : String.format(Locale.US, format, text);
    }

    private String buildGerminationHtml(Plant plant) {

        // A getGerminateDaysMin() of -1 means there is no germination range. Non-seed plants never show one.
        if ((plant.getPropagation() != Plant.PropagationType.SEED) || plant.getGerminateDaysMin() == -1) {
            return "";
        }

        // Both bounds are printed as stored, using the device locale for the digits.
        return String.format(Locale.getDefault(),"<li>Seeds germinate in %d-%d days</li>",
                plant.getGerminateDaysMin(),
                plant.getGerminateDaysMax());
    }

    /**
     * Above 365 days the time is shown in years, above 35 in weeks, otherwise in days. A positive
     * getHarvestDaysMax() turns it into a range. The unit is chosen from getHarvestDaysMin() alone, so a
     * default of 30 with frost 45 gives "30-45 days".
     */
    private String buildHarvestText() {

        final StringBuilder builder = new StringBuilder();

        // Worked example: min 20 with max 30 gives "20-30 days", and min 20 with max 0 gives
        // "approximately 20 days". A min above 35 switches to weeks and a min above 365 switches
        // to years, with the counts computed by StringUtils.
        if (plant.getHarvestDaysMin() > 365) {
            if (plant.getHarvestDaysMax() > 0) {
                builder.append(String.format(Locale.US,"%d-%d years", StringUtils.yearsFromDays(plant.getHarvestDaysMin()), StringUtils.yearsFromDays(plant.getHarvestDaysMax())));
            }
            else {
                builder.append(String.format(Locale.US,"%d year", StringUtils.yearsFromDays(plant.getHarvestDaysMin())));
            }
        }
        else if (plant.getHarvestDaysMin() > 35) {
            if (plant.getHarvestDaysMax() > 0) {
                builder.append(String.format(Locale.US,"%d-%d weeks", StringUtils.weeksFromDays(plant.getHarvestDaysMin()), StringUtils.weeksFromDays(plant.getHarvestDaysMax())));
            }
            else {
                builder.append(String.format(Locale.US,"approximately %d weeks", StringUtils.weeksFromDays(plant.getHarvestDaysMin())));
            }
        }
        else if (plant.getHarvestDaysMax() > 0) {
            builder.append(String.format(Locale.US,"%d-%d days", plant.getHarvestDaysMin(), plant.getHarvestDaysMax()));
        }
        else {
            builder.append(String.format(Locale.US,"approximately %d days", plant.getHarvestDaysMin()));
        }

        // Any non-empty hint is joined after a full stop, so min 20, max 0 and hint X gives
        // "approximately 20 days. X".
        if (plant.getHarvestHint() != null && plant.getHarvestHint().length() > 0) {
            builder.append(". ").append(plant.getHarvestHint());
        }

        return builder.toString();
    }

    /**
     * The caption format depends on whether the calendar has any row. zoneName fills the format
     * argument in both cases.
     */
    private String getPlantingMonthsCaption(boolean hasCalendar, CharSequence zoneName) {

        final int format = hasCalendar
            ? R.string.recommended_growing_months
            : R.string.not_recommended_for_your_climate_zone;

        return getContext().getResources().getString(format, zoneName);
    }

    /**
     * Entries follow the same order as the calendar rows, and each one is written only when its
     * mode bit was recorded. When no mode is set, the result is an empty string.
     */
    private static String buildLegend(Resources res, SparseBooleanArray modes) {

        final StringBuilder builder = new StringBuilder();

        if (modes.get(2, false)) {
            builder.append("<span class='");
            builder.append("seed");
            builder.append("'>");
            builder.append("S");
            builder.append("</span> = ");
            builder.append(res.getString(R.string.pz_plant_trays));
            builder.append("<br>");
        }

        if (modes.get(4, false)) {
            builder.append("<span class='");
            builder.append("transplant");
            builder.append("'>");
            builder.append("T");
            builder.append("</span> = ");
            builder.append(res.getString(R.string.pz_transplant));
            builder.append("<br>");
        }

        if (modes.get(1, false)) {
            builder.append("<span class='");
            builder.append("plant");
            builder.append("'>");
            builder.append("P");
            builder.append("</span> = ");
            builder.append(res.getString(R.string.pz_plant_direct));
            builder.append("<br>");
        }

        if (modes.get(8, false)) {
            builder.append("<span class='heat_1'>1</span><span class='heat_2'>2</span><span class='heat_3'>3</span> = ");
            builder.append(res.getString(R.string.my_plantings));
            builder.append("<br>");
        }

        return builder.toString();
    }

    private String buildNotesHtml() {

        // The notes text and canEdit are passed through; PlantingHtml decides the markup.
        return PlantingHtml.infoHtml(plant.getMyNotes(), canEdit);
    }

    /**
     * Returns null when the heat map counts no plantings, so the calendar gains neither the row
     * nor the my plantings legend entry.
     */
    private static String buildTaskRow(SQLiteDatabase database, Plant plant) {

        PlantingHtml.HeatRow row = PlantingHtml.plantingHeatMap(database, plant.getPlantId());
        if (row.count == 0)
            return null;

        return "<tr>" + row.html + "</tr>";
    }

    private String buildRotationText() {

        // Group 0 is perennial, group 6 fits any rotation, 1-5 are rotation groups
        String retVal;
        // Group 0 and group 6 use single-format strings that take the common name. Every other
        // value falls into the inner switch, where 1 to 4 pick their own string and any other
        // value, such as 5, 7 or -1, uses rotate_5.
        switch (plant.getRotationGroup()) {
            case 0:
                retVal = String.format(getStringRes(R.string.rotate_perennial), plant.getCommonName());
                break;
            case 6:
                retVal = String.format(getStringRes(R.string.rotate_any), plant.getCommonName());
                break;
            default:
                int rotationId;
                switch (plant.getRotationGroup()) {
                    case 1:
                        rotationId = R.string.rotate_1;
                        break;
                    case 2:
                        rotationId = R.string.rotate_2;
                        break;
                    case 3:
                        rotationId = R.string.rotate_3;
                        break;
                    case 4:
                        rotationId = R.string.rotate_4;
                        break;
                    default:
                        rotationId = R.string.rotate_5;
                        break;
                }
                String rotationName = getStringRes(rotationId);

                // Both names are read from the database, so this step queries in addition to the
                // calendar's task row.
                String previous = plant.getPreviousGroupNames(database);
                String next = plant.getNextGroupNames(database);

                // Worked example: group 1 gives "Lime and fertilize soil before planting <name> in
                // the <rotation name>.", while any other group from 2 to 5 starts with "Plant
                // <name>". Both then add the previous and next group sentences.
                retVal = (plant.getRotationGroup() == 1
                        ? "Lime and fertilize soil before planting "
                        : "Plant ")
                        + plant.getCommonName()
                        + " in the "
                        + rotationName
                        + ".<br><br>Plant after "
                        + previous
                        + ".<br><br>Follow with any of "
                        + next
                        + ".";
                break;
        }
        return retVal;
    }

    /**
     * An empty spacing text yields an empty string rather than an empty list item, so the
     * [SPACING] token disappears.
     */
    private String buildSpacingItem(int units) {

        String retVal = buildSpacingText(units);

        return (retVal.length() > 0)
            ? String.format(Locale.getDefault(), "<li>%s</li>", retVal)
            : "";
    }

    /**
     * When hasSpacing() is true, getSpacing() holds the spacing text, and its [MIN] marker is
     * replaced by getSpacingMin() formatted for the units. Otherwise a positive getSpacingMax() gives a
     * range from getSpacingMin() to getSpacingMax(). Failing that, a positive getSpacingMin() gives a single
     * value.
     */
    private String buildSpacingText(int units) {

        if (plant.hasSpacing()) {
            if (plant.getSpacing().contains("[MIN]"))
                return plant.getSpacing().replace("[MIN]", StringUtils.formatLength(plant.getSpacingMin(), units));
            else
                return plant.getSpacing();
        }
        else if (plant.getSpacingMax() > 0) {
            // The minimum goes through convertLength and the maximum through formatLength, so only
            // the maximum gets formatLength's formatting.
            return String.format(Locale.getDefault(),"Grow plants %d-%s apart",
                    StringUtils.convertLength(plant.getSpacingMin(), units),
                    StringUtils.formatLength(plant.getSpacingMax(), units));
        }
        else if (plant.getSpacingMin() > 0) {
            return String.format(Locale.getDefault(),"Grow plants %s apart",
                    StringUtils.formatLength(plant.getSpacingMin(), units));
        }
        else {
            return "";
        }
    }

    @Override
    public void deliverResult(LoadResult<String> data) {

        // When isReset() is true the result is neither cached nor passed on.
        if (isReset()) {
            return;
        }

        // Failed loads are cached too, because loadInBackground wraps an exception in a
        // LoadResult. A failure is therefore replayed on the next start and is not retried unless
        // takeContentChanged() is true.
        lastResult = data;

        super.deliverResult(data);
    }

    @Override
    public LoadResult<String> loadInBackground() {
        Log.d(tag, "loadInBackground");

        // Reading empty_calendar sits outside the try, so a failure here is not turned into an
        // error result.
        if (plant == null) {
            return new LoadResult<String>(readRawText(R.raw.empty_calendar), null);
        }

        // Every exception from the template read and from all the token builders below ends in the
        // catch as LoadResult(null, ex).
        try {
            final StringBuilder template = new StringBuilder(readRawText(R.raw.plant_detail));

            // The calendar is built first because its hasPlantings flag decides which caption
            // format fills PLANTING_MONTHS_CAPTION.
            CalendarResult calendar = buildCalendar(this.database, getContext().getResources(), this.plant);

            StringUtil.replaceToken(template, "CALENDAR", calendar.calendarHtml);
            StringUtil.replaceToken(template, "LEGEND", calendar.legendHtml);

            StringUtil.replaceToken(template, "PLANTING_MONTHS_CAPTION", getPlantingMonthsCaption(calendar.hasPlantings, this.zoneName));

            StringUtil.replaceToken(template, "COMMON_NAME", plant.getCommonName());
            StringUtil.replaceToken(template, "SCI_NAME", formatIfPresent(plant.getSciName(), "(<i>%s</i>)"));
            StringUtil.replaceToken(template, "DETAILS", plant.getDetails());
            StringUtil.replaceToken(template, "SOWING", formatIfPresent(plant.getSowing(), "<li>%s</li>"));
            StringUtil.replaceToken(template, "[GERMINATE]", buildGerminationHtml(plant));

            StringUtil.replaceToken(template, "MIN_TEMP", StringUtils.formatTemperature(plant.getSowTempMin(), units));
            StringUtil.replaceToken(template, "MAX_TEMP", StringUtils.formatTemperature(plant.getSowTempMax(), units));

            StringUtil.replaceToken(template, "HARVEST", buildHarvestText());
            StringUtil.replaceToken(template, "ROTATION", buildRotationText());

            StringUtil.replaceToken(template, "[SPACING]", buildSpacingItem(units));
            StringUtil.replaceToken(template, "COMPANIONS", buildCompanions());

            StringUtil.replaceToken(template, "ALIAS", formatIfPresent(plant.getAlias(), "also %s"));
            StringUtil.replaceToken(template, "HINTS", formatIfPresent(plant.getHints(), "<div class='section'>%s</div>"));
            StringUtil.replaceToken(template, "CULINARY", buildCulinaryHtml(plant.getCulinaryHints()));

            StringUtil.replaceToken(template, "MY_NOTES", buildNotesHtml());

            // The error slot is null on success, and the HTML slot is null in the catch below.
            return new LoadResult<String>(template.toString(), null);
        }
        catch (Exception ex)
        {
            // The exception is only logged at debug level; the caller receives it inside the
            // LoadResult.
            Log.d(tag, ex.toString());
            return new LoadResult<String>(null, ex);
        }
    }

    /**
     * A canceled result does not pass through deliverResult, so it is never stored in lastResult.
     */
    @Override
    public void onCanceled(LoadResult<String> result) {

        super.onCanceled(result);
    }

    @Override
    protected void onReset() {

        // The base reset runs first and the running load is then canceled through onStopLoading.
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // Clearing the cache means the next onStartLoading() call always reaches forceLoad().
        if (lastResult != null) {
            lastResult = null;
        }

    }

    /**
     * When content has changed and a cache exists, the old result is delivered at once and a fresh
     * load follows, so observers may see two deliveries.
     */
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
