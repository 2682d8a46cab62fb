/*
 * Forwards each status change that a cache reports to broadcastStatusChange on the service held by
 * the receiver.
 */
package com.mivorio.dev214032.app202681;

/**
 * The service's listener on a map that was just loaded.
 */
final class CacheLoadListener implements CacheListener {
    final AudioCacheService.AudioCacheLoaderReceiver receiver;

    CacheLoadListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onStatusChanged(String fileName, CacheState status) {
        receiver.service.broadcastStatusChange(fileName, status);
    }
}
