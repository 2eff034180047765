/*
 * Wraps the JDK's built-in HttpServer for the tests. The constructor binds and starts it, serve
 * and handle register a handler for a path prefix, url builds the address a client fetches, and
 * close stops the server without waiting.
 */
package com.ixlerel.dev16586.app793250;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * An HTTP server on 127.0.0.1 for the tests, on a free port.
 */
final class LocalServer implements AutoCloseable
{
    final HttpServer server;

    LocalServer() throws IOException
    {
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
    }

    /** Serves body with the given content type at path. */
    LocalServer serve(String path, String contentType, byte[] body)
    {
        return handle(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    LocalServer handle(String path, HttpHandler handler)
    {
        server.createContext(path, handler);
        return this;
    }

    String url(String path)
    {
        // The port is read back from the bound address because it is chosen only when the server
        // binds.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close()
    {
        server.stop(0);
    }
}
