/*
 * Clears the owner's showingTrackInfo flag when the dialog it is attached to is cancelled.
 */
package com.mivorio.dev214032.app202681;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio20295 owner;

    DialogCancelListener(Audio20295 owner) {
        this.owner = owner;
    }

    public final void onCancel(DialogInterface dialog) {
        owner.showingTrackInfo = false;
    }
}
