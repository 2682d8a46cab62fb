/*
 * An immutable playlist value: its metadata plus its own copy of the track list, read through
 * index and size accessors. There are two notions of sameness. isSameAs compares the id and each
 * track through AudioItem.isSameAs, while equals compares every field and compares the lists with
 * equals. Parceling reuses PlaylistFile: writeToParcel writes the file format into one byte array,
 * and CREATOR reads it back into a PlaylistFile and builds a new Playlist from it.
 */
package com.mivorio.dev214032.app202681;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist: its id, title, description, image, creation time, flags and tracks. It travels in
 * intents in the same form PlaylistFile stores it in.
 */
public final class Playlist implements Parcelable {
    private final String id;
    private final String title;
    private final String description;
    private final String imageUrl;
    private final long created;
    private final int flags;
    private final List<AudioItem> items;

    /**
     * The list is copied, so later changes to the caller's list do not reach this playlist. This
     * includes a PlaylistExpander that keeps adding tracks after build.
     */
    public Playlist(String id, String title, String description, String imageUrl, long created, int flags, List<AudioItem> items) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.created = created;
        this.flags = flags;
        this.items = new ArrayList<AudioItem>(items);
    }

    /**
     * The playlist of a file that was read.
     */
    public Playlist(PlaylistFile file, Context context) {
        // The file's fields are taken as they stand, so a read that stopped early on cancel gives
        // a playlist of only the tracks read so far.
        this(file.id, file.title, file.description, file.imageUrl, file.created, file.flags, file.items);
    }

    public final String getId() {
        return id;
    }

    public final String getTitle() {
        return title;
    }

    public final String getDescription() {
        return description;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    public final long getCreated() {
        return created;
    }

    public final int getFlags() {
        return flags;
    }

    public final int size() {
        return items.size();
    }

    public final AudioItem get(int i) {
        // Throws IndexOutOfBoundsException for an index outside 0 to size() - 1, as List.get does.
        return items.get(i);
    }

    final List<AudioItem> getItems() {
        // Returns the internal list itself, not a copy; PlaylistFile(Playlist) copies from it with
        // addAll.
        return items;
    }

    /**
     * The same tracks in the same order.
     */
    public final boolean hasSameItems(Playlist other) {
        // A null playlist or a list of another length fails at once. Otherwise tracks are compared
        // pair by pair at each position, so the same tracks in a different order do not count as
        // the same.
        if (other == null || other.size() != size()) {
            return false;
        }
        for (int i = 0; i < size(); i++) {
            if (!get(i).isSameAs(other.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The same playlist: same id and the same tracks.
     */
    public final boolean isSameAs(Playlist other) {
        // Unlike equals, this ignores the title, description, image, creation time and flags.
        return other != null && Comparisons.objectsEqual(id, other.id) && hasSameItems(other);
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Playlist)) {
            return false;
        }
        Playlist other = (Playlist) object;
        // A Playlist has no write time, so two parcelled copies of one playlist compare equal even
        // though each write stamped a different time.
        return Comparisons.objectsEqual(id, other.id) && Comparisons.objectsEqual(title, other.title)
                && Comparisons.objectsEqual(description, other.description) && Comparisons.objectsEqual(imageUrl, other.imageUrl)
                && Comparisons.longsEqual(created, other.created) && flags == other.flags && items.equals(other.items);
    }

    @Override
    public int hashCode() {
        return HashUtil.combineHash(17, new Object[] { id, title, description, imageUrl, created, flags, items.toArray() });
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The bytes carry a fresh write time, the header fields and each track's four strings, all
        // in one array that CREATOR reads back whole.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            new PlaylistFile(this).write(new DataOutputStream(bytes));
        } catch (IOException e) {
            // writeToParcel cannot declare IOException. A failure in the format code, such as a
            // UTFDataFormatException for a string over 65535 encoded bytes, is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        dest.writeByteArray(bytes.toByteArray());
    }

    public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel source) {
            PlaylistFile file = new PlaylistFile();
            try {
                // The read runs on a fresh PlaylistFile that nothing cancels, so every track is
                // read; bytes that are cut short end in an EOFException.
                file.read(new DataInputStream(new ByteArrayInputStream(source.createByteArray())));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return new Playlist(file, null);
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };
}
