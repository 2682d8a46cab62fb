/*
 * A single callback that takes one finished StreamStatus, which may be the empty one.
 */
package com.mivorio.dev214032.app202681;

/**
 * Receives a stream's status on the UI thread.
 */
public interface TrackInfoListener {

    public void onStatusReceived(StreamStatus status);
}
