/*
 * Clears the owner's showingTrackInfo flag on any button click, whichever button was pressed.
 */
package com.mivorio.dev214032.app202681;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final Audio20295 owner;

    DialogClickListener(Audio20295 owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int whichButton) {
        owner.showingTrackInfo = false;
    }
}
