/*
 * On any broadcast, confirms a pending wallpaper change on the gallery screen with a toast and
 * then ends the change; broadcasts arriving with nothing pending are ignored.
 */
package com.mivorio.dev214032.app202681;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class WallpaperSetReceiver extends BroadcastReceiver
{
    final Gallery12478 gallery;

    WallpaperSetReceiver(Gallery12478 gallery)
    {
        super();
        this.gallery = gallery;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        if (gallery.wallpaperPending)
        {
            Gallery12478.showToast(gallery, "Wallpaper set successfully.");
            Gallery12478.endWallpaperChange(gallery);
        }
    }

}
