/*
 * Updates the seek bar and position text from the audio service and reposts itself every 1000 ms
 * while playback continues.
 */
package com.mivorio.dev214032.app202681;

final class ProgressUpdateRunnable implements Runnable {
    final Audio20295 owner;

    ProgressUpdateRunnable(Audio20295 owner) {
        this.owner = owner;
    }

    public final void run() {

        if (owner.audioService == null)
            return;

        if (owner.seekBar == null) {
            return;
        }

        int curPos = owner.audioService.getCurrentPosition();

        // A position of -1 is still passed to the seek bar, but the text shows "0:00".
        if (curPos != -1) {
            owner.seekBar.setProgress(curPos);

            Audio20295.setPositionText(owner, Audio20295.formatPosition(curPos));
        } else {
            owner.seekBar.setProgress(curPos);

            Audio20295.setPositionText(owner, "0:00");
        }


        // The repost loop ends as soon as isPlaying returns false.
        if (owner.audioService.isPlaying()) {
            owner.seekBar.postDelayed(owner.progressUpdater, 1000);
        }
    }
}
