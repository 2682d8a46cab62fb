/*
 * Holds one track's title, artist, album, genre and tags. They start as empty strings and an empty
 * list, so readers get empty values rather than null.
 */
package com.mivorio.dev214032.app202681;

import java.util.ArrayList;
import java.util.List;

final class TrackInfo {
    final TrackInfoReader owner;

    String title;
    String artist;
    String album;
    String genre;
    List tags;

    TrackInfo(TrackInfoReader owner) {
        this.owner = owner;

        title = "";
        artist = "";
        album = "";
        genre = "";
        tags = new ArrayList();
    }
}
