/*
 * Builds the page-error alert for an activity and sets its message again on a dialog that was
 * already built.
 */
package com.mivorio.dev214032.app202681;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Dialog 0 of the web pages: the page could not be loaded.
 */
public final class DialogHelper {

    /**
     * The OK button has no listener, so it only dismisses the dialog.
     */
    public static Dialog createDialog(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.page_error_title)
                .setMessage(activity.getString(R.string.page_error_message))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /**
     * The dialog must be the AlertDialog from createDialog or the cast fails; the message is read
     * again through the dialog's context.
     */
    public static void prepareDialog(Dialog dialog) {
        ((AlertDialog) dialog).setMessage(dialog.getContext().getString(R.string.page_error_message));
    }
}
