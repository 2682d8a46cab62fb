/*
 * Carries a freshly decoded drawable from the loader thread to the handler's thread and hands it
 * to the request's callback there.
 */
package com.mivorio.dev214032.app202681;

import android.graphics.drawable.BitmapDrawable;

final class DeliverDrawableRunnable implements Runnable {
    final LoaderRunnable loader;
    final LoadRequest request;
    final BitmapDrawable drawable;

    DeliverDrawableRunnable(LoaderRunnable loader, LoadRequest request, BitmapDrawable bd) {
        this.loader = loader;
        this.request = request;
        this.drawable = bd;
    }

    @Override
    public final void run() {
        // A request without a callback is skipped; its bitmap was already put in the cache by the
        // loader.
        if (request.callback != null) {
            request.callback.onBitmapLoaded(drawable);
        }
    }

}
