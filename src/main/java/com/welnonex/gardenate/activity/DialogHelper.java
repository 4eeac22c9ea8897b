/*
 * Static helpers that show a one-button appcompat AlertDialog, either for information or as an
 * alert.
 */
package com.welnonex.gardenate.activity;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class DialogHelper {

    /**
     * title and message are string resource ids. okHandler runs when OK is pressed; if it is null,
     * OK just closes the dialog.
     */
    static void showInfoDialog(Context context, int title, int message,
                                      DialogInterface.OnClickListener okHandler)
    {
        new AlertDialog.Builder(context).setTitle(title)
                .setInverseBackgroundForced(true)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(message)
                .setPositiveButton("OK", okHandler)
                .show();
    }

    /**
     * Takes text instead of resource ids, and OK only closes the dialog.
     */
    static void showAlert(Context context, CharSequence title, CharSequence message)
    {
        new AlertDialog.Builder(context).setTitle(title)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
