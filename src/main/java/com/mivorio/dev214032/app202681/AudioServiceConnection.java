/*
 * Connects an activity to the audio service. On connection it stores the service on the owner,
 * marks it bound and lets the owner react. It then reconciles the owner's playlist with the
 * service's: an empty service playlist receives the owner's, and a matching one replaces the
 * owner's. Disconnection only clears the bound flag.
 */
package com.mivorio.dev214032.app202681;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
    final Audio20295 owner;

    AudioServiceConnection(Audio20295 owner) {
        this.owner = owner;
    }

    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioService; anything else
        // throws ClassCastException here.
        this.owner.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.owner.audioServiceBound = true;
        this.owner.onAudioServiceConnected();

        // A paused service starts the blinking indicator straight away.
        if (owner.audioService.getState() == PlaybackState.Paused) {
            Audio20295.startBlinking(owner);
        }

        if (owner.playlist != null && owner.audioService != null) {
            Playlist servicePlaylist = owner.audioService.getPlaylist();
            // If the service already holds a playlist with different items, neither branch runs
            // and the service keeps its own.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.preparePlaylist();
                owner.audioService.setPlayMode(Audio20295.getPlayMode());
            } else if (owner.playlist.hasSameItems(servicePlaylist)) {
                // Adopting the service's instance leaves the activity, the service and the adapter
                // all referring to one playlist object.
                owner.playlist = servicePlaylist;
                owner.audioService.preparePlaylist();
                owner.audioService.setPlayMode(Audio20295.getPlayMode());

                // hand the service's playlist to the list adapter
                PlaylistAdapter adapter = (PlaylistAdapter) owner.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(servicePlaylist);
            }
        }

        // Runs on every connection, whichever branch was taken above.
        Audio20295.showServiceState(owner);
    }

    public final void onServiceDisconnected(ComponentName className) {
        owner.audioServiceBound = false;
    }
}
