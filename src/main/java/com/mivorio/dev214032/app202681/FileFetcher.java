/*
 * Downloads one URL over HTTP into a file in one pass. The response must be 200 and not of a
 * refused type; its declared length goes to the listener once, then each chunk is written and
 * reported. The listener may stop the download between chunks, and any ending short of the last
 * byte deletes the file.
 */
package com.mivorio.dev214032.app202681;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;

/**
 * Fetches a URL into a file, reporting its size and progress to a listener.
 */
public final class FileFetcher {

    /**
     * A refused type, a failed request or a cancel leaves no file behind; the first two throw.
     */
    public static void download(String fromUri, File file, String acceptHeader, Collection unacceptableMimeTypes,
            DownloadProgressListener listener) throws IOException {
        // The cast holds only for http or https URLs.
        HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
        boolean complete = false;
        try {
            if (acceptHeader != null) {
                connection.setRequestProperty("Accept", acceptHeader);
            }
            // getResponseCode sends the request, so the Accept header has to be set before it.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Server answered " + code + " for " + fromUri);
            }
            if (unacceptableMimeTypes != null && hasContentType(connection, unacceptableMimeTypes)) {
                throw new IOException("Unacceptable content type " + connection.getContentType() + " for " + fromUri);
            }
            // An unknown length comes back as -1 and is reported as 0.
            listener.addBytes(Math.max(connection.getContentLengthLong(), 0));

            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long readSoFar = 0;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    readSoFar += count;
                    // A true answer returns with complete still false, so the finally blocks
                    // delete the partial file without throwing.
                    if (listener.reportProgress(readSoFar)) {
                        return;
                    }
                }
                complete = true;
            } finally {
                // The streams are closed before the connection is dropped and the file deleted.
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
            if (!complete) {
                file.delete();
            }
        }
    }

    /**
     * True when the connection's content type, without its parameters, is one of the types.
     */
    public static boolean hasContentType(URLConnection connection, Collection types) {
        String contentType = connection.getContentType();
        if (contentType == null) {
            return false;
        }
        // Parameters are cut off and the rest is trimmed and lowercased, so "Text/HTML;
        // charset=utf-8" is looked up as "text/html" and the listed types must be lowercase.
        int parameters = contentType.indexOf(';');
        if (parameters >= 0) {
            contentType = contentType.substring(0, parameters);
        }
        return types.contains(contentType.trim().toLowerCase());
    }
}
