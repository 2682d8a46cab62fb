/*
 * When run, scrolls the given ScrollView to the owner's saved trackInfoScrollY, with x fixed at
 * zero.
 */
package com.mivorio.dev214032.app202681;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {

    final Audio20295 owner;
    final ScrollView scrollView;

    ScrollRunnable(Audio20295 owner, ScrollView v) {
        this.owner = owner;
        scrollView = v;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, owner.trackInfoScrollY);
    }
}
