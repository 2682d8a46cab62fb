/*
 * Receives a drawable that the image loader loaded asynchronously; it is called on the loader's
 * handler thread.
 */
package com.mivorio.dev214032.app202681;

import android.graphics.drawable.BitmapDrawable;

public interface DrawableCallback {

    public void onBitmapLoaded(BitmapDrawable bd);
}
