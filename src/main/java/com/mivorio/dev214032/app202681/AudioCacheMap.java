/*
 * Keeps one entry per track URI, with its state, file path, stored flag and slot, and tells a
 * listener when a state really changes. The same byte format serves the private file, through
 * write and read as used by the saver and loader services, and the parcel, which carries those
 * bytes. The listener and the directory are never stored; each map works out the folder from this
 * device's external storage.
 */
package com.mivorio.dev214032.app202681;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache's items keyed by the track's URI, with their files in a folder on external
 * storage. A setter makes the item it names; getters of a missing item give empty values.
 */
public final class AudioCacheMap implements CacheStore, Parcelable {
    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * Insertion order is kept, so write lists items in the order they were first set, and read
     * rebuilds that order.
     */
    private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
    /**
     * Set at construction, so a map read back from a file or parcel uses this device's folder, not
     * a stored one.
     */
    private final String directory;
    /**
     * Neither written nor parceled; a map read back has no listener until setListener is called.
     */
    private CacheListener listener;

    public AudioCacheMap() {
        directory = new File(Environment.getExternalStorageDirectory(), "com.mivorio.dev214032.app202681/audio").getPath();
    }

    /**
     * Makes and stores an empty item on first use. Only the setters and read call it, so getters
     * never add items.
     */
    private CacheItem item(String fileName) {
        CacheItem item = items.get(fileName);
        if (item == null) {
            item = new CacheItem();
            items.put(fileName, item);
        }
        return item;
    }

    @Override
    public final CacheItem getItem(String fileName) {
        CacheItem item = items.get(fileName);
        // A missing item is read through the shared empty item, never null.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public final String getDirectory() {
        return directory;
    }

    @Override
    public final void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public final void setItemSlot(String fileName, int slot) {
        item(fileName).slot = slot;
    }

    @Override
    public final void setItemSlotStatus(String fileName, int slot, CacheState status) {
        // The slot is set before the status, so a listener told of the change already sees the new
        // slot.
        setItemSlot(fileName, slot);
        setStatus(fileName, status);
    }

    @Override
    public final void setStatus(String fileName, CacheState status) {
        CacheItem item = item(fileName);
        // The listener hears only real changes; setting the same state twice notifies once.
        if (item.state != status) {
            item.state = status;
            if (listener != null) {
                listener.onStatusChanged(fileName, status);
            }
        }
    }

    @Override
    public final void setFilePath(String fileName, String path) {
        item(fileName).filePath = path;
    }

    @Override
    public final void setItemFlag(String fileName, boolean flag) {
        item(fileName).stored = flag;
    }

    @Override
    public final boolean hasItem(String fileName) {
        return items.containsKey(fileName);
    }

    @Override
    public final boolean isInCache(String fileName) {
        return getItem(fileName).stored;
    }

    @Override
    public final CacheState getStatus(String fileName) {
        return getItem(fileName).state;
    }

    @Override
    public final String getFilePath(String fileName) {
        return getItem(fileName).filePath;
    }

    @Override
    public final String getAlias(String fileName) {
        return new File(getFilePath(fileName)).getName();
    }

    /**
     * The URI's hash keeps two tracks with the same file name apart.
     */
    @Override
    public final String getTargetPath(String fileName) {
        // The name is the key's hash in hex, an underscore, then the file name that URLUtil
        // guesses from the URI.
        String name = Integer.toHexString(fileName.hashCode()) + "_" + URLUtil.guessFileName(fileName, null, null);
        return new File(directory, name).getPath();
    }

    /**
     * Format: the item count, then for each item its key, state name, file path, stored flag and
     * slot. read must take them in this same order.
     */
    final void write(DataOutputStream out) throws IOException {
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeUTF(entry.getKey());
            out.writeUTF(item.state.name());
            out.writeUTF(item.filePath);
            out.writeBoolean(item.stored);
            out.writeInt(item.slot);
        }
    }

    /**
     * Entries are merged: an existing key is overwritten, and other items stay.
     */
    final void read(DataInputStream in) throws IOException {
        for (int count = in.readInt(); count > 0; count--) {
            CacheItem item = item(in.readUTF());
            // The state is stored by enum name; a name not in CacheState throws
            // IllegalArgumentException, not IOException.
            item.state = CacheState.valueOf(in.readUTF());
            item.filePath = in.readUTF();
            item.stored = in.readBoolean();
            item.slot = in.readInt();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            write(new DataOutputStream(bytes));
        } catch (IOException e) {
            // writeToParcel can't throw checked exceptions, so an IOException, such as a string
            // over writeUTF's 65535-byte limit, becomes an unchecked one.
            throw new IllegalStateException(e);
        }
        dest.writeByteArray(bytes.toByteArray());
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel source) {
            // Only the items travel; the directory is worked out again on this side.
            AudioCacheMap map = new AudioCacheMap();
            try {
                map.read(new DataInputStream(new ByteArrayInputStream(source.createByteArray())));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
