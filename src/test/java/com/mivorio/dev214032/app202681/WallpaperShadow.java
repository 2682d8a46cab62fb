/*
 * Takes the place of WallpaperManager's setStream under Robolectric. The stream is decoded into
 * the static wallpaper field for tests to read. The crop hint, backup flag and which are ignored,
 * and 1 is always returned.
 */
package com.mivorio.dev214032.app202681;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.InputStream;

/**
 * Replaces Robolectric 4.18.1's ShadowWallpaperManager, which names a class SDK 35 lacks and so
 * stops WallpaperManager from loading: keeps the last wallpaper set.
 */
@Implements(WallpaperManager.class)
public class WallpaperShadow {
    static Bitmap wallpaper;

    @Implementation
    protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) {
        wallpaper = BitmapFactory.decodeStream(data);
        return 1;
    }
}
