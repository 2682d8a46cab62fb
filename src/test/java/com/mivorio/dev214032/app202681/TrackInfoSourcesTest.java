/*
 * Tests the app's background readers against fakes. MetadataTask reads an asset whose tags are
 * given to the shadow retriever, IcyMetadataTask and TrackInfoReader read RawServer replies, and
 * EntityReader reads plain text. Each task is run with execute. finish waits for the task's
 * background work, then idles the main looper so any listener call queued there has run. The
 * listeners hand their values back through the result field or a local array.
 */
package com.mivorio.dev214032.app202681;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.StringReader;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoSourcesTest {
    private Object result;

    private void finish(AsyncTask task) throws Exception {
        try {
            task.get(10, TimeUnit.SECONDS);
        } catch (java.util.concurrent.CancellationException e) {
            // A cancelled task's get throws at once, so the sleep gives its background work time
            // to end before the looper is idled.
            Thread.sleep(300);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] icy(String headers, String title) {
        return RawServer.join(headers, RawServer.icyBody(title));
    }

    private String[] nowPlaying(byte[] reply, boolean cancel) throws Exception {
        // The / prefix matches any path, so the /stream URL below gets this reply.
        RawServer server = new RawServer(0).reply("/", reply);
        // Entries stay null unless the listener is called, which the cancelled case relies on.
        final String[] got = new String[2];
        IcyMetadataTask task = new IcyMetadataTask(new MetadataListener() {
            public void onMetadata(String title, String name) {
                got[0] = title;
                got[1] = name;
            }
        }, 5000);
        task.execute(new String[] { server.url("/stream") });
        if (cancel) {
            // Cancelled without interrupt right after execute; the listener is then expected not
            // to run.
            task.cancel(false);
        }
        finish(task);
        server.close();
        return got;
    }

    @Test
    public void readsTheTagsOfATrackInsideTheApp() throws Exception {
        AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd("Audio20295/tone.wav");
        DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        // The metadata is keyed by the source built from this descriptor, offset and length.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Tone");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "The Band");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tones");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2012");
        MetadataTask task = new MetadataTask(new MetadataInfoListener() {
            public void onMetadataReceived(MetadataInfo metadata) {
                result = metadata;
            }
        });
        task.execute(new AssetFileDescriptor[] { afd });
        finish(task);
        MetadataInfo info = (MetadataInfo) result;
        assertEquals("Tone", info.getTitle());
        // The album artist tag is what getArtist returns here.
        assertEquals("The Band", info.getArtist());
        assertEquals("Tones", info.getAlbum());
        assertEquals("2012", info.getYear());
    }

    @Test
    public void streamTitleFromHttpAndFromBodyHeaders() throws Exception {
        // icy-metaint 16 matches the 16 audio bytes icyBody puts before the metadata.
        String[] got = nowPlaying(icy("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nicy-name: Radio 1\r\nicy-metaint: 16\r\n\r\n", "Band - Song title"), false);
        assertEquals("Band - Song title", got[0]);
        assertEquals("Radio 1", got[1]);

        // Here the HTTP header block is empty, and the ICY headers follow in the body with no
        // space after the colons.
        got = nowPlaying(icy("HTTP/1.0 200 OK\r\n\r\nICY 200 OK\r\nicy-name:Radio 2\r\nicy-metaint:16\r\n\r\n", "Other - Tune"), false);
        assertEquals("Other - Tune", got[0]);
    }

    @Test
    public void noTitleForAPlainStreamOrOneWithoutInterval() throws Exception {
        // Without icy-metaint the title stays empty although the body holds metadata, while
        // icy-name is still read.
        String[] got = nowPlaying(icy("HTTP/1.0 200 OK\r\nContent-Type: audio/ogg\r\nicy-name: Plain\r\n\r\n", "Hidden"), false);
        assertEquals("", got[0]);
        assertEquals("Plain", got[1]);
        assertEquals("", nowPlaying(icy("HTTP/1.0 200 OK\r\n\r\nICY 200 OK\r\nicy-name:Radio 3\r\n\r\n", "Hidden"), false)[0]);
        // Cancelled, so the listener is never called and the title stays null.
        assertNull(nowPlaying(icy("HTTP/1.0 200 OK\r\n\r\nICY 200 OK\r\nicy-metaint:16\r\n\r\n", "Late"), true)[0]);
    }

    private StreamStatus status(String url) throws Exception {
        // Reset so a reader that never calls back gives null rather than a value from an earlier
        // call.
        result = null;
        TrackInfoReader reader = new TrackInfoReader(new TrackInfoListener() {
            public void onStatusReceived(StreamStatus status) {
                result = status;
            }
        });
        reader.execute(url);
        finish(reader);
        return (StreamStatus) result;
    }

    @Test
    public void readsTheStreamStatusPage() throws Exception {
        // The fields are current listeners, status, peak, max, unique and bitrate, then the title,
        // which keeps its comma and has its entities decoded.
        RawServer server = new RawServer(0).reply("/", ("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\n\r\n"
                + "<html><body>3,1,7,100,2,128,Tom &amp; Jerry - Song &#35;1, &lt;live&gt;</body></html>").getBytes("ISO-8859-1"));
        StreamStatus status = status(server.url("/stream"));
        assertEquals(3, status.getCurrentListeners());
        assertEquals(1, status.getStreamStatus());
        assertEquals(7, status.getPeakListeners());
        assertEquals(100, status.getMaxListeners());
        assertEquals(2, status.getUniqueListeners());
        assertEquals(128, status.getBitrate());
        assertEquals("Tom & Jerry - Song #1, <live>", status.getSongTitle());
        server.close();

        // Port 1 has no server in these tests. A failed connection and a page without the fields
        // both give the StreamStatus.empty() instance, checked by identity.
        assertSame(StreamStatus.empty(), status("http://127.0.0.1:1/stream"));
        RawServer malformed = new RawServer(0).reply("/", "HTTP/1.0 200 OK\r\n\r\n<html><body>offline</body></html>".getBytes("ISO-8859-1"));
        assertSame(StreamStatus.empty(), status(malformed.url("/stream")));
        malformed.close();
    }

    private static String decode(String text) throws Exception {
        EntityReader reader = new EntityReader(new StringReader(text));
        char[] chars = new char[100];
        int count = reader.read(chars, 0, chars.length);
        // One read of at most 100 characters; -1 at end of input gives the empty string.
        return count < 0 ? "" : new String(chars, 0, count);
    }

    @Test
    public void decodesEntities() throws Exception {
        // Named, decimal and hex references, with &nbsp; as U+00A0.
        assertEquals("a <b> \"c\" 'd'\u00a0AB", decode("a &lt;b&gt; &quot;c&quot; &apos;d&apos;&nbsp;&#65;&#x42;"));
        assertEquals("Tom & Jerry", decode("Tom &amp; Jerry"));
        // Unknown names, a lone & and &a& pass through as they are.
        assertEquals("&unknown; & x &a&", decode("&unknown; & x &a&amp;"));
        // At end of input, a known name or number without its semicolon is decoded, but a cut name
        // such as &am and bad hex digits stay as written.
        assertEquals("cut &am", decode("cut &am"));
        assertEquals("Rock &", decode("Rock &amp"));
        assertEquals("Track A", decode("Track &#65"));
        assertEquals("&#xZZ", decode("&#xZZ"));
        assertEquals("", decode(""));
    }
}
