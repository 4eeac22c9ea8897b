/*
 * Collects static helpers for string formatting, metric and imperial conversion of temperatures
 * and lengths, reading text streams and raw resources, permission checks and bold text spans. A
 * units value of 1 selects imperial output (Fahrenheit, inches), and any other value keeps Celsius
 * and centimetres. Numbers are formatted with Locale.US so digits and layout stay the same
 * whatever the device locale.
 */
package app.garden2;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

public class StringUtils {

    public static String capitalize(String original) {
        // A null or empty input returns an empty string instead of throwing.
        if (original == null || original.length() == 0)
            return "";
        char first = original.charAt(0);
        // Only the first character changes: "tomato" becomes "Tomato", and a string that already
        // starts with an upper-case letter is returned as is.
        return Character.isUpperCase(first)
                ? original
                : Character.toUpperCase(first) + original.substring(1);
    }

    public static String joinWith(String arr[], String delimeter) {
        int size = arr.length;
        // An empty array gives an empty string. ["a","b","c"] joined with ", " gives "a, b, c",
        // with the delimiter only between items.
        if (size == 0)
            return "";
        StringBuilder out = new StringBuilder();
        out.append(arr[0]);
        for (int i = 1; i < size; i++) {
            out.append(delimeter);
            out.append(arr[i]);
        }
        return out.toString();
    }

    public static String deviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check is case-sensitive. A model that already starts with the manufacturer text is
        // shown alone so the name is not repeated.
        return (model.startsWith(manufacturer))
                ? capitalize(model)
                : capitalize(manufacturer) + " " + model;
    }

    public static int celsiusToFahrenheit(int celsius) {
        // Rounds to the nearest degree. For example, 21 °C gives 37.8, rounded to 38, plus 32 gives 70.
        return (int) Math.round(celsius * 9. / 5.) + 32;
    }

    public static int convertLength(int cm, int units) {
        return units == 1 ? cmToInches(cm) : cm;
    }

    public static String formatLength(int cm, int units) {
        if (units == 1) {
            int inches = cmToInches(cm);
            // The singular is chosen from the rounded value. For example, 3 cm gives 1.18, which
            // rounds to 1 and yields "1 inch".
            String unit = inches == 1 ? "inch" : "inches";
            return String.format(Locale.US, "%d %s", inches, unit);
        }
        return String.format(Locale.US, "%d cm", cm);
    }

    public static int fahrenheitToCelsius(int fahrenheit) {
        // Rounds to the nearest degree. For example, 70 °F gives 38 × 5/9 = 21.1, rounded to 21.
        return (int) Math.round((fahrenheit - 32) * (5.0 / 9.0));
    }

    public static int cmToInches(int cm) {
        // The if-else below rounds half up. For example, 30 cm gives 11.81; the fraction 0.81 is
        // at least 0.5, so 11.81 + 0.5 = 12.31 truncates to 12. For 28 cm, 11.02 has a fraction
        // below 0.5, so 11 + 0.5 truncates to 11.
        double inches = cm / 2.54004;
        int intValue = (int) inches;
        return (int) (
                (inches - intValue >= 0.5)
                        ? inches + 0.5
                        : intValue + 0.5
        );
    }

    public static String formatTemperature(int temp, int units) {
        if (units == 1) {
            int fahrenheit = StringUtils.celsiusToFahrenheit(temp);
            // &deg; is an HTML entity, so the text must be shown as HTML.
            return String.format(Locale.US, "%d&deg;F", fahrenheit);
        }
        // temp is taken to already be in Celsius and is printed unchanged.
        return String.format(
                Locale.US,
                "%d&deg;C",
                temp
        );
    }

    /**
     * Every permission in the array must be granted. The loop returns false at the first denied
     * one, and an empty array returns true.
     */
    public static boolean hasStoragePermission(Context context, String permissions[]) {
        for (String permission : permissions) {
            int permissionCheck = ContextCompat.checkSelfPermission(context, permission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    public static String joinList(List<String> list, String separator) {
        StringBuilder sb = new StringBuilder();
        // Unlike joinWith, an empty list is not handled: get(0) throws IndexOutOfBoundsException.
        sb.append(list.get(0));
        for (int i = 1; i < list.size(); i++) {
            sb.append(separator);
            sb.append(list.get(i));
        }
        return sb.toString();
    }

    public static int weeksFromDays(int days) {
        // Truncates toward zero: 13 days gives 1 week and 6 days gives 0.
        return (int) (days / 7.0);
    }

    public static int yearsFromDays(int days) {
        // Uses a fixed 365-day year: 730 days gives 2 and 364 gives 0.
        return (int) (days / 365.0);
    }

    public static String readStream(InputStream is) throws IOException {
        // Decodes as UTF-8 whatever the platform default. Closing the reader in the finally block
        // also closes the given stream.
        InputStreamReader reader = new InputStreamReader(is, StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        try {
            char buf[] = new char[1024];
            for (; ; ) {
                // read returns -1 at end of stream, which ends the loop. Each pass appends up to
                // 1024 characters.
                int len = reader.read(buf);
                if (len <= 0)
                    break;
                sb.append(buf, 0, len);
            }
        } finally {
            reader.close();
        }
        return sb.toString();
    }

    public static String readRawResource(Resources res, int resourceID) {
        try {
            InputStream is = res.openRawResource(resourceID);
            String result = StringUtils.readStream(is);
            is.close();
            return result;
        } catch (IOException ex) {
            // A read error yields an empty string instead of an exception. A missing resource ID
            // is not an IOException and is not caught here.
            return "";
        }
    }

    public static CharSequence boldText(CharSequence text) {
        StyleSpan s = new StyleSpan(Typeface.BOLD);
        SpannableString s2 = new SpannableString(text);
        // The span covers the whole text. The result is a new SpannableString and the input is
        // left unchanged.
        s2.setSpan(s, 0, text.length(), 0);
        return s2;
    }

}
