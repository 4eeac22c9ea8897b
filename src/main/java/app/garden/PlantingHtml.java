/*
 * Static helpers that turn planting data into HTML fragments for the planting pages. The heat-map
 * methods count one plant's plantings or harvests per month from the database. They render those
 * counts as twelve table cells with heat classes and links. The notes methods render markdown
 * through CommonMark, and LinkClickClient routes taps on the page's links back to a listener.
 * startOfMonth() truncates a timestamp to the first instant of its month.
 */
package app.garden;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.util.SparseIntArray;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.commonmark.node.Node;

import org.commonmark.parser.Parser;

import org.commonmark.renderer.html.HtmlRenderer;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.garden2.SqlQuery;
import app.garden2.PlantQueries;
import app.garden2.StringUtil;
import app.markdown.BlockQuoteParser;

public final class PlantingHtml {

    /**
     * Result of buildHeatMap(): count is the sum of the cell counts, or 0 for no data, and html
     * holds the twelve td cells without the enclosing tr.
     */
    public static class HeatRow {

        public final int count;
        public final String html;

        public HeatRow(int count, String html) {

            this.count = count;
            this.html = html;
        }
    }

    public interface HtmlClickListener {

        void onImageClick(String imageUri, long dateTicks);

        void onLinkClick(List<String> path);
    }

    public static class LinkClickClient extends WebViewClient {

        public LinkClickClient(HtmlClickListener listener) {

            this.listener = listener;
        }

        private HtmlClickListener listener;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Uri uri = Uri.parse(url);
            List<String> segments = uri.getPathSegments();

            // A path of the form /click-image/<image uri>/<date ticks> goes to onImageClick. Any other
            // path, such as /click-plantings or /click-notes, goes to onLinkClick as its segments.
            // A non-numeric date makes parseLong throw.
            if (segments.size() == 3 && segments.get(0).equals("click-image")) {

                listener.onImageClick(segments.get(1), Long.parseLong(segments.get(2)));

            } else {

                listener.onLinkClick(segments);
            }

