/*
 * Bridges the cache's CacheListener callback to AudioCacheService. Every status change, with its
 * file name and new state, goes to broadcastStatusChange with no filtering.
 */
package com.mivorio.dev214032.app202681;

/**
 * Sends the cache's status changes out as the service's STATUS_CHANGE broadcasts.
 */
final class ServiceCacheListener implements CacheListener {
    final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public final void onStatusChanged(String fileName, CacheState status) {
        service.broadcastStatusChange(fileName, status);
    }
}
