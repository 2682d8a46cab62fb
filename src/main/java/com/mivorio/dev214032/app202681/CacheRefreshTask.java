/*
 * Reconciles each playlist item's cache record with external storage and with the audio service's
 * playback, in the background. It reads the owner's playlist, cacheService and audioService and
 * writes flags and states back through the cache service. It returns whether any write happened.
 * onPostExecute uses that result to refresh the list on the main thread unless the task was
 * cancelled.
 */
package com.mivorio.dev214032.app202681;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {

    Audio20295 owner;

    @Override
    protected final Object doInBackground(Object[] params) {

        boolean dirty = false;
        boolean checkFiles = false;

        // With no playlist or no cache service there is nothing to reconcile, so the result is
        // false.
        if (owner.playlist == null || owner.cacheService == null) {
            return new Boolean(dirty);
        }

        String state = Environment.getExternalStorageState();

        // checkFiles is true for read-write or read-only mounts, since either allows checking that
        // cached files exist.
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            checkFiles = true;
        }

        // This separate check is used only to decide whether queued items may be downloaded.
        boolean extStorageAvailable = FileUtils.isExternalStorageMounted();

        // check if we should compare to the current playback (if any)
        boolean hasService = owner.audioService != null;
        boolean indexOnly = false;
        AudioItem chkCurrent = null;
        if (hasService) {
            // indexOnly is true only when the service plays this same playlist; then chkCurrent is
            // the service's current item, otherwise AudioItem.empty(), so isCurrent can be
            // computed either way.
            indexOnly = owner.playlist.isSameAs(owner.audioService.getPlaylist());
            chkCurrent = indexOnly ? owner.audioService.getCurrentItem() : AudioItem.empty();
        }

        // go through the play queue items
        int queueCount = owner.playlist.size();
        for (int i = 0; i < queueCount; i++) {

            // Cancellation is checked once per item and returns the dirty flag gathered so far.
            if (isCancelled())
                return new Boolean(dirty);

            AudioItem item = owner.playlist.get(i);
            if (item != null) {
                String key = item.getKey();

                boolean isCurrent = false;
                if (hasService) {
                    isCurrent = item.isSameAs(chkCurrent);
                }

                if (owner.cacheService.hasItem(key)) {

                    // a cache item that claims a stored file is marked as not stored
                    // unless storage is mounted and the file check passes
                    CacheItem cacheObj = owner.cacheService.getItem(key);

                    if (cacheObj.hasFile()) {
                        boolean remove = true;

                        // cachedFileExists is only called when checkFiles is true, so nothing is
                        // looked up on unmounted storage.
                        if ((checkFiles) && (Audio20295.cachedFileExists(owner, key)))
                            remove = false;

                        if (remove) {
                            owner.cacheService.setItemFlag(key, false);
                            dirty = true;
                        }
                    }

                    if (hasService) {
                        CacheState status = cacheObj.getState();

                        // A QUEUED record triggers a download only with storage available, a
                        // cacheable item and a non-local location.
                        if (extStorageAvailable && (status == CacheState.QUEUED)) {

                            if (item.isCacheable()) {
                                if (!item.getLocation().isLocal()) {
                                    owner.cacheService.downloadFile(item.getKey(), false, false);
                                }
                            }

                        } else {
                            // check if the current item is the one playing - in which case don't clear it
                            if ((status == CacheState.PLAYING) || (status == CacheState.STREAMING)) {
                                // Example: if the service plays a different playlist, indexOnly is
                                // false, so every PLAYING or STREAMING record is reset to STOPPED.
                                if ((!indexOnly) || (!isCurrent)) {
                                    owner.cacheService.setStatus(key, CacheState.STOPPED);
                                    dirty = true;
                                }
                            }
                        }
                    }
                }

                // This runs even when the cache has no record for the key. An item that is neither
                // playing nor paused keeps the status set above.
                if (indexOnly && isCurrent) {

                    if (owner.audioService.isPlaying()) {
                        boolean streaming = owner.audioService.isStreaming();
                        if (streaming) {
                            // streaming
                            owner.cacheService.setStatus(key, CacheState.STREAMING);
                            dirty = true;
                        } else {
                            owner.cacheService.setStatus(key, CacheState.PLAYING);
                            dirty = true;
                        }
                    } else if (owner.audioService.isPaused()) {
                        owner.cacheService.setStatus(key, CacheState.PAUSED);
                        dirty = true;
                    }
                }
            }
        }

        return new Boolean(dirty);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean dirty = (Boolean) result;
        // The adapter is told to redraw only when some record changed, which avoids needless list
        // refreshes.
        if ((!isCancelled()) && (dirty)) {
            // notify the ListView's adapter that the underlying data has been changed
            BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
