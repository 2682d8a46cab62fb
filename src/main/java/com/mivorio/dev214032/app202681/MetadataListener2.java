package com.mivorio.dev214032.app202681;

/**
 * Receives a track's tags on the UI thread.
 */
public interface MetadataListener2 {

    public void onMetadataReceived(MetadataInfo metadata);
}
