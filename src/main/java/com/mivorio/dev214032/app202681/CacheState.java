/*
 * The states a cache item can take, read and set through CacheStore.
 */
package com.mivorio.dev214032.app202681;

/**
 * Where a cached track stands: its download, and its playback once it is in the player.
 */
public enum CacheState {
    NONE, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, READY, PLAYING, STREAMING, PAUSED, STOPPED
}
