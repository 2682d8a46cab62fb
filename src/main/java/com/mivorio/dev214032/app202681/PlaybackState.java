/*
 * Four named states; their declaration order fixes ordinal() from Stopped at 0 to Paused at 3.
 */
package com.mivorio.dev214032.app202681;

/**
 * Where AudioService's playback stands.
 */
public enum PlaybackState {
    Stopped, Preparing, Playing, Paused
}
