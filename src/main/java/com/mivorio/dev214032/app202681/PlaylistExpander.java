/*
 * Gathers playlist fields and tracks, and build wraps them in a Playlist. The state moves from
 * PENDING to RUNNING on the first addTracks, then to DONE on build, while cancel, from any thread,
 * sets CANCELLED. The field is volatile, so the adding loop's next check sees a cancel made on
 * another thread.
 */
package com.mivorio.dev214032.app202681;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a full playlist from a partial one and the track arrays. It may be cancelled from
 * another thread while it adds tracks.
 */
public final class PlaylistExpander {
    private volatile TaskState state = TaskState.PENDING;
    private final String id;
    private final String title;
    private String description = "";
    private String imageUrl = "";
    private long created;
    private int flags;
    private final List<AudioItem> items = new ArrayList<AudioItem>();

    public PlaylistExpander(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public final PlaylistExpander setDescription(String description) {
        this.description = description;
        return this;
    }

    public final PlaylistExpander setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public final PlaylistExpander setCreated(long created) {
        this.created = created;
        return this;
    }

    public final PlaylistExpander setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    /**
     * One track for each entry of the four arrays.
     */
    public final PlaylistExpander addTracks(String[] files, String[] names, String[] descriptions, String[] trackTypes) {
        if (state == TaskState.PENDING) {
            state = TaskState.RUNNING;
        }
        // Cancel is checked before each track, so it takes effect after at most the track being
        // added. names, descriptions and trackTypes must be at least as long as files, or an
        // ArrayIndexOutOfBoundsException is thrown.
        for (int i = 0; i < files.length && !isCancelled(); i++) {
            items.add(new AudioItem(files[i], names[i], descriptions[i], trackTypes[i]));
        }
        return this;
    }

    public final Playlist build() {
        // A cancelled expander keeps CANCELLED but still builds a Playlist of the tracks added
        // before the cancel; isCancelled tells the two cases apart.
        if (!isCancelled()) {
            state = TaskState.DONE;
        }
        return new Playlist(id, title, description, imageUrl, created, flags, items);
    }

    public final void cancel() {
        state = TaskState.CANCELLED;
    }

    public final boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public final boolean isPending() {
        return state == TaskState.PENDING;
    }

    public final boolean isRunning() {
        return state == TaskState.RUNNING;
    }
}
