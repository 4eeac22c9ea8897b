/*
 * Provides static date helpers that work in the default locale and time zone: day differences, the
 * current month and time, zero-padded numbers, and month and weekday names from DateFormatSymbols.
 * Weekday names are read once into static arrays when the class loads. Month names are fetched
 * fresh on each call.
 */
package app.garden2;

import android.content.Context;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

public final class DateUtils {
    /**
     * Indexed by the Calendar day constants, SUNDAY = 1 through SATURDAY = 7. The array is fixed
     * at class load, so a later change of default locale does not show here.
     */
    public static final String[] shortWeekdays = loadShortWeekdays();
    public static final String[] weekdays = loadWeekdays();

    public static int daysBetween(long date1, long date2) {
        // Integer division truncates toward zero. Two times 36 hours apart give 1, and a date2
        // earlier than date1 gives a negative count.
        return (int) ((date2 - date1) / 86400000L);
    }

    public static int currentMonth() {
        Calendar calendar = Calendar.getInstance();
        // The month is zero-based, so January returns 0.
        return calendar.get(Calendar.MONTH);
    }

    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    public static Calendar firstDayOfMonth(int month) {
        Calendar calendar = Calendar.getInstance();
        // Only year, month and day are set, so the current hour, minute and second are kept. month
        // is zero-based and the year is this year.
        calendar.set(calendar.get(Calendar.YEAR), month, 1);
        return calendar;
    }

    public static String twoDigits(int number) {
        String result = String.valueOf(number);
        // A number of 7 becomes "07" and 12 stays "12". A number of -5 already has two characters,
        // so it comes back as "-5".
        if (result.length() < 2) {
            result = "0" + result;
        }
        return result;
    }

    private static String[] loadShortWeekdays() {
        String result[] = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < result.length; i++) {
            String w = result[i];
            if (w.endsWith(".")) {
                result[i] = w.substring(0, w.length() - 1);
            }
        }
        return result;
    }

    public static String shortWeekday(int weekday) {
        // weekday must be a Calendar day constant from 1 to 7; any value past the array's end
        // throws ArrayIndexOutOfBoundsException.
        return shortWeekdays[weekday];
    }

    public static String weekday(int weekday) {
        return weekdays[weekday];
    }

    public static DateFormat mediumDateFormat(Context context) {
        return android.text.format.DateFormat.getMediumDateFormat(context);
    }

    public static String[] shortMonths() {
        return new DateFormatSymbols().getShortMonths();
    }

    public static String monthName(int month) {
        return new DateFormatSymbols().getMonths()[month];
    }

    public static Calendar tomorrow() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar;
    }

    public static Integer monthNumber(Long month) {
        Calendar c = Calendar.getInstance();
        // month holds epoch milliseconds, and unboxing a null Long throws NullPointerException.
        c.setTime(new Date(month));
        // Adds one so the result runs from 1 to 12, unlike the zero-based currentMonth.
        return c.get(Calendar.MONTH) + 1;
    }

    private static String[] loadWeekdays() {
        return new DateFormatSymbols().getWeekdays();
    }

}
