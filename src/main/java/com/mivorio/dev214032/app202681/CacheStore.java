/*
 * Keeps each item's state, file path, slot and flag, all looked up by the same fileName key, and
 * accepts a listener for changes.
 */
package com.mivorio.dev214032.app202681;

/**
 * The audio cache: items keyed by the track's URI, each with its state, file and flags.
 */
public interface CacheStore {

    public CacheItem getItem(String fileName);
    public String getDirectory();
    public void setListener(CacheListener listener);
    public void setItemSlot(String fileName, int slot);
    /**
     * Sets slot and status together in one call.
     */
    public void setItemSlotStatus(String fileName, int slot, CacheState status);
    public void setStatus(String fileName, CacheState status);
    public void setFilePath(String fileName, String path);
    public void setItemFlag(String fileName, boolean flag);
    public boolean hasItem(String fileName);

    /**
     * True when the item's file was downloaded and not deleted since.
     */
    public boolean isInCache(String fileName);
    public CacheState getStatus(String fileName);
    public String getFilePath(String fileName);
    public String getAlias(String fileName);

    /**
     * The file a download of the item goes to.
     */
    public String getTargetPath(String fileName);
}
