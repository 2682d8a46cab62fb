/*
 * Robolectric tests of the Audio20295 player screen against a local server and the two bound
 * services. openThePlayer runs before each test. It mounts external storage, binds AudioService
 * and AudioCacheService, gives every media source a fixed duration, builds the activity and waits
 * for its three-track list. Helpers read a view's text, click a row, read a row's cache state and
 * read the open track info dialog. The tests cover playing an asset, a downloaded file and a
 * stream, track info dialogs, and a cached entry whose file is missing.
 */
package com.mivorio.dev214032.app202681;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Audio20295Test {
    static final String FILE = "http://127.0.0.1:20295/audio/track2.mp3";
    static final String STREAM = "http://127.0.0.1:20295/stream";
    private final ServiceHost host = new ServiceHost();
    private RawServer server;
    private AudioService audio;
    private AudioCacheService cache;
    private ActivityController<Audio20295> controller;
    private Audio20295 player;
    private DataSource asset;

    @Before
    public void openThePlayer() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = RawServer.player();
        audio = host.bindable(AudioService.class);
        cache = host.bindable(AudioCacheService.class);
        // Each opening of the asset is a new descriptor: key them by their offset alone.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // With the offset-only transform, this DataSource has the same key as any other opening of
        // the asset, so metadata added under it is found for that asset.
        AssetFileDescriptor afd = host.app.getAssets().openFd("Audio20295/tone.wav");
        asset = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        // MediaInfo takes the duration in milliseconds, 185000 being 3:05, and a preparation delay
        // of 0, so prepare finishes without waiting.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(185000, 0));
        controller = Robolectric.buildActivity(Audio20295.class).setup();
        player = controller.get();
        // Tests begin only after the list shows all three tracks.
        host.waitFor(() -> player.getListAdapter().getCount() == 3);
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private void tap(int position) {
        ListView list = player.getListView();
        // A new row from getView with no convertView is passed as the clicked view, and the
        // position serves as both position and id, matching the adapter's ids.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private String state(int position) {
        ListView list = player.getListView();
        // A fresh row is built on every call, so the text shows the cache state as it is now, not
        // as an earlier row was drawn.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.state)).getText().toString();
    }

    private String trackInfo() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives an empty string when no dialog is showing or it has no track info text, so waits
        // can poll before a dialog appears.
        TextView text = dialog != null && dialog.isShowing() ? (TextView) dialog.findViewById(R.id.track_info_text) : null;
        return text != null ? text.getText().toString() : "";
    }

    @Test
    public void playlistComesUpFromTheShippedArrays() throws Exception {
        assertEquals("Tone", ((AudioItem) player.getListAdapter().getItem(0)).getTitle());
        ListView list = player.getListView();
        assertEquals("Live radio", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.title)).getText());
        assertEquals(3, audio.getPlaylist().size());
        // Polled rather than checked once, since the file can appear after the list does.
        host.waitFor(() -> host.app.getFileStreamPath(Audio20295.PLAYLIST_FILE).exists());
    }

    @Test
    public void assetTrackPlaysPausesAndSeeks() throws Exception {
        tap(0);
        host.waitFor(() -> audio.isPlaying());
        assertEquals("Pause", text(R.id.play_pause));
        assertTrue(player.isSeekable());
        // This runs 62.5 s of main-looper time. The pattern accepts 1:01 or 1:02 because the shown
        // second depends on when the position display last updated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(62500));
        assertTrue(text(R.id.position).matches("1:0[12]"));

        player.findViewById(R.id.play_pause).performClick();
        host.waitFor(() -> audio.isPaused());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(player.blinkHidden);

        SeekBar seekBar = (SeekBar) player.findViewById(R.id.seek_bar);
        // Calls the seek bar's listener directly with fromUser true, as a drag would, seeking to
        // 2000 ms, which reads 0:02.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2000, audio.getCurrentPosition());
        assertEquals("0:02", text(R.id.position));
        player.findViewById(R.id.stop).performClick();
        assertEquals(-1, audio.getCurrentPosition());
    }

    @Test
    public void remoteTrackDownloadsThenPlaysFromItsFile() throws Exception {
        tap(1);
        host.waitFor(() -> audio.isPlaying());
        assertEquals(FILE, audio.getCurrentItem().getKey());
        // The key is the remote address, but the cached file on disk already holds 4096 bytes.
        assertEquals(4096, new File(cache.getFilePath(FILE)).length());
        host.waitFor(() -> cache.getStatus(FILE) == CacheState.PLAYING);
        host.settle(300);
        // The extra 300 ms lets any repeated broadcast arrive; exactly one DOWNLOADED broadcast is
        // allowed.
        assertEquals(1, java.util.Collections.frequency(host.broadcasts(), FileDownloader.BROADCAST_DOWNLOADED));
    }

    @Test
    public void stoppedTrackNoLongerReadsPlaying() throws Exception {
        tap(0);
        // Each wait rebuilds row 0. Its state text follows the cache from PLAYING, to STOPPED
        // after stop, to PLAYING again on play.
        host.waitFor(() -> state(0).equals("PLAYING"));
        player.findViewById(R.id.stop).performClick();
        host.waitFor(() -> state(0).equals("STOPPED"));
        player.findViewById(R.id.play_pause).performClick();
        host.waitFor(() -> state(0).equals("PLAYING"));
    }

    @Test
    public void streamPlaysWithItsTitle() throws Exception {
        tap(2);
        host.waitFor(() -> text(R.id.now_playing).equals("Radio 20295: Live band - Live song"));
        assertTrue(audio.isStreaming());
        assertFalse(player.isSeekable());
    }

    @Test
    public void trackInfoOfATrackInsideTheAppAndOfAStream() throws Exception {
        // Metadata is keyed by the asset's offset-keyed DataSource, so a retriever opened on track
        // 0's asset finds it.
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
        ShadowMediaMetadataRetriever.addMetadata(asset, MediaMetadataRetriever.METADATA_KEY_YEAR, "2012");
        player.showTrackInfo(player.playlist.get(0));
        host.waitFor(() -> trackInfo().contains("Artist: The Band\nYear: 2012"));
        assertTrue(player.showingTrackInfo);

        // The activity is recreated while the dialog shows, and the new one is expected to show it
        // again, starting with the track title.
        controller.recreate();
        player = controller.get();
        host.waitFor(() -> trackInfo().startsWith("Tone"));
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.showingTrackInfo);

        host.waitFor(() -> player.playlist != null);
        // Track 2 is the stream; its track info is read from the status page and lists 5 current
        // and 4 unique listeners.
        player.showTrackInfo(player.playlist.get(2));
        host.waitFor(() -> trackInfo().contains("Live song"));
        assertTrue(trackInfo().contains("Current Listeners: 5 (4 unique)"));
    }

    @Test
    public void cancellingDialog3CancelsTheTask() throws Exception {
        // A stream server that never answers, so the task is still running when dialog 3 goes.
        java.net.ServerSocket silent = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        player.showTrackInfo(new AudioItem("http://127.0.0.1:" + silent.getLocalPort() + "/stream", "Silent", "", "stream"));
        AsyncTask task = player.trackInfoTask;
        // The task is saved first because cancelling the dialog sets player.trackInfoTask to null.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(task.isCancelled());
        assertNull(player.trackInfoTask);
        // Closing the socket ends the blocked read. After 500 ms no track info shows, since a
        // cancelled task delivers nothing.
        silent.close();
        host.settle(500);
        assertEquals("", trackInfo());
    }

    @Test
    public void refreshMarksACachedEntryWhoseFileIsGoneAsNotStored() throws Exception {
        // A DOWNLOADED, flagged entry whose path points to no file.
        cache.setFilePath(FILE, "/nonexistent/track2.mp3");
        cache.setItemFlag(FILE, true);
        cache.setStatus(FILE, CacheState.DOWNLOADED);
        player.refreshList();
        host.waitFor(() -> !cache.getItem(FILE).hasFile());
        assertEquals("", state(1));
    }
}
