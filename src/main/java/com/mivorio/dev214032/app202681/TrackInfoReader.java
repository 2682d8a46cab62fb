/*
 * An AsyncTask that fetches the status page in doInBackground, parses it in readStatus and hands
 * the StreamStatus over in onPostExecute. Besides the returned status, readStatus fills trackInfo
 * with the song's artist and title. Cancelling stops the page download at the next character and
 * drops the listener, so a cancelled task never calls it.
 */
package com.mivorio.dev214032.app202681;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * Reads a stream server's status page (7.html on the stream's host and port) in the background
 * and hands the status to the listener on the UI thread. The page's body is "current listeners,
 * stream status, peak listeners, max listeners, unique listeners, bitrate, song title", with
 * character entities; a page that can't be had or read gives StreamStatus.empty().
 */
public final class TrackInfoReader extends AsyncTask<String, Void, StreamStatus> {
    private TrackInfoListener listener;
    /** The song playing, "artist - title" split into its parts. */
    final TrackInfo trackInfo = new TrackInfo(this);

    public TrackInfoReader(TrackInfoListener listener) {
        this.listener = listener;
    }

    private StreamStatus readStatus(String streamUrl) throws IOException {
        URL stream = new URL(streamUrl);
        // Only the stream address's protocol, host and port are kept. A URL without a port gives
        // -1, which the URL constructor takes as the protocol's default port.
        URLConnection connection = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html").openConnection();
        // Stream servers answer the status page only to browsers.
        connection.setRequestProperty("User-Agent", "Mozilla/5.0");
        StringBuilder page = new StringBuilder();
        // ISO-8859-1 maps every byte to one char, so any bytes read without a decoding error.
        Reader reader = new InputStreamReader(connection.getInputStream(), "ISO-8859-1");
        try {
            int c;
            // After a cancel, the partial page is still parsed, and one cut before the seventh
            // field gives the empty status.
            while ((c = reader.read()) != -1 && !isCancelled()) {
                page.append((char) c);
            }
        } finally {
            reader.close();
        }
        // Tags are stripped before the entities are decoded, so an escaped '<' or '>' stays text.
        Reader entities = new EntityReader(new StringReader(page.toString().replaceAll("<[^>]*>", "")));
        StringBuilder body = new StringBuilder();
        int c;
        while ((c = entities.read()) != -1) {
            body.append((char) c);
        }
        // The limit of 7 keeps any commas inside the song title. For example,
        // "5,1,9,100,4,128,Live band - Live song" gives six numbers and the title "Live band -
        // Live song".
        String[] fields = body.toString().split(",", 7);
        if (fields.length < 7) {
            return StreamStatus.empty();
        }
        String songTitle = fields[6].trim();
        int separator = songTitle.indexOf(" - ");
        // The split is at the first " - ", giving artist "Live band" and title "Live song". A
        // title without it goes whole to title with an empty artist. trackInfo is set before the
        // numbers are parsed, so a bad number still leaves the new names in place.
        trackInfo.title = separator >= 0 ? songTitle.substring(separator + 3) : songTitle;
        trackInfo.artist = separator >= 0 ? songTitle.substring(0, separator) : "";
        return new StreamStatus(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
                Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
                Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), songTitle);
    }

    @Override
    protected final StreamStatus doInBackground(String... streamUrls) {
        try {
            // Only the first URL is used, and both I/O and number format failures give the empty
            // status.
            return readStatus(streamUrls[0]);
        } catch (IOException e) {
        } catch (NumberFormatException e) {
        }
        return StreamStatus.empty();
    }

    @Override
    protected final void onCancelled() {
        listener = null;
    }

    @Override
    protected final void onPostExecute(StreamStatus status) {
        if (!isCancelled() && listener != null) {
            listener.onStatusReceived(status);
        }
    }
}