            // Returning true stops the WebView from navigating, so every link in the page is
            // handled by the listener alone.
            return true;
        }
    }

    // -----------------------------------------------------------------------------------------------------------------------------------
    // public api
    // -----------------------------------------------------------------------------------------------------------------------------------

    public static HeatRow plantingHeatMap(SQLiteDatabase db, long myPlantId) {

        // Each cursor row gives a month from planting_month and a count from cnt. buildHeatMap()
        // later reads only months 1 to 12.
        SqlQuery query = PlantQueries.plantingMonthCounts(myPlantId);
        Cursor cursor = db.rawQuery(query.sql, query.args);

        int monthColumn = cursor.getColumnIndex("planting_month");
        int countColumn = cursor.getColumnIndex("cnt");

        SparseIntArray plantingMonths = new SparseIntArray();

        while (cursor.moveToNext()) {

            int month = cursor.getInt(monthColumn);
            int countAtMonth = cursor.getInt(countColumn);

            // append() accepts keys in any order, and a month that repeats replaces the earlier
            // count.
            plantingMonths.append(month, countAtMonth);
        }

        cursor.close();

        return buildHeatMap(plantingMonths, "click-plantings");
    }

    public static HeatRow harvestHeatMap(SQLiteDatabase db, long myPlantId) {

        SqlQuery query = PlantQueries.harvestMonthCounts(myPlantId);
        Cursor cursor = db.rawQuery(query.sql, query.args);

        int monthColumn = cursor.getColumnIndex("harvest_month");
        int countColumn = cursor.getColumnIndex("cnt");

        SparseIntArray harvestMonths = new SparseIntArray();

        while (cursor.moveToNext()) {

            int month = cursor.getInt(monthColumn);
            int countAtMonth = cursor.getInt(countColumn);

            harvestMonths.append(month, countAtMonth);
        }

        cursor.close();

        // Harvest cells link to the same click-plantings path as planting cells.
        return buildHeatMap(harvestMonths, "click-plantings");
    }

    /**
     * Parses with a custom block-quote parser, renders single line breaks as <br/> and escapes raw
     * HTML found in the notes. Null or empty notes give null rather than an empty string.
     */
    public static String formatNotes(String notes) {

        if (!StringUtil.isNullOrEmpty(notes)) {

            Node document = Parser.builder().customBlockParserFactory(new BlockQuoteParser.Factory()).build().parse(notes);

            return HtmlRenderer.builder().softbreak("<br/>").escapeHtml(true).build().render(document);
        }

        return null;
    }

    /**
     * Returns the rendered notes as a styled Spanned for text views, or null for null or empty
     * notes.
     */
    public static Spanned notesSpanned(String notes) {

        if (!StringUtil.isNullOrEmpty(notes)) {

            String html = formatNotes(notes);
            return Html.fromHtml(html);
        }

        return null;
    }

    /**
     * Returns date set to 1st day of month, HH,MM,SS,ms=0
     */
    public static Date startOfMonth(long dateInMS) {

        Calendar mycal = Calendar.getInstance();
        mycal.setTimeInMillis(dateInMS);

        // Uses the default time zone and calendar. A timestamp at 14:30 on the 15th becomes
        // 00:00:00.000 on the 1st of that month, so every time within one month maps to an equal
        // Date.
        mycal.set(Calendar.DATE, 1);
        mycal.set(Calendar.HOUR, mycal.getActualMinimum(Calendar.HOUR));
        mycal.set(Calendar.HOUR_OF_DAY, mycal.getActualMinimum(Calendar.HOUR_OF_DAY));
        mycal.set(Calendar.MINUTE, mycal.getActualMinimum(Calendar.MINUTE));
        mycal.set(Calendar.SECOND, mycal.getActualMinimum(Calendar.SECOND));
        mycal.set(Calendar.MILLISECOND, mycal.getActualMinimum(Calendar.MILLISECOND));

        return mycal.getTime();
    }

    public static String infoHtml(String notes, boolean isLink) {

        return wrapNotes(notes, isLink, "info");
    }

    /**
     * Unlike formatNotes(), this gives an empty string for empty notes, never null. With isLink
     * the HTML goes inside an anchor to /click-notes, and otherwise inside a div; className sets
     * the class either way.
     */
    public static String wrapNotes(String notes, boolean isLink, String className) {

        if (!StringUtil.isNullOrEmpty(notes)) {

            String html = PlantingHtml.formatNotes(notes);
            html = isLink ? "<a href='/click-notes' class='" + className + "'>" + html + "</a>" : "<div class='" + className + "'>" + html + "</div>";
            return html;
        }

        return "";
    }

    // -----------------------------------------------------------------------------------------------------------------------------------
    // helpers
    // -----------------------------------------------------------------------------------------------------------------------------------

    public static HeatRow buildHeatMap(SparseIntArray months, String click_ref) {

        // An empty map gives a zero count and no cells.
        int monthCount = months.size();

        if (monthCount == 0) {

            return new HeatRow(0, "");
        }

        int total = 0;
        StringBuilder html = new StringBuilder();
        String lastClass;
        String heatLevel;
        String data;

        // Keys 1 to 12 map to January to December. get() returns 0 for a missing month, which
        // gives an empty cell.
        for (int month = 1; month <= 12; month++) {

            lastClass = (month == 12) ? "end" : "";
            int count = months.get(month);

            if (count > 0) {

                total += count;

                // Heat bands are 1 to 4 heat_1, 5 to 7 heat_2, 8 to 12 heat_3, 13 to 20 heat_4,
                // and 21 and up heat_99. Counts of 100 or more show as two asterisks. For example,
                // 9 plantings in July give a heat_3 cell reading 9.
                heatLevel = count < 5 ? " heat_1" : count < 8 ? " heat_2" : count < 13 ? " heat_3" : count < 21 ? " heat_4" : " heat_99";
                data = (count < 100) ? Integer.toString(count) : "**";

                html.append("<td class='").append(heatLevel).append(" ").append(lastClass).append("'><a href='/").append(click_ref).append("'>").append(data);
                html.append("</a></td>");

            } else {

                html.append("<td class='").append(lastClass).append("'>&nbsp;</td>");
            }
        }

        return new HeatRow(total, html.toString());
    }
}
