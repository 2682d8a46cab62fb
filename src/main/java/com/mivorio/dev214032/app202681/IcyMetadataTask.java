/*
 * Fetches a stream's name and current title in the background. doInBackground opens the URL asking
 * for ICY metadata and reads the metadata interval, either from HTTP headers or from headers
 * embedded in the body. It then skips that many audio bytes, reads the length-prefixed metadata
 * block and extracts StreamTitle. onPostExecute hands the result to the listener unless the task
 * was cancelled or detached.
 */
package com.mivorio.dev214032.app202681;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class IcyMetadataTask extends AsyncTask
{
    /**
     * Set when the content type matches the known lists, when the embedded-header search times
     * out, or when no interval is found.
     */
    private boolean noMetadata;
    private MetadataListener listener;
    private long startTime;
    private long connectedTime;
    private String url;
    private long timeoutMillis;

    public IcyMetadataTask(MetadataListener listener, long timeoutMillis)
    {
        super();
        this.noMetadata = false;

        this.listener = listener;
        this.timeoutMillis = timeoutMillis;
    }

    private StreamInfo fetchMetadata(String... params)
    {
        StreamInfo streamInfo = new StreamInfo();
        InputStream bufferedIn = null;
        try
        {
            int metaInt;
            // The first parameter is the stream URL; url stays set so getUrl can return it after
            // the fetch.
            url = params[0];
            startTime = System.currentTimeMillis();

            URL streamUrl = new URL(url);
            URLConnection connection = streamUrl.openConnection();
            // Ask the server to interleave ICY metadata with the audio
            connection.setRequestProperty("Icy-MetaData", "1");
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Accept", "*/*");
            connection.connect();
            Map<String, List<String>> headers = connection.getHeaderFields();

            bufferedIn = new BufferedInputStream(
                    connection.getInputStream());

            if (headers.containsKey("icy-name"))
                streamInfo.name = headers.get("icy-name").get(0);

            if (headers.containsKey("icy-metaint"))
            {
                // Headers are sent via HTTP
                metaInt = Integer.parseInt(headers.get("icy-metaint").get(0));
            }
            else
            {
                // Get headers from a stream
                int typeCount = PrimaryContentTypes.types.size() +
                        SecondaryContentTypes.types.size() +
                        TertiaryContentTypes.types.size() +
                        QuaternaryContentTypes.types.size();
                List streamTypes = new ArrayList(typeCount);
                streamTypes.addAll(PrimaryContentTypes.types);
                streamTypes.addAll(SecondaryContentTypes.types);
                streamTypes.addAll(TertiaryContentTypes.types);
                streamTypes.addAll(QuaternaryContentTypes.types);

                // When FileFetcher.hasContentType reports a match against the combined lists, an
                // empty StreamInfo is returned with noMetadata set, and the body is never scanned.
                if (FileFetcher.hasContentType(connection, streamTypes))
                {
                    noMetadata = true;
                    return streamInfo;
                }
                else
                {
                    // The body is read byte by byte into a 4096-char ring buffer until a blank
                    // line ends the embedded headers, input ends, or the task is cancelled.
                    CharRingBuffer streamHeaderBuffer = new CharRingBuffer(4096);

                    final long headerStart = System.currentTimeMillis();
                    final int maxPeek = 32768;
                    int peekLength = 0;
                    while (true)
                    {
                        int res = bufferedIn.read();
                        if (res == -1)
                            break;
                        streamHeaderBuffer.append((char) res);
                        // Look for a double crlf after a blank line
                        if (streamHeaderBuffer.endsWith("\r\n\r\n"))
                        {
                            break;
                        }
                        else if (isCancelled())
                        {
                            return streamInfo;
                        }
                        // The clock is read only once per 32768 bytes, so the search can run past
                        // timeoutMillis before it stops. A negative elapsed time, as after a clock
                        // change, also ends it.
                        if (peekLength++ > maxPeek)
                        {
                            peekLength = 0;
                            long elapsed = System.currentTimeMillis() - headerStart;
                            if (elapsed < 0 || elapsed >= timeoutMillis)
                            {
                                noMetadata = true;
                                return streamInfo;
                            }
                        }
                    }

                    // Extracts the value of an icy-metaint line framed by CRLFs; if none is found,
                    // metaInt becomes -1 and no metadata is read.
                    Pattern pattern = Pattern
                            .compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n");

                    Matcher matcher = pattern.matcher(streamHeaderBuffer
                            .toString());
                    if (matcher.find())
                    {
                        metaInt = Integer.parseInt(matcher.group(2));
                    }
                    else
                    {
                        metaInt = -1;
                    }
                }
            }

            if (metaInt == -1)
            {
                // No metadata
                noMetadata = true;
            }
            else
            {
                connectedTime = System.currentTimeMillis();

                // 4080 bytes (255 blocks of 16) is the largest metadata block a stream can announce
                StringBuilder metadata = new StringBuilder(4080);
                // metadataLength holds the 4080 maximum until the length byte arrives. Example:
                // with metaInt 16000, byte 16001 is the length byte, and a value of 2 makes bytes
                // 16002 to 16033 the metadata.
                int count = 0, metadataLength = 4080;

                boolean inData = false;
                int res;
                while ((res = bufferedIn.read()) != -1)
                {
                    ++count;

                    // The byte after metaInt bytes of audio gives the metadata length in 16-byte blocks
                    if (count == metaInt + 1)
                    {
                        metadataLength = res * 16;
                    }

                    inData = count > metaInt + 1
                            && count <= (metaInt + 1 + metadataLength);
                    if (inData)
                    {
                        // Zero bytes pad the block to a multiple of 16 and are dropped.
                        if (res != 0)
                        {
                            metadata.append((char) res);
                        }
                    }
                    // Stops right after the last metadata byte (count 16033 in the example above);
                    // a length byte of 0 stops at the length byte itself.
                    if (count > (metaInt + metadataLength))
                    {
                        break;
                    }
                    if (isCancelled())
                    {
                        break;
                    }
                }

                Map<String,String> metaValues = parseMetadata(metadata.toString());
                if (metaValues.containsKey("StreamTitle"))
                {
                    streamInfo.title = metaValues.get("StreamTitle");
                    streamInfo.title = streamInfo.title.trim();
                }
            }

        }
        catch (MalformedURLException e1)
        {
            // The stream info stays empty
        }
        catch (IOException e2)
        {
            // The stream info stays empty
        }
        finally
        {
            if (bufferedIn != null)
            {
                try
                {
                    bufferedIn.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return streamInfo;
    }

    /**
     * Splits on ';' and keeps segments of the form key='value' whose key is letters only.
     * "StreamTitle='A - B';StreamUrl='';" yields StreamTitle "A - B" and StreamUrl "". A value
     * containing ';' is split apart, and neither piece matches the pattern.
     */
    private static Map<String,String> parseMetadata(String metadata)
    {
        Map<String,String> metaInfo = new HashMap();
        String[] metadataSegments = metadata.split(";");
        Pattern p = Pattern.compile("^([a-zA-Z]+)=\\\'(.*)\\\'$");
        Matcher m;
        for (int i = 0; i < metadataSegments.length; i++)
        {
            m = p.matcher(metadataSegments[i]);

            if (m.find())
            {
                metaInfo.put(m.group(1), m.group(2));
            }
        }

        return metaInfo;
    }

    /**
     * Drops the listener so onPostExecute delivers nothing; the fetch itself keeps running.
     */
    public final void detach()
    {
        listener = null;
    }

    public final String getUrl()
    {
        // Never returns null; before execution or after cancellation the result is "".
        return url != null ? url : "";
    }

    @SuppressWarnings({ "unchecked" })
    @Override
    protected final Object doInBackground(Object... params)
    {
        return fetchMetadata((String[]) params);
    }

    @Override
    protected final void onCancelled()
    {
        // Runs on the UI thread once a cancelled task ends, clearing the listener and url so
        // getUrl returns "".
        listener = null;
        url = "";
        connectedTime = 0;
    }

    @Override
    protected final void onPostExecute(Object param)
    {
        StreamInfo streamInfo = (StreamInfo) param;
        // The listener gets the title first and the name second; a null result sends two empty
        // strings.
        if (!isCancelled() && listener != null)
        {
            if (streamInfo != null)
            {
                listener.onMetadata(streamInfo.title, streamInfo.name);
            }
            else
            {
                listener.onMetadata("", "");
            }
        }
    }
}
