package com.mivorio.dev214032.app202681;

/**
 * A convenience class to extend when you only want to handle some
 * scale events. It accepts every event.
 */
public class SimpleScaleListener implements ScaleListener {

    /**
     * Returning true reports every scale event as handled.
     */
    @Override
    public boolean onScale(ScaleDetector detector) {
        return true;
    }
}
