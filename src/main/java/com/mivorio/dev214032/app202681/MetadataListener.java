/*
 * Callback that receives a stream's title, then its station name.
 */
package com.mivorio.dev214032.app202681;

public interface MetadataListener
{
    void onMetadata(String title, String name);
}
