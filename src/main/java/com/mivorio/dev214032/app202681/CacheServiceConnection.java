/*
 * Stores the bound cache service on the owner and asks it to load its data file. On disconnect it
 * clears the bound flag and lets the owner drop the service.
 */
package com.mivorio.dev214032.app202681;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {

    final Audio20295 owner;

    CacheServiceConnection(Audio20295 owner) {
        this.owner = owner;
    }

    public final void onServiceConnected(ComponentName className, IBinder service) {

        this.owner.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.owner.cacheServiceBound = true;

        // The load is requested on every connection, including a reconnect after a disconnect.
        this.owner.cacheService.requestLoad("Audio20295_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName className) {

        this.owner.cacheServiceBound = false;
        Audio20295.clearCacheService(owner);
    }
}
