/*
 * Each run flips the owner's blink view between visible and invisible. The owner's blinkHidden
 * flag records which state the next run flips from.
 */
package com.mivorio.dev214032.app202681;

import android.view.View;

final class BlinkRunnable implements Runnable {
    final Audio20295 owner;

    BlinkRunnable(Audio20295 owner) {
        this.owner = owner;
    }

    public final void run() {

        if (owner.blinkView != null) {
            if (owner.blinkHidden) {
                owner.blinkView.setVisibility(View.VISIBLE);
            } else {
                owner.blinkView.setVisibility(View.INVISIBLE);
            }
            // The flag flips only when a view exists, so it stays in step with what is shown.
            owner.blinkHidden = !owner.blinkHidden;
        }

    }
}
