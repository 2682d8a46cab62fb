/*
 * Seeks the audio service when the user drags the seek bar and updates the position text to match.
 */
package com.mivorio.dev214032.app202681;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio20295 owner;

    SeekBarListener(Audio20295 owner) {
        this.owner = owner;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress changes made in code, such as the periodic updates, are ignored, so they cause
        // no seeks.
        if (fromUser) {
            if (owner.audioService != null) {
                if (owner.isSeekable()) {
                    owner.audioService.seekTo(progress);
                }
                // The text follows the drag even when the item is not seekable.
                Audio20295.setPositionText(owner, Audio20295.formatPosition(progress));
            }
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
