/*
 * Body of the loader thread. It drains the image loader's pending-request queue, serving each
 * request from the cache when possible. Otherwise it decodes the asset, caches the bitmap and
 * posts delivery to the handler.
 */
package com.mivorio.dev214032.app202681;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

final class LoaderRunnable implements Runnable {

    final ImageLoader owner;

    LoaderRunnable(ImageLoader owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // The lock is on this shared runnable, so any threads running it process the queue one at
        // a time.
        synchronized (this) {
            // When the queue empties, run returns and the thread ends. getDrawable sees the
            // TERMINATED state and starts a fresh thread.
            while (owner.pendingRequests.size() > 0) {
                // Requests are taken oldest first.
                LoadRequest loadRequest = (LoadRequest) owner.pendingRequests.remove(0);
                BitmapDrawable bd = null;

                if (owner.cache.hasBitmap(loadRequest.path) && owner.cache.getBitmap(loadRequest.path) != null) {
                    owner.handler.post(new PostCachedBitmapRunnable(this, loadRequest));
                } else {
                    Context context = null;
                    if (owner.contextRef != null) {
                        context = (Context) owner.contextRef.get();
                    }

                    // If the context has been garbage-collected, the request is dropped and no
                    // callback runs.
                    if (context != null) {
                        try {
                            Resources res = context.getResources();
                            AssetManager assets = res.getAssets();
                            InputStream drawablestream = assets.open(loadRequest.path);
                            bd = new BitmapDrawable(res, drawablestream);

                            // The bitmap is cached before delivery, so a later request for the
                            // same path hits the cache; an IOException drops the request silently.
                            owner.cache.putBitmap(loadRequest.path, bd.getBitmap());
                            owner.handler.post(new DeliverDrawableRunnable(this, loadRequest, bd));
                            drawablestream.close();
                        } catch (IOException e) {
                        }
                    }

                }
            }
        }
    }
}
