/*
 * Holds what a finished delete needs: the service, the track's URI as its cache key and the
 * deleted file's path. onFileDeleted updates the item's entry, then broadcasts.
 */
package com.mivorio.dev214032.app202681;

/**
 * Resets a cache entry whose file was deleted, as deleteItem does for a missing file, and sends
 * the service's DELETED broadcast.
 */
final class AsyncDeleteCallback {
    final AudioCacheService service;
    final String fromUri;
    final String targetFile;

    AsyncDeleteCallback(AudioCacheService service, String fromUri, String targetFile) {
        this.service = service;
        this.fromUri = fromUri;
        this.targetFile = targetFile;
    }

    final void onFileDeleted() {
        service.setItemFlag(fromUri, false);
        service.setStatus(fromUri, CacheState.READY);
        service.broadcastDeleted(fromUri, targetFile);
    }
}
