/*
 * Bitmap cache keyed by path that holds each bitmap through a SoftReference. The garbage collector
 * may free bitmaps under memory pressure while their keys stay in the map.
 */
package com.mivorio.dev214032.app202681;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class SoftBitmapCache implements BitmapCache {
    private final HashMap bitmaps;

    public SoftBitmapCache() {
        this.bitmaps = new HashMap();
    }

    public final Bitmap getBitmap(String path) {
        SoftReference ref = (SoftReference) bitmaps.get(path);
        // Returns null once the reference has been cleared by the garbage collector.
        return (Bitmap) ref.get();
    }

    public final void putBitmap(String path, Bitmap bitmap) {
        bitmaps.put(path, new SoftReference(bitmap));
    }

    public final boolean hasBitmap(String path) {
        // Reports only whether the key exists, not whether its bitmap is still alive.
        return bitmaps.containsKey(path);
    }
}
