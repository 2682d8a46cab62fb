/*
 * Serves fixed bodies from the JDK HTTP server. serve adds a context per path, and its handler
 * sends the full length up front, then writes 1 KB pieces, flushing and pausing after each. Port 0
 * picks a free port that url reads back.
 */
package com.mivorio.dev214032.app202681;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * An HTTP server on 127.0.0.1 for tests and tries: each path answers with a body, sent 1 KB at a
 * time with a pause between, under the given content type.
 */
final class TestServer {
    final HttpServer server;

    TestServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // No executor is set, so handlers run one at a time on the server's own thread, and a slow
        // body holds back other requests.
        server.start();
    }

    TestServer serve(String path, final String contentType, final byte[] body, final long pauseMillis) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getResponseHeaders().set("Content-Type", contentType);
                // HttpExchange treats a length of 0 as chunked, so an empty body goes out chunked.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                try {
                    for (int sent = 0; sent < body.length; sent += 1024) {
                        out.write(body, sent, Math.min(1024, body.length - sent));
                        out.flush();
                        Thread.sleep(pauseMillis);
                    }
                } catch (IOException | InterruptedException e) {
                } finally {
                    exchange.close();
                }
            }
        });
        return this;
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    void stop() {
        server.stop(0);
    }
}
