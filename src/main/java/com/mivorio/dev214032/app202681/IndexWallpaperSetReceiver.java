/*
 * On any broadcast, confirms a pending wallpaper change on the index screen with a toast and then
 * ends the change; broadcasts arriving with nothing pending are ignored.
 */
package com.mivorio.dev214032.app202681;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class IndexWallpaperSetReceiver extends BroadcastReceiver
{
    final Gallery12478_Index index;

    IndexWallpaperSetReceiver(Gallery12478_Index index)
    {
        super();
        this.index = index;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        if (index.wallpaperPending)
        {
            Gallery12478_Index.showToast(index, "Wallpaper set successfully.");
            Gallery12478_Index.endWallpaperChange(index);
        }
    }
}
