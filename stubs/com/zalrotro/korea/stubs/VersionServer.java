/*
 * Stand-in for the vendor's version server (see README): serves the version text that
 * Main_Activity's version check reads, on this machine's loopback address.
 */
package com.zalrotro.korea.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class VersionServer {
    private final HttpServer server;

    /** Serves "version" followed by the three-digit version number at /version.txt. */
    public VersionServer(int version) throws IOException {
        byte[] body = String.format("version%03d\n", version).getBytes(StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/version.txt", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/version.txt";
    }

    public void stop() {
        server.stop(0);
    }
}
