/*
 * Remembers which tips were dismissed, as one boolean per tip position in the default shared
 * preferences. Keys are the prefix OH63 followed by the position, e.g. 5 gives OH635, and
 * hasAnyDismissed and clearAll find them by that prefix.
 */
package app.garden2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

public class TipPreferences {

  private static String keyFor(int arrayPos) {
    return "OH63" + arrayPos;
  }

  public static boolean hasAnyDismissed(Context ctx) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
      if (entry.getKey().startsWith("OH63")) {
        Object value = entry.getValue();
        // Only a true Boolean counts; a false or non-Boolean value under a matching key is
        // skipped.
        if (value instanceof Boolean && (Boolean) entry.getValue()) {
          return true;
        }
      }
    }
    return false;
  }

  public static boolean shouldShow(Context ctx, int arrayPos) {
    // A missing key reads as not dismissed, so every tip shows until markDismissed stores true for
    // it.
    return !PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(keyFor(arrayPos), false);
  }

  public static void markDismissed(Context ctx, int arrayPos) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    // apply writes to disk in the background, but reads from these preferences see the change at
    // once.
    prefs.edit().putBoolean(keyFor(arrayPos), true).apply();
  }

  public static void clearAll(Context ctx) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    Map<String, ?> items = prefs.getAll();
    SharedPreferences.Editor editor = prefs.edit();
    // Removes every prefixed key in one editor and one apply, after which shouldShow is true again
    // for all positions.
    for (Map.Entry<String, ?> item : items.entrySet())
      if (item.getKey().startsWith("OH63"))
        editor.remove(item.getKey());
    editor.apply();
  }
}
