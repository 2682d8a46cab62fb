package com.mivorio.dev214032.app202681;

final class DownloadCallback implements DownloadProgressListener {
    boolean cancelled;
    private long bytesSoFar;
    final FileDownloader downloader;
    private String fileName;

    DownloadCallback(FileDownloader downloader, String fileName) {
        this.downloader = downloader;
        this.fileName = fileName;
    }

    @Override
    public final boolean reportProgress(long readSoFar) {
        if (!cancelled) {
            downloader.broadcastProgress(fileName, readSoFar, bytesSoFar);
        }
        return cancelled;
    }

    @Override
    public final void addBytes(long bytes) {
        bytesSoFar += bytes;
    }
}
