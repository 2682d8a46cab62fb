/*
 * Answers HTTP-style requests on loopback with fixed bytes chosen by path prefix. reply registers
 * a prefix with its full reply, status line and headers included. The constructor already starts
 * the accepting thread, so the map is concurrent to let reply run while run reads it. run serves
 * one connection at a time: it reads the request up to the blank line, takes the path from the
 * request line, writes the bytes of each matching prefix, then closes. join and icyBody build
 * reply bytes, and player sets up the fixed server on port 20295.
 */
package com.mivorio.dev214032.app202681;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A server on 127.0.0.1 that answers a request with the raw bytes, headers included, given for
 * the start of its path. Header names go out as given (ICY servers send them in lower case).
 */
final class RawServer extends Thread {
    final ServerSocket socket;
    private final Map<String, byte[]> replies = new ConcurrentHashMap<String, byte[]>();

    RawServer(int port) throws IOException {
        socket = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        setDaemon(true);
        start();
    }

    /** The shipped playlist's remote tracks on 127.0.0.1:20295: a file, a stream with its title, its status page. */
    static RawServer player() throws IOException {
        return new RawServer(20295)
                .reply("/audio/", join("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nContent-Length: 4096\r\n\r\n", new byte[4096]))
                .reply("/stream", join("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nicy-name: Radio 20295\r\nicy-metaint: 16\r\n\r\n", icyBody("Live band - Live song")))
                .reply("/7.html", join("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\n\r\n<html><body>5,1,9,100,4,128,Live band - Live song</body></html>", new byte[0]));
    }

    static byte[] join(String headers, byte[] body) {
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        // ISO-8859-1 turns each character into one byte, so headers go out exactly as written.
        reply.writeBytes(headers.getBytes(StandardCharsets.ISO_8859_1));
        reply.writeBytes(body);
        return reply.toByteArray();
    }

    /** 16 bytes of audio, then StreamTitle in 16-byte blocks after their count, then more audio. */
    static byte[] icyBody(String title) {
        String metadata = "StreamTitle='" + title + "';";
        // Rounds up to whole 16-byte blocks: for Live band - Live song the metadata is 36
        // characters, so 3 blocks of 48 bytes with 12 zero bytes of padding.
        int blocks = (metadata.length() + 15) / 16;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // 16 bytes, matching the icy-metaint: 16 that the replies send.
        body.writeBytes("0123456789abcdef".getBytes(StandardCharsets.ISO_8859_1));
        // write(int) sends one byte, the block count.
        body.write(blocks);
        body.writeBytes(metadata.getBytes(StandardCharsets.ISO_8859_1));
        body.writeBytes(new byte[blocks * 16 - metadata.length()]);
        body.writeBytes("0123456789abcdef".getBytes(StandardCharsets.ISO_8859_1));
        return body.toByteArray();
    }

    RawServer reply(String pathStart, byte[] reply) {
        replies.put(pathStart, reply);
        return this;
    }

    String url(String path) {
        return "http://127.0.0.1:" + socket.getLocalPort() + path;
    }

    void close() throws IOException {
        socket.close();
    }

    @Override
    public void run() {
        // close makes accept throw, which ends the loop and the thread quietly.
        try {
            while (true) {
                Socket client = socket.accept();
                InputStream in = client.getInputStream();
                StringBuilder request = new StringBuilder();
                int c;
                // the request ends with an empty line
                while ((c = in.read()) != -1 && !(c == '\n' && request.toString().endsWith("\n\r"))) {
                    request.append((char) c);
                }
                // The second space-separated token of the request line, such as /stream in GET
                // /stream HTTP/1.1.
                String path = request.toString().split(" ")[1];
                for (Map.Entry<String, byte[]> reply : replies.entrySet()) {
                    if (path.startsWith(reply.getKey())) {
                        client.getOutputStream().write(reply.getValue());
                    }
                }
                // Closing ends a body that was sent without Content-Length.
                client.close();
            }
        } catch (IOException e) {
        }
    }
}
