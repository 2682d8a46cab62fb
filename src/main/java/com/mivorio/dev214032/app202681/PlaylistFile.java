/*
 * A mutable holder for one playlist's fields and tracks, filled from a Playlist or by read, and
 * turned into bytes by write. The layout starts with a long write time, then the id, title,
 * description and image as UTF strings. A long creation time, int flags and an int track count
 * follow, and then each track's key, title, description and track type as UTF strings. read marks
 * the state RUNNING, checks for CANCELLED between tracks, and marks DONE at the end.
 */
package com.mivorio.dev214032.app202681;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist as stored in the app's private files, with the time it was written. A read stops
 * once its state is set to CANCELLED.
 */
public final class PlaylistFile {
    volatile TaskState state = TaskState.PENDING;
    /**
     * write sets this to the wall-clock time in milliseconds, and read sets it to the time stored
     * in the bytes.
     */
    long timestamp;

    String id = "";
    String title = "";
    String description = "";
    String imageUrl = "";
    long created;
    int flags;
    final List<AudioItem> items = new ArrayList<AudioItem>();

    public PlaylistFile() {
    }

    public PlaylistFile(Playlist playlist) {
        id = playlist.getId();
        title = playlist.getTitle();
        description = playlist.getDescription();
        imageUrl = playlist.getImageUrl();
        created = playlist.getCreated();
        flags = playlist.getFlags();
        items.addAll(playlist.getItems());
    }

    public final boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    /**
     * Throws FileNotFoundException when the file does not exist.
     */
    public final void read(Context context, String filename) throws IOException {
        // The finally closes the file in every case: when read finishes, when it throws an
        // IOException such as EOFException on a short file, or when it returns early on cancel.
        DataInputStream in = new DataInputStream(new BufferedInputStream(context.openFileInput(filename)));
        try {
            read(in);
        } finally {
            in.close();
        }
    }

    final void read(DataInputStream in) throws IOException {
        state = TaskState.RUNNING;
        timestamp = in.readLong();
        id = in.readUTF();
        title = in.readUTF();
        description = in.readUTF();
        imageUrl = in.readUTF();
        created = in.readLong();
        flags = in.readInt();
        // A count of zero or less reads no tracks. Cancellation is checked only between tracks, so
        // a cancel does not cut the header short. A cancelled read returns with the state still
        // CANCELLED and items partly filled.
        for (int count = in.readInt(); count > 0; count--) {
            if (isCancelled()) {
                return;
            }
            // Java evaluates arguments left to right, so the four strings are read in the order
            // write puts them: key, title, description, track type.
            items.add(new AudioItem(in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF()));
        }
        state = TaskState.DONE;
    }

    public final void write(DataOutputStream out) throws IOException {
        // Each write stamps a new time, so writing the same object twice gives bytes that differ
        // in their first eight.
        timestamp = System.currentTimeMillis();
        out.writeLong(timestamp);
        out.writeUTF(id);
        out.writeUTF(title);
        out.writeUTF(description);
        out.writeUTF(imageUrl);
        out.writeLong(created);
        out.writeInt(flags);
        out.writeInt(items.size());
        for (AudioItem item : items) {
            out.writeUTF(item.getKey());
            out.writeUTF(item.getTitle());
            out.writeUTF(item.getDescription());
            out.writeUTF(item.getTrackType());
        }
    }
}
