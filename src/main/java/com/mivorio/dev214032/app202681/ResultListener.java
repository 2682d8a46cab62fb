package com.mivorio.dev214032.app202681;

/**
 * Marks a task that delivers its result to a listener.
 */
public interface ResultListener {
}
