/*
 * Cancels a running track-info task when the dialog this listens to is cancelled, then removes the
 * track-info dialog, clears the task and removes dialog 3.
 */
package com.mivorio.dev214032.app202681;

import android.content.DialogInterface;

final class CancelTaskDialogListener implements DialogInterface.OnCancelListener {

    final Audio20295 owner;

    CancelTaskDialogListener(Audio20295 owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task running, cancelling the dialog does nothing here.
        if (owner.trackInfoTask != null) {
            // Passing true lets the task's worker thread be interrupted.
            owner.trackInfoTask.cancel(true);
            Audio20295.removeTrackInfoDialog(owner);
            Audio20295.clearTrackInfoTask(owner);
            owner.removeDialog(3);
        }
    }
}
