/*
 * Passes download progress on to the downloader until cancelled. addBytes grows the total that
 * each progress report carries, and reportProgress returns the cancel flag to its caller.
 */
package com.mivorio.dev214032.app202681;

final class DownloadCallback implements DownloadProgressListener {
    /**
     * Checked on every progress report; once set, reports stop and true is returned.
     */
    boolean cancelled;
    private long totalBytes;
    final FileDownloader downloader;
    private String fromUri;

    DownloadCallback(FileDownloader downloader, String fromUri) {
        this.downloader = downloader;
        this.fromUri = fromUri;
    }

    @Override
    public final boolean reportProgress(long readSoFar) {
        if (!cancelled) {
            downloader.broadcastProgress(fromUri, readSoFar, totalBytes);
        }
        return cancelled;
    }

    @Override
    public final void addBytes(long bytes) {
        totalBytes += bytes;
    }
}
