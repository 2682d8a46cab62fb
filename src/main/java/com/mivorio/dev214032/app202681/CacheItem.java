/*
 * Holds one cache entry's state, file path, stored flag and slot in fields that code in the
 * package writes; one shared empty instance stands for an unknown item.
 */
package com.mivorio.dev214032.app202681;

/**
 * One entry of the audio cache.
 */
public final class CacheItem {
    private static final CacheItem EMPTY = new CacheItem();

    CacheState state = CacheState.NONE;
    String filePath = "";
    boolean stored;
    int slot;

    public static CacheItem empty() {
        return EMPTY;
    }

    /**
     * True when the item's file was downloaded and has not been found missing or deleted since.
     */
    public final boolean hasFile() {
        return stored;
    }

    public final CacheState getState() {
        return state;
    }
}
