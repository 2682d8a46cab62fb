/*
 * Path-keyed store of bitmaps, implemented by the soft-reference cache the image loader uses.
 */
package com.mivorio.dev214032.app202681;

import android.graphics.Bitmap;

public interface BitmapCache {

    public Bitmap getBitmap(String path);
    public void putBitmap(String path, Bitmap bitmap);
    public boolean hasBitmap(String path);

}
