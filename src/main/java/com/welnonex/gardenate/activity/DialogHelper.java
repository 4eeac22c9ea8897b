package com.welnonex.gardenate.activity;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class DialogHelper {

    /**
     * title and message are string resource ids. okHandler runs when OK is pressed.
     */
    static void showInfoDialog(Context context, int title, int message,
                                      DialogInterface.OnClickListener okHandler)
    {
        new AlertDialog.Builder(context).u(title)
                .i(true)
                .f(android.R.drawable.ic_dialog_info)
                .k(message)
                .r("OK", okHandler)
                .x();
    }

    /**
     * Takes plain text rather than resource ids. With a null listener, OK only dismisses the
     * dialog.
     */
    static void showAlert(Context context, CharSequence title, CharSequence message)
    {
        new AlertDialog.Builder(context).v(title)
                .h(android.R.attr.alertDialogIcon)
                .l(message)
                .r("OK", null)
                .x();
    }
}
