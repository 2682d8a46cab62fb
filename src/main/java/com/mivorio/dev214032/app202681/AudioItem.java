/*
 * Holds a track's key, title, description and track type, and works out from the type where the
 * track plays from and whether it can be downloaded. Equality has two levels: isSameAs matches key
 * and type only, while equals also needs the same title and description.
 */
package com.mivorio.dev214032.app202681;

/**
 * One track of a playlist. Its key is the asset path or URL it plays from, which is also the
 * audio cache's key; its track type says which: "asset", "file" (a remote file that can be
 * downloaded) or "stream".
 */
public final class AudioItem {
    private static final AudioItem EMPTY = new AudioItem("", "", "", "");

    /**
     * Where a track plays from.
     */
    public enum Location {
        ASSET, REMOTE, STREAM;

        public boolean isLocal() {
            // Only assets count as local; showTrackInfo reads tags only for them.
            return this == ASSET;
        }
    }

    private final String key;
    private final String title;
    private final String description;
    private final String trackType;

    public AudioItem(String key, String title, String description, String trackType) {
        this.key = key;
        this.title = title;
        this.description = description;
        this.trackType = trackType;
    }

    public static AudioItem empty() {
        return EMPTY;
    }

    public final String getKey() {
        return key;
    }

    public final String getTitle() {
        return title;
    }

    public final String getDescription() {
        return description;
    }

    public final String getTrackType() {
        return trackType;
    }

    public final Location getLocation() {
        // Any type other than "asset" or "stream", null included, is REMOTE. Calling equals on the
        // constant keeps a null type from throwing.
        if ("asset".equals(trackType)) {
            return Location.ASSET;
        }
        return "stream".equals(trackType) ? Location.STREAM : Location.REMOTE;
    }

    /**
     * A remote file that can be downloaded, not a live stream.
     */
    public final boolean isCacheable() {
        return getLocation() == Location.REMOTE;
    }

    /**
     * The same track, played from the same place.
     */
    public final boolean isSameAs(AudioItem other) {
        // Title and description are ignored, so an entry whose text changed is still the same
        // track.
        return other != null && Comparisons.objectsEqual(key, other.key) && Comparisons.objectsEqual(trackType, other.trackType);
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof AudioItem)) {
            return false;
        }
        AudioItem other = (AudioItem) object;
        // Equal items are always same-as items too, and hashCode uses all four fields, which
        // agrees with this.
        return isSameAs(other) && Comparisons.objectsEqual(title, other.title)
                && Comparisons.objectsEqual(description, other.description);
    }

    @Override
    public int hashCode() {
        return HashUtil.combineHash(17, new Object[] { key, title, description, trackType });
    }
}
