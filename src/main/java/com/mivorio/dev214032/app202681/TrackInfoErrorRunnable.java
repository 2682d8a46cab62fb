/*
 * Shows the track-info dialog with only the item's own title and description. It removes dialog 3,
 * clears the task, blanks artist, album, year and status, resets the scroll and shows dialog 2. It
 * also logs the analytics event for the error path.
 */
package com.mivorio.dev214032.app202681;

final class TrackInfoErrorRunnable implements Runnable {

    final Audio20295 owner;
    final AudioItem item;

    TrackInfoErrorRunnable(Audio20295 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Audio20295.clearTrackInfoTask(owner);

        // The old track-info dialog is removed before the fields change and before dialog 2 is
        // shown again.
        Audio20295.removeTrackInfoDialog(owner);

        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoStatus = "";
        owner.trackInfoDescription = item.getDescription();

        Audio20295.resetTrackInfoScroll(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);

        Analytics.trackEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
