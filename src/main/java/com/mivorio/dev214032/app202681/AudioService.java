/*
 * Plays one track of a playlist at a time through a MediaPlayer that play makes anew and stop
 * releases. play starts asynchronous preparation; onPrepared starts the sound, and onCompletion
 * either plays the next track or stops. Each new state is stored and announced by a broadcast that
 * carries no data, so a receiver reads the state back through the getters. Once play has returned,
 * player is non-null just while the state is Preparing, Playing or Paused, and the getters rely on
 * that.
 */
package com.mivorio.dev214032.app202681;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays a playlist's tracks with MediaPlayer: a track inside the app from its asset, a downloaded
 * track from its cached file, a stream from its URL. It is started as well as bound, so it keeps
 * playing while the player's screen is rebuilt. Each change of state goes out as a STATE broadcast.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    /**
     * Action of the state broadcast; the default category is added so that an intent filter
     * listing that category matches it.
     */
    public static final String BROADCAST_STATE = "com.mivorio.dev214032.app202681.AudioService.broadcast.STATE";
    /** Play modes: stop after the track, or go on with the next one. */
    public static final int PLAY_ONE = 0;
    public static final int PLAY_ALL = 1;

    /**
     * Null while stopped; each play makes a new one and stop releases it.
     */
    private MediaPlayer player;
    private PlaybackState state = PlaybackState.Stopped;
    private Playlist playlist;
    /**
     * Index of the last track passed to play, or -1; stop leaves it unchanged.
     */
    private int currentIndex = -1;
    /**
     * PLAY_ONE or PLAY_ALL; only onCompletion reads it.
     */
    private int playMode = PLAY_ONE;

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }

    public final PlaybackState getState() {
        return state;
    }

    public final boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public final boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public final boolean isStreaming() {
        return getCurrentItem().getLocation() == AudioItem.Location.STREAM;
    }

    /**
     * The track playing, paused or being prepared; a stopped service has none, while
     * getCurrentIndex still names the track that Play starts again.
     */
    public final AudioItem getCurrentItem() {
        return state != PlaybackState.Stopped && playlist != null && currentIndex >= 0 && currentIndex < playlist.size() ? playlist.get(currentIndex) : AudioItem.empty();
    }

    public final int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * The position in milliseconds, -1 when nothing plays.
     */
    public final int getCurrentPosition() {
        // player is read only in the two states where it is set, so while preparing the answer is
        // -1 as well.
        return isPlaying() || isPaused() ? player.getCurrentPosition() : -1;
    }

    public final int getDuration() {
        // Gives 0 rather than -1 while preparing or stopped.
        return isPlaying() || isPaused() ? player.getDuration() : 0;
    }

    public final void seekTo(int position) {
        if ((isPlaying() || isPaused()) && !isStreaming()) {
            player.seekTo(position);
        }
    }

    public final Playlist getPlaylist() {
        return playlist;
    }

    public final void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Keeps the current track when the playlist still holds it, else stops.
     */
    public final void preparePlaylist() {
        // Read before currentIndex is reset, since getCurrentItem finds the track through that
        // index.
        AudioItem current = getCurrentItem();
        currentIndex = -1;
        for (int i = 0; playlist != null && i < playlist.size(); i++) {
            if (playlist.get(i).isSameAs(current)) {
                currentIndex = i;
            }
        }
        // With no match the index stays -1 and playback ends.
        if (currentIndex == -1) {
            stop();
        }
    }

    public final void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    /**
     * Plays track index: from filePath when one is given, else from its asset or URL.
     */
    public final void play(int index, String filePath) {
        // Releases any earlier player first, and broadcasts Stopped if one was active, so two
        // players never exist at once.
        stop();
        currentIndex = index;
        AudioItem item = playlist.get(index);
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (filePath != null) {
                player.setDataSource(filePath);
            } else if (item.getLocation().isLocal()) {
                // The asset's descriptor may cover the whole package file, so its offset and
                // length bound the track; it is closed once the player has been given it.
                AssetFileDescriptor asset = getAssets().openFd(item.getKey());
                player.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
                asset.close();
            } else {
                player.setDataSource(item.getKey());
            }
            // Preparation ends in onPrepared or onError; until then the state is Preparing.
            player.prepareAsync();
            setState(PlaybackState.Preparing);
        } catch (IOException e) {
            stop();
        }
    }

    public final void pause() {
        if (isPlaying()) {
            player.pause();
            setState(PlaybackState.Paused);
        }
    }

    public final void resume() {
        if (isPaused()) {
            player.start();
            setState(PlaybackState.Playing);
        }
    }

    public final void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (state != PlaybackState.Stopped) {
            setState(PlaybackState.Stopped);
        }
    }

    private void setState(PlaybackState state) {
        this.state = state;
        Intent intent = new Intent(BROADCAST_STATE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
        setState(PlaybackState.Playing);
    }

    /**
     * In PLAY_ALL the next track follows, unless it is a remote file: only the player's screen
     * knows its cached file.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // With 3 tracks, completing index 2 gives next 3, which is not below the size, so playback
        // stops.
        int next = currentIndex + 1;
        if (playMode == PLAY_ALL && playlist != null && next < playlist.size() && !playlist.get(next).isCacheable()) {
            play(next, null);
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        stop();
        // Returning true marks the error as handled, so MediaPlayer does not call onCompletion
        // after it.
        return true;
    }
}
