/*
 * Holds a track's six tags as final strings; the shared empty instance comes from a
 * MetadataInfoBuilder that had no tags set.
 */
package com.mivorio.dev214032.app202681;

/**
 * A track's tags. Tags that are missing are empty.
 */
public final class MetadataInfo {
    /**
     * Built once and shared; since its fields are final and strings can't change, sharing it is
     * harmless.
     */
    private static final MetadataInfo EMPTY = new MetadataInfoBuilder().build();

    final String title;
    final String artist;
    final String album;
    final String year;
    final String duration;
    final String genre;

    /**
     * Values are stored as given; the builder decides what a missing tag holds.
     */
    MetadataInfo(String title, String artist, String album, String year, String duration, String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    public static MetadataInfo empty() {
        return EMPTY;
    }

    public final String getTitle() {
        return title;
    }

    public final String getArtist() {
        return artist;
    }

    public final String getAlbum() {
        return album;
    }

    public final String getYear() {
        return year;
    }
}
