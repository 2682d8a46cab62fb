/*
 * Fills the owner's track-info fields from a stream status and shows dialog 2. A usable status
 * adds the song title under the item title and a multi-line status block. Otherwise only the item
 * title is shown and the status is blank. Artist, album and year are cleared in both cases.
 */
package com.mivorio.dev214032.app202681;

final class TrackInfoStatusListener implements TrackInfoListener {
    final Audio20295 owner;
    final AudioItem item;

    TrackInfoStatusListener(Audio20295 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    public final void onStatusReceived(StreamStatus status) {
        owner.removeDialog(3);
        Audio20295.clearTrackInfoTask(owner);

        if (status != null && status != StreamStatus.empty()) {
            String separator = System.getProperty("line.separator");

            if (status.getSongTitle().length() > 0) {
                // Example: item title "Radio" and song "Song" give "Radio", two line separators,
                // then "Song", leaving a blank line between them.
                owner.trackInfoTitle = item.getTitle() + separator + separator + status.getSongTitle();
            } else {
                owner.trackInfoTitle = item.getTitle();
            }

            String onlineStatus;
            // Any non-zero stream status counts as online.
            if (status.getStreamStatus() != 0) {
                onlineStatus = "Status: online";
            } else {
                onlineStatus = "Status: offline";
            }

            // Example: 5 current and 3 unique listeners give the line "Current Listeners: 5 (3
            // unique)"; each entry goes on its own line.
            owner.trackInfoStatus = (onlineStatus +
                    separator + "Current Listeners: " + status.getCurrentListeners() + " (" + status.getUniqueListeners() + " unique)" +
                    separator + "Peak Listeners: " + status.getPeakListeners() +
                    separator + "Max Listeners: " + status.getMaxListeners() +
                    separator + "Bitrate: " + status.getBitrate());
        } else {
            owner.trackInfoTitle = item.getTitle();
            owner.trackInfoStatus = "";
        }

        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoDescription = item.getDescription();

        Audio20295.resetTrackInfoScroll(owner);

        owner.showingTrackInfo = true;

        Audio20295.removeTrackInfoDialog(owner);
        owner.showDialog(2);

        Analytics.trackEvent("Audio", "Show Track Info", "7.html");
    }
}
