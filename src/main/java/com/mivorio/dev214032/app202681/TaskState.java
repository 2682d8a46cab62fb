/*
 * Five states; PlaylistExpander and PlaylistFile move from PENDING through RUNNING to DONE or
 * CANCELLED.
 */
package com.mivorio.dev214032.app202681;

/**
 * Where a playlist read, write or expansion stands.
 */
public enum TaskState {
    PENDING, RUNNING, DONE, ERROR, CANCELLED
}
