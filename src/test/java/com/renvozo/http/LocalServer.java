/*
 * Runs the JDK's built-in HTTP server on a free loopback port, started as soon as it is
 * constructed. on registers a handler for a path prefix and wraps it: each request's body is read
 * in full and logged to requests before the handler answers. text and reply build fixed responses,
 * url turns a path into a full address from the bound port, and close stops the server at once.
 */
package com.renvozo.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** An HTTP server on 127.0.0.1 for the net tests: answers per path and records each request. */
public class LocalServer implements AutoCloseable {

    public interface Handler {
        void handle(HttpExchange exchange) throws IOException;
    }

    /** "METHOD uri body" of every request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public LocalServer() throws IOException {
        // Port 0 makes the OS pick a free port, and url reads the chosen one back from the
        // server's address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
    }

    public LocalServer on(String path, Handler handler) {
        server.createContext(path, exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            // The body is drained byte by byte until end of stream so the whole body can be
            // logged; the wrapped handler then finds the stream already consumed.
            for (int b; (b = in.read()) >= 0; ) {
                body.write(b);
            }
            // Handlers run on server threads while tests read requests from their own thread,
            // which is why the list is a CopyOnWriteArrayList.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body.toString("UTF-8"));
            handler.handle(exchange);
            // Closing the exchange after the handler returns ends the response even when a handler
            // wrote nothing.
            exchange.close();
        });
        return this;
    }

    /** A handler that always answers code with text. */
    public static Handler text(int code, String text) {
        return exchange -> reply(exchange, code, text.getBytes("UTF-8"));
    }

    public static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        // Passing the exact byte count sends a fixed-length body; for an empty array the length 0
        // makes the JDK server switch to chunked encoding.
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        // A delay of 0 stops the server without waiting for exchanges still in progress.
        server.stop(0);
    }
}
