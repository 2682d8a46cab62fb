/*
 * Keeps the last capacity chars appended; start indexes the oldest and size counts those held, so
 * position i lies at (start + i) mod capacity.
 */
package com.mivorio.dev214032.app202681;

/**
 * A fixed number of chars in the order they were appended; once full, each append drops the
 * oldest.
 */
public final class CharRingBuffer {
    private final char[] chars;
    private int start;
    /**
     * Count of chars held, from 0 to capacity; EntityState reads it directly.
     */
    int size;

    public CharRingBuffer(int capacity) {
        chars = new char[capacity];
    }

    public final void append(char c) {
        // Writes just past the newest char; when the buffer is full that slot holds the oldest, so
        // start moves on. With capacity 3 holding abc, appending d overwrites a and toString gives
        // bcd.
        chars[(start + size) % chars.length] = c;
        if (size < chars.length) {
            size++;
        } else {
            start = (start + 1) % chars.length;
        }
    }

    /**
     * The oldest char; call only while size is above 0.
     */
    public final char peek() {
        return chars[start];
    }

    /**
     * Removes and returns the oldest char; call only while size is above 0.
     */
    public final char poll() {
        char c = chars[start];
        start = (start + 1) % chars.length;
        size--;
        return c;
    }

    public final void clear() {
        // Only size is reset; the old chars stay in the array until they are overwritten.
        size = 0;
    }

    public final boolean endsWith(String suffix) {
        return toString().endsWith(suffix);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(size);
        for (int i = 0; i < size; i++) {
            text.append(chars[(start + i) % chars.length]);
        }
        return text.toString();
    }
}
