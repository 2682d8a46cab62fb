/*
 * A callback for each status change of a cache item, keyed by file name.
 */
package com.mivorio.dev214032.app202681;

/**
 * Told when an item of a cache changes its state.
 */
public interface CacheListener {

    public void onStatusChanged(String fileName, CacheState status);
}
