package com.mivorio.dev214032.app202681;

/**
 * Told of a download's size and progress by FileFetcher.
 */
public interface DownloadProgressListener {

    /**
     * Reports the bytes read so far; returns true when the download is to stop.
     */
    public boolean reportProgress(long readSoFar);

    /**
     * Adds to the download's total size.
     */
    public void addBytes(long bytes);
}
