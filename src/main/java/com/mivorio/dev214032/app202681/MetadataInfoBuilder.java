/*
 * Collects six text tags through chained setters that each return the builder, and build copies
 * the values current at that moment into a new MetadataInfo. A tag that is never set keeps its
 * empty default, so a built MetadataInfo never holds a null tag.
 */
package com.mivorio.dev214032.app202681;

/**
 * Builds a MetadataInfo; a null tag is kept as empty.
 */
public final class MetadataInfoBuilder {
    private String title = "";
    private String artist = "";
    private String album = "";
    private String year = "";
    private String duration = "";
    private String genre = "";

    /**
     * All six setters share this one null check; a non-null value, even a blank one, passes
     * through unchanged.
     */
    private static String text(String value) {
        return value != null ? value : "";
    }

    public final MetadataInfoBuilder setTitle(String title) {
        this.title = text(title);
        return this;
    }

    public final MetadataInfoBuilder setArtist(String artist) {
        this.artist = text(artist);
        return this;
    }

    public final MetadataInfoBuilder setAlbum(String album) {
        this.album = text(album);
        return this;
    }

    public final MetadataInfoBuilder setYear(String year) {
        this.year = text(year);
        return this;
    }

    public final MetadataInfoBuilder setDuration(String duration) {
        this.duration = text(duration);
        return this;
    }

    public final MetadataInfoBuilder setGenre(String genre) {
        this.genre = text(genre);
        return this;
    }

    /**
     * May be called again after more setters; each call gives a separate MetadataInfo.
     */
    public final MetadataInfo build() {
        return new MetadataInfo(title, artist, album, year, duration, genre);
    }
}
