/*
 * Stand-in for the servers the app talks to, which can't be reached here: the company-data API,
 * the statistics data, the analytics tracker, the news feed and the geocoder. Plain Java on the
 * JDK's HTTP server, listening on 127.0.0.1 and serving from the data files in stubs/server/data.
 */
package uk.gov.renrenex.android.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class StandInServer {

    private final HttpServer server;
    private final String key;

    public StandInServer(int port, String key) throws IOException {
        this.key = key;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on a free port and points the app's settings at it, with a key for this run. */
    public static StandInServer startForApp() throws IOException {
        String key = System.getProperty("chs.key", UUID.randomUUID().toString());
        StandInServer server = new StandInServer(0, key);
        String host = "127.0.0.1:" + server.server.getAddress().getPort();
        for (String name : new String[] {"chs", "data", "stats", "twitter", "maps"}) {
            System.setProperty(name + ".scheme", "http");
            System.setProperty(name + ".host", host);
        }
        System.setProperty("chs.key", key);
        return server;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        send(exchange, 404, "application/json", "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
