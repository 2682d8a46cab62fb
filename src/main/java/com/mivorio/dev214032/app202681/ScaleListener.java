package com.mivorio.dev214032.app202681;

/**
 * The listener for receiving notifications when scale gestures occur.
 */
public interface ScaleListener {

    /**
     * Responds to scaling events for a gesture in progress.
     *
     * @param detector the detector reporting the event
     * @return true if the event was handled, false otherwise.
     */
    public boolean onScale(ScaleDetector detector);
}
