/*
 * Loads bitmaps from the app's assets on one background thread and caches them by path.
 * getDrawable returns a drawable at once on a cache hit. Otherwise it queues a request, makes sure
 * the loader thread is running and returns null. The drawable later reaches the caller's callback
 * through the handler. The context is held weakly so the loader does not keep it alive.
 */
package com.mivorio.dev214032.app202681;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ImageLoader {
    final BitmapCache cache;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so callbacks run on
     * that thread.
     */
    final Handler handler = new Handler();
    final ArrayList pendingRequests;
    private final LoaderRunnable loaderRunnable = new LoaderRunnable(this);
    private Thread loaderThread = new Thread(this.loaderRunnable);
    static final String TAG = ImageLoader.class.getName();
    WeakReference contextRef = null;

    private ImageLoader(BitmapCache cache, Context context) {
        this.cache = cache;
        this.pendingRequests = new ArrayList();
        this.contextRef = new WeakReference(context);
    }

    public static ImageLoader create(Context context) {
        return new ImageLoader(new SoftBitmapCache(), context);
    }

    public final BitmapDrawable getDrawable(String path, DrawableCallback callback) {
        // hasBitmap can be true while getBitmap returns null after the soft reference is cleared;
        // the path is then queued for loading again.
        if (this.cache.hasBitmap(path)) {
            Bitmap bm = this.cache.getBitmap(path);
            if (bm != null) {
                return new BitmapDrawable(bm);
            }
        }

        LoadRequest loadRequest = new LoadRequest(this);
        loadRequest.path = path;
        loadRequest.callback = callback;
        this.pendingRequests.add(loadRequest);

        // A Thread can be started only once, so a finished thread is replaced by a new one on the
        // same runnable. A running thread picks up the new request in its loop.
        if (this.loaderThread.getState() == Thread.State.NEW) {
            this.loaderThread.start();
        } else if (this.loaderThread.getState() == Thread.State.TERMINATED) {
            this.loaderThread = new Thread(this.loaderRunnable);
            this.loaderThread.start();
        }

        return null;
    }
}
