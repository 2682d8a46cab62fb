/*
 * Shows metadata for one item. It dismisses dialog 3 and clears the owner's track-info task. It
 * copies the item's title and description and the metadata's artist, album and year into the
 * owner's trackInfo fields. It then shows dialog 2 and logs an analytics event.
 */
package com.mivorio.dev214032.app202681;

final class MetadataCallback implements MetadataInfoListener {
    final Audio20295 owner;
    final AudioItem item;

    MetadataCallback(Audio20295 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    public final void onMetadataReceived(MetadataInfo metadata) {
        owner.removeDialog(3);
        Audio20295.clearTrackInfoTask(owner);

        owner.trackInfoTitle = item.getTitle();

        // Null metadata blanks artist, album and year, so no values from an earlier item remain.
        if (metadata != null) {
            owner.trackInfoArtist = metadata.getArtist();
            owner.trackInfoAlbum = metadata.getAlbum();
            owner.trackInfoYear = metadata.getYear();
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }

        owner.trackInfoStatus = "";
        owner.trackInfoDescription = item.getDescription();

        Audio20295.resetTrackInfoScroll(owner);

        owner.showingTrackInfo = true;
        Audio20295.removeTrackInfoDialog(owner);
        owner.showDialog(2);

        Analytics.trackEvent("Audio", "Show Track Info", "MediaMetadata");
    }
}
