/*
 * Builds and immediately shows an AlertDialog titled with the app name; the caller's listener is
 * attached only to the positive button.
 */
package com.calraro.Utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.calraro.R;

/**
 * Confirmation dialogs.
 */
public class AlertDialogUtility {

    /**
     * Shows message with OK, which runs onOkClick, and Cancel, which only closes the dialog.
     */
    public static void showActionAlert(Activity activity, String message,
                                       DialogInterface.OnClickListener onOkClick) {
        // show() both creates and displays the dialog, so the caller gets no handle to dismiss it
        // later.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onOkClick)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
