/*
 * A single callback, so an implementation handles one finished set of tags at a time.
 */
package com.mivorio.dev214032.app202681;

/**
 * Receives a track's tags on the UI thread.
 */
public interface MetadataInfoListener {

    public void onMetadataReceived(MetadataInfo metadata);
}
