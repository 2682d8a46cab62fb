/*
 * Only records the last lifecycle call as state.
 */
package com.mivorio.dev214032.app202681;

/**
 * Stand-in for the ad network, which is not rebuilt: it keeps the state the pages put it in and
 * shows no ads.
 */
public final class AdManager {
    static String state = "stopped";

    public static void initialize() {
    }

    public static void start() {
        state = "started";
    }

    public static void pause() {
        state = "paused";
    }

    public static void stop() {
        state = "stopped";
    }
}
