/*
 * Delivers a bitmap already in the cache to a request's callback on the handler thread, wrapped in
 * a new drawable.
 */
package com.mivorio.dev214032.app202681;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

final class PostCachedBitmapRunnable implements Runnable {

    final LoaderRunnable owner;
    final LoadRequest request;

    PostCachedBitmapRunnable(LoaderRunnable owner, LoadRequest request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public final void run() {
        if (request.callback != null) {
            // The cache is read again here because the soft reference may have been cleared since
            // the loader checked it; if so, no callback runs.
            Bitmap bm = owner.owner.cache.getBitmap(request.path);
            if (bm != null) {
                request.callback.onBitmapLoaded(new BitmapDrawable(bm));
            }
        }
    }
}
