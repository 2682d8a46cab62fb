/*
 * Robolectric tests that drive FileDownloader and AudioCacheService through intents and direct
 * calls. A ServiceHost records every broadcast, and a local TestServer serves fixed bytes. Each
 * test awaits a named broadcast and then reads extras from the last broadcast with that action.
 * Because of that, checks placed after an await see only what had been sent by then. Every test
 * that needs the network starts its own server on port 0, and the @After hook stops it.
 */
package com.mivorio.dev214032.app202681;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
    /**
     * Prefixes, not whole names: tests append "AUTOPLAY", "DOWNLOADED" and so on to build extra
     * keys and actions, so they must match what AudioCacheService sends.
     */
    static final String EXTRA = "com.mivorio.dev214032.app202681.extra.";
    static final String CACHE_BROADCAST = "com.mivorio.dev214032.app202681.AudioCache.broadcast.";
    /**
     * JUnit makes a new test instance per test method, so each test gets a fresh ServiceHost.
     */
    private final ServiceHost host = new ServiceHost();
    /**
     * Stays null in tests that start no server, which is why stopServer checks it.
     */
    private TestServer server;

    @Before
    public void mountStorage() {
        // Runs before every test so any code that checks the external storage state finds it
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Only text/html is refused. The call returns as soon as the service is started, so callers
     * must await a broadcast before asserting.
     */
    private void download(String url, File to) throws Exception {
        Intent intent = new Intent(host.app, FileDownloader.class);
        intent.putExtra(FileDownloader.EXTRA_FROM_URI, url);
        intent.putExtra(FileDownloader.EXTRA_TO_PATH, to.getPath());
        intent.putStringArrayListExtra(FileDownloader.EXTRA_UNACCEPTABLE_MIME_TYPES, new java.util.ArrayList<String>(java.util.Arrays.asList("text/html")));
        host.app.startService(intent);
    }

    @Test
    public void downloadsAFile() throws Exception {
        // The body is 20 * 1024 = 20480 bytes, which the progress and file-length checks below
        // expect exactly.
        server = new TestServer(0).serve("/", "audio/mpeg", new byte[20 * 1024], 0);
        File to = new File(host.app.getFilesDir(), "track.mp3");
        download(server.url("/track.mp3"), to);
        host.awaitBroadcast(FileDownloader.BROADCAST_DOWNLOADED);

        // DOWNLOADING must be the very first broadcast, ahead of any progress.
        assertEquals(FileDownloader.BROADCAST_DOWNLOADING, host.broadcasts().get(0));
        // The last progress report must show the whole file: 20480 of 20480 bytes.
        Intent progress = host.lastBroadcast(FileDownloader.BROADCAST_PROGRESS);
        assertEquals(20 * 1024L, progress.getLongExtra(FileDownloader.EXTRA_PROGRESS_BYTES, 0));
        assertEquals(20 * 1024L, progress.getLongExtra(FileDownloader.EXTRA_TOTAL_BYTES, 0));
        assertEquals(to.getPath(), host.lastBroadcast(FileDownloader.BROADCAST_DOWNLOADED).getStringExtra(FileDownloader.EXTRA_TO_PATH));
        assertEquals(20 * 1024L, to.length());
    }

    @Test
    public void refusesAnUnacceptableTypeAndReportsAFailedFetch() throws Exception {
        // The header carries a charset parameter after the refused "text/html", and the test still
        // expects a refusal.
        server = new TestServer(0).serve("/", "text/html; charset=utf-8", new byte[1024], 0);
        File to = new File(host.app.getFilesDir(), "page.mp3");
        download(server.url("/page.mp3"), to);
        host.awaitBroadcast(FileDownloader.BROADCAST_ERROR);
        assertTrue(host.lastBroadcast(FileDownloader.BROADCAST_ERROR).getStringExtra(FileDownloader.EXTRA_ERROR_MESSAGE).contains("text/html"));
        // A refused download must leave no file at the target path.
        assertFalse(to.exists());

        // Nothing listens on loopback port 1, so this fetch fails. The refusal above already sent
        // one ERROR, so the wait below counts to two.
        download("http://127.0.0.1:1/none.mp3", to);
        host.waitFor(() -> java.util.Collections.frequency(host.broadcasts(), FileDownloader.BROADCAST_ERROR) == 2);
        assertFalse(host.broadcasts().contains(FileDownloader.BROADCAST_DOWNLOADED));
    }

    @Test
    public void cachesATrackThenDeletesIt() throws Exception {
        server = new TestServer(0).serve("/", "audio/mpeg", new byte[4096], 0);
        String url = server.url("/song.mp3");
        AudioCacheService service = host.bindable(AudioCacheService.class);
        // The third argument comes back as the AUTOPLAY extra on DOWNLOADED, and the status reads
        // QUEUED straight after the call.
        assertTrue(service.downloadFile(url, false, true));
        assertEquals(CacheState.QUEUED, service.getStatus(url));
        host.awaitBroadcast(CACHE_BROADCAST + "DOWNLOADED");

        assertTrue(host.broadcasts().contains(CACHE_BROADCAST + "DOWNLOADING"));
        assertTrue(host.lastBroadcast(CACHE_BROADCAST + "DOWNLOADED").getBooleanExtra(EXTRA + "AUTOPLAY", false));
        assertEquals(CacheState.DOWNLOADED, service.getStatus(url));
        assertTrue(service.getItem(url).hasFile());
        File file = new File(service.getFilePath(url));
        assertEquals(4096, file.length());

        // A repeat request for a cached URL still returns true and answers with ALREADY_IN_CACHE,
        // carrying the cached file's path.
        assertTrue(service.downloadFile(url, false, false));
        assertEquals(file.getPath(), host.lastBroadcast(CACHE_BROADCAST + "ALREADY_IN_CACHE").getStringExtra(EXTRA + "TO_PATH"));

        // Deleting removes the file, drops the URL from the cache and puts its status back to
        // READY.
        assertTrue(service.deleteItem(url));
        host.awaitBroadcast(CACHE_BROADCAST + "DELETED");
        assertFalse(file.exists());
        assertFalse(service.isInCache(url));
        assertEquals(CacheState.READY, service.getStatus(url));
    }

    @Test
    public void cancelStopsARunningDownload() throws Exception {
        // A 200 KiB body, with a last serve argument of 20 where the other tests pass 0.
        server = new TestServer(0).serve("/", "audio/mpeg", new byte[200 * 1024], 20);
        String url = server.url("/long.mp3");
        AudioCacheService service = host.service(AudioCacheService.class);
        // Cancelling a URL with no download yet must not disturb the download requested next; the
        // later no-ERROR check covers this.
        service.cancelDownload(url);
        service.downloadFile(url, false, false);
        host.awaitBroadcast(CACHE_BROADCAST + "DOWNLOADING");
        FileDownloader downloader = host.service(FileDownloader.class);
        service.cancelDownload(url);
        host.awaitBroadcast(FileDownloader.BROADCAST_CANCELLED);
        // Lets any in-flight work finish before a late CANCEL is replayed straight into the worker
        // method.
        host.settle(300);
        // On a device the worker may still reach the queued CANCEL after the download has ended.
        downloader.onHandleIntent(new Intent(FileDownloader.ACTION_CANCEL).putExtra(FileDownloader.EXTRA_FROM_URI, url));
        host.settle(100);
        assertFalse(host.broadcasts().contains(FileDownloader.BROADCAST_ERROR));

        // After the cancel, the status stays CANCELLED, no DOWNLOADED is ever sent, and no partial
        // file is left behind.
        assertEquals(CacheState.CANCELLED, service.getStatus(url));
        assertFalse(host.broadcasts().contains(CACHE_BROADCAST + "DOWNLOADED"));
        assertFalse(new File(service.getFilePath(url)).exists());
    }

    @Test
    public void keepsTheCacheAcrossRuns() throws Exception {
        AudioCacheService service = host.service(AudioCacheService.class);
        // Loading first.dat gives an empty cache, which the entry below then fills.
        service.requestLoad("first.dat");
        host.awaitBroadcast(CACHE_BROADCAST + "LOADED");
        assertFalse(service.hasItem("http://127.0.0.1/a.mp3"));
        service.setFilePath("http://127.0.0.1/a.mp3", "/sdcard/a.mp3");
        service.setItemFlag("http://127.0.0.1/a.mp3", true);
        service.setStatus("http://127.0.0.1/a.mp3", CacheState.DOWNLOADED);
        // The last broadcast after setStatus must be STATUS_CHANGE; substring strips the shared
        // prefix.
        assertEquals("STATUS_CHANGE", host.broadcasts().get(host.broadcasts().size() - 1).substring(CACHE_BROADCAST.length()));

        // Switching files saves first.dat (hence the SAVED wait) and loads second.dat, which lacks
        // the entry.
        service.requestLoad("second.dat");
        host.awaitBroadcast(CACHE_BROADCAST + "SAVED");
        // loadedFileName changes asynchronously, so the test polls it instead of reading it once.
        host.waitFor(() -> "second.dat".equals(service.loadedFileName));
        assertFalse(service.hasItem("http://127.0.0.1/a.mp3"));

        // The same reload, sent as a LOAD_CACHE intent, must bring back the entry with its status
        // and path.
        Intent load = new Intent("com.mivorio.dev214032.app202681.AudioCache.action.LOAD_CACHE");
        load.putExtra(EXTRA + "FILENAME", "first.dat");
        service.onStartCommand(load, 0, 1);
        host.waitFor(() -> "first.dat".equals(service.loadedFileName));
        assertTrue(service.isInCache("http://127.0.0.1/a.mp3"));
        assertEquals(CacheState.DOWNLOADED, service.getStatus("http://127.0.0.1/a.mp3"));
        assertEquals("/sdcard/a.mp3", service.getFilePath("http://127.0.0.1/a.mp3"));
    }

    @Test
    public void receiversIgnoreRepliesForOtherFiles() throws Exception {
        AudioCacheService service = host.service(AudioCacheService.class);
        // Pretends a load of mine.dat is in flight, so replies naming other.dat must change
        // nothing: loadedFileName stays empty and neither LOADED nor SAVED is sent.
        service.loadingFileName = "mine.dat";
        Intent reply = new Intent(AudioCacheLoader.BROADCAST_LOADED);
        reply.putExtra(EXTRA + "FILENAME", "other.dat");
        reply.putExtra(EXTRA + "AUDIO_CACHE", new AudioCacheMap());
        new AudioCacheService.AudioCacheLoaderReceiver(service).onReceive(host.app, reply);
        new AudioCacheService.AudioCacheSaverReceiver(service).onReceive(host.app, new Intent(AudioCacheSaver.BROADCAST_SAVED).putExtra(EXTRA + "FILENAME", "other.dat"));
        assertEquals("", service.loadedFileName);
        assertNull(host.lastBroadcast(CACHE_BROADCAST + "LOADED"));
        assertNull(host.lastBroadcast(CACHE_BROADCAST + "SAVED"));
    }
}
