/*
 * Fourteen statuses grouped by loading, saving and expanding a playlist, each group with its own
 * outcomes.
 */
package com.mivorio.dev214032.app202681;

/**
 * The playlist manager's status, kept in its preferences and sent with its broadcasts.
 */
public enum PlaylistStatus {
    UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    SAVING, SAVED, ERROR_SAVING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING
}
