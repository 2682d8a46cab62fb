/*
 * Robolectric tests for Audio20295_PlaylistManager, which expands playlists from string-array
 * resources, saves and loads them by file name, and cancels. Most tests call onHandleIntent
 * directly on one service instance and read the most recent broadcast. A single test instead uses
 * startService and awaits PLAYLIST_SAVED. Outcomes are checked through the broadcast action and
 * its STATUS extra.
 */
package com.mivorio.dev214032.app202681;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Prefixes for actions and broadcasts, and for extras; the tests append names such as
     * "action.LOAD" or "FILENAME".
     */
    static final String PLAYLIST_MANAGER = "com.mivorio.dev214032.app202681.Audio20295.PlaylistManager.";
    static final String PLAYLIST_EXTRA = "com.mivorio.dev214032.app202681.PlaylistManager.extra.";
    private final ServiceHost host = new ServiceHost();
    /**
     * Built once per test instance; onHandleIntent calls on it run synchronously on the test
     * thread.
     */
    private final Audio20295_PlaylistManager manager = Robolectric.buildService(Audio20295_PlaylistManager.class).create().get();

    /**
     * Starts from an empty playlist and names the four resource arrays that fill it. It asks for
     * the result to be saved under the given file name.
     */
    static Intent expand(String filename) {
        Intent intent = new Intent(PLAYLIST_MANAGER + "action.EXPAND");
        intent.putExtra(PLAYLIST_EXTRA + "PLAYLIST", new Playlist("audio", "Audio", "The player's tracks", "", 1000L, 2, new ArrayList<AudioItem>()));
        intent.putExtra(PLAYLIST_EXTRA + "FILES_RES_ID", R.array.Audio20295_files);
        intent.putExtra(PLAYLIST_EXTRA + "TITLES_RES_ID", R.array.Audio20295_titles);
        intent.putExtra(PLAYLIST_EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio20295_descriptions);
        intent.putExtra(PLAYLIST_EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio20295_track_types);
        intent.putExtra(PLAYLIST_EXTRA + "FILENAME", filename);
        intent.putExtra(PLAYLIST_EXTRA + "SAVE_AFTER_EXPANDING", true);
        return intent;
    }

    private Intent handle(Intent intent) {
        manager.onHandleIntent(intent);
        // Returns the last recorded broadcast, whatever its action, so it assumes the handled
        // intent broadcast something.
        return host.lastBroadcast(host.broadcasts().get(host.broadcasts().size() - 1));
    }

    private static Intent load(String filename, long maxAge) {
        return new Intent(PLAYLIST_MANAGER + "action.LOAD").putExtra(PLAYLIST_EXTRA + "FILENAME", filename).putExtra(PLAYLIST_EXTRA + "MAX_AGE_MILLISECS", maxAge);
    }

    @Test
    public void expandsTheShippedTracksAndSavesThem() throws Exception {
        host.app.startService(expand("playlist.dat").setClass(host.app, Audio20295_PlaylistManager.class));
        host.awaitBroadcast(PLAYLIST_MANAGER + "broadcast.PLAYLIST_SAVED");

        Playlist playlist = host.lastBroadcast(PLAYLIST_MANAGER + "broadcast.PLAYLIST_EXPANDED").getParcelableExtra(PLAYLIST_EXTRA + "PLAYLIST");
        assertEquals("audio", playlist.getId());
        // The resources yield three tracks: a local first one, a cacheable second one, and a
        // streamed third one that is not cacheable.
        assertEquals(3, playlist.size());
        assertEquals("Tone", playlist.get(0).getTitle());
        assertTrue(playlist.get(0).getLocation().isLocal());
        assertTrue(playlist.get(1).isCacheable());
        assertEquals(AudioItem.Location.STREAM, playlist.get(2).getLocation());
        assertFalse(playlist.get(2).isCacheable());
        assertTrue(host.app.getFileStreamPath("playlist.dat").exists());
    }

    @Test
    public void loadsWhatWasSaved() throws Exception {
        handle(expand("playlist.dat"));
        Playlist expanded = host.lastBroadcast(PLAYLIST_MANAGER + "broadcast.PLAYLIST_EXPANDED").getParcelableExtra(PLAYLIST_EXTRA + "PLAYLIST");
        Intent loaded = handle(load("playlist.dat", 60000));
        assertEquals(PLAYLIST_MANAGER + "broadcast.PLAYLIST_LOADED", loaded.getAction());
        Playlist playlist = loaded.getParcelableExtra(PLAYLIST_EXTRA + "PLAYLIST");
        // A saved-then-loaded playlist must match the expanded one by equals, hashCode and
        // isSameAs.
        assertEquals(expanded, playlist);
        assertEquals(expanded.hashCode(), playlist.hashCode());
        assertTrue(playlist.isSameAs(expanded));

        // Sleeping 5 ms makes the saved file older than the 1 ms limit, so the load reports STALE.
        Thread.sleep(5);
        assertEquals("STALE", handle(load("playlist.dat", 1)).getStringExtra(PLAYLIST_EXTRA + "STATUS"));
        Intent missing = handle(load("none.dat", 60000));
        assertEquals(PLAYLIST_MANAGER + "broadcast.PLAYLIST_NOT_LOADED", missing.getAction());
        assertEquals("NOT_FOUND", missing.getStringExtra(PLAYLIST_EXTRA + "STATUS"));
        // LOAD without a file name must end in an ERROR broadcast with ERROR_LOADING.
        Intent unnamed = handle(new Intent(PLAYLIST_MANAGER + "action.LOAD"));
        assertEquals(PLAYLIST_MANAGER + "broadcast.ERROR", unnamed.getAction());
        assertEquals("ERROR_LOADING", unnamed.getStringExtra(PLAYLIST_EXTRA + "STATUS"));
    }

    @Test
    public void savesThePlaylistItIsGiven() {
        Playlist playlist = new Playlist("p", "P", "", "", 5L, 0, java.util.Arrays.asList(new AudioItem("http://127.0.0.1/x.mp3", "X", "", "file")));
        Intent saved = handle(new Intent(PLAYLIST_MANAGER + "action.SAVE").putExtra(PLAYLIST_EXTRA + "PLAYLIST", playlist).putExtra(PLAYLIST_EXTRA + "FILENAME", "p.dat"));
        assertEquals(PLAYLIST_MANAGER + "broadcast.PLAYLIST_SAVED", saved.getAction());
        // A maximum age of 0 still returns the saved playlist, so 0 does not mark it stale.
        assertEquals(playlist, handle(load("p.dat", 0)).getParcelableExtra(PLAYLIST_EXTRA + "PLAYLIST"));

        // A SAVE missing either the playlist or the file name must report ERROR_SAVING.
        Intent noPlaylist = handle(new Intent(PLAYLIST_MANAGER + "action.SAVE").putExtra(PLAYLIST_EXTRA + "FILENAME", "p.dat"));
        assertEquals("ERROR_SAVING", noPlaylist.getStringExtra(PLAYLIST_EXTRA + "STATUS"));
        Intent noName = handle(new Intent(PLAYLIST_MANAGER + "action.SAVE").putExtra(PLAYLIST_EXTRA + "PLAYLIST", playlist));
        assertEquals("ERROR_SAVING", noName.getStringExtra(PLAYLIST_EXTRA + "STATUS"));
    }

    @Test
    public void cancelStopsExpandingAndLoading() {
        handle(expand("playlist.dat"));
        // CANCEL goes through onStartCommand, not the worker; the expand and the load handled
        // after it report their cancelled statuses.
        manager.onStartCommand(new Intent(PLAYLIST_MANAGER + "action.CANCEL"), 0, 1);
        assertEquals("CANCELLED_EXPANDING", handle(expand("playlist.dat")).getStringExtra(PLAYLIST_EXTRA + "STATUS"));
        assertEquals("CANCELLED_LOADING", handle(load("playlist.dat", 0)).getStringExtra(PLAYLIST_EXTRA + "STATUS"));
    }

    @Test
    public void statusHelpersAnswerFromTheSavedStatus() {
        handle(expand("playlist.dat"));
        assertFalse(Audio20295_PlaylistManager.isLoading(host.app));
        assertFalse(Audio20295_PlaylistManager.isSaving(host.app));
        // Writes EXPANDING straight into the preferences the helpers read. All three helpers then
        // answer true, while after a finished expand isLoading and isSaving were false.
        host.app.getSharedPreferences("com.mivorio.dev214032.app202681.Audio20295.PlaylistManager", 0).edit().putString("STATUS", "EXPANDING").commit();
        assertTrue(Audio20295_PlaylistManager.isExpanding(host.app));
        assertTrue(Audio20295_PlaylistManager.isLoading(host.app));
        assertTrue(Audio20295_PlaylistManager.isSaving(host.app));
    }
}
