package app.help;

import android.app.Activity;
import android.text.Html;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import app.garden2.TipPreferences;

/**
 * Shows an HTML help text in a dialog until the user dismisses it. The dismissal is kept in
 * TipPreferences under the text's string id.
 */
public final class HelpDialog {

    public static void show(Activity activity, @StringRes int helpText) {
        if (!TipPreferences.shouldShow(activity, helpText)) {
            return;
        }

        new AlertDialog.Builder(activity)
                .setMessage(Html.fromHtml(activity.getString(helpText)))
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> TipPreferences.markDismissed(activity, helpText))
                .show();
    }
}
