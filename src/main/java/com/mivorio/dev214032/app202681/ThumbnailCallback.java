/*
 * Pairs a thumbnail view with the file name its bitmap was loaded for.
 */
package com.mivorio.dev214032.app202681;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Sets a loaded thumbnail, unless its recycled view has been given another file since.
 */
final class ThumbnailCallback implements DrawableCallback {
    final ImageView thumbnail;
    final String fileName;

    ThumbnailCallback(ImageView thumbnail, String fileName) {
        this.thumbnail = thumbnail;
        this.fileName = fileName;
    }

    @Override
    public final void onBitmapLoaded(BitmapDrawable bd) {
        // The view's tag names the file it is to show now. A recycled view whose tag changed from
        // a.jpg to b.jpg drops a late a.jpg bitmap. Clearing the tag stops a second callback for
        // the same file from setting the image again.
        if (fileName.equals(thumbnail.getTag())) {
            thumbnail.setImageDrawable(bd);
            thumbnail.setTag(null);
        }
    }
}
