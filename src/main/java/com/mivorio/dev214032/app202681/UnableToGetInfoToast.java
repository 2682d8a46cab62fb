/*
 * Dismisses dialog 3 and shows a long toast saying track info could not be fetched, using the
 * owner as context.
 */
package com.mivorio.dev214032.app202681;

import android.widget.Toast;

final class UnableToGetInfoToast implements Runnable {
    final Audio20295 owner;

    UnableToGetInfoToast(Audio20295 owner) {
        this.owner = owner;
    }

    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }
}
