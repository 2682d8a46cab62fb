package com.mivorio.dev214032.app202681;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A server on 127.0.0.1 that answers every request with the same raw bytes, headers included.
 */
final class RawServer extends Thread {
    final ServerSocket socket;
    final byte[] reply;

    RawServer(byte[] reply) throws IOException {
        this.reply = reply;
        socket = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        setDaemon(true);
        start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + socket.getLocalPort() + path;
    }

    @Override
    public void run() {
        try {
            while (true) {
                Socket client = socket.accept();
                InputStream in = client.getInputStream();
                int last = 0, c;
                // the request ends with an empty line
                while ((c = in.read()) != -1 && !(c == '\n' && last == '\n')) {
                    last = c == '\r' ? last : c;
                }
                client.getOutputStream().write(reply);
                client.close();
            }
        } catch (IOException e) {
        }
    }
}
