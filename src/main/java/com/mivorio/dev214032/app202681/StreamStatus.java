/*
 * An immutable value built only inside this package from the seven fields of a status page. The
 * six counts are kept as plain ints and the song title as read.
 */
package com.mivorio.dev214032.app202681;

/**
 * A stream server's status: listeners, whether the stream is up, its bitrate and the song playing.
 */
public final class StreamStatus {
    /**
     * Shared by every empty() call: zero in every count and an empty song title. Callers always
     * get this same instance, so it can be told apart by identity.
     */
    private static final StreamStatus EMPTY = new StreamStatus(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int streamStatus;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    /**
     * Package-private, so code outside the package gets a status only from a reader or through
     * empty(). The arguments follow the order in which the page lists its fields.
     */
    StreamStatus(int currentListeners, int streamStatus, int peakListeners, int maxListeners, int uniqueListeners,
            int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.streamStatus = streamStatus;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    /**
     * The one status given when none can be had.
     */
    public static StreamStatus empty() {
        return EMPTY;
    }

    public final int getCurrentListeners() {
        return currentListeners;
    }

    public final int getStreamStatus() {
        return streamStatus;
    }

    public final int getPeakListeners() {
        return peakListeners;
    }

    public final int getMaxListeners() {
        return maxListeners;
    }

    public final int getUniqueListeners() {
        return uniqueListeners;
    }

    public final int getBitrate() {
        return bitrate;
    }

    public final String getSongTitle() {
        return songTitle;
    }
}
