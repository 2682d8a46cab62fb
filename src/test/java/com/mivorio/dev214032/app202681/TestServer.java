package com.mivorio.dev214032.app202681;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * An HTTP server on 127.0.0.1 for the tests: a file of {@code chunks} blocks of 1 KB with the given
 * content type, sent {@code pauseMillis} apart.
 */
final class TestServer implements HttpHandler {
    final HttpServer server;
    final String contentType;
    final int chunks;
    final long pauseMillis;

    TestServer(String contentType, int chunks, long pauseMillis) throws IOException {
        this.contentType = contentType;
        this.chunks = chunks;
        this.pauseMillis = pauseMillis;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, chunks * 1024L);
        OutputStream out = exchange.getResponseBody();
        try {
            for (int i = 0; i < chunks; i++) {
                out.write(new byte[1024]);
                out.flush();
                Thread.sleep(pauseMillis);
            }
        } catch (IOException | InterruptedException e) {
        } finally {
            exchange.close();
        }
    }
}
