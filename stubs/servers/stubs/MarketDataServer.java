// Stand-in for the market data server, which can't be had here. The app's tries and
// tests use it in its place: it serves one JSON object, read fresh from a file on every
// request, at GET /data on 127.0.0.1 only.
//
// Run:   java stubs/servers/stubs/MarketDataServer.java FILE PORT      (PORT 0 = any free port)
// Tests: HttpServer s = MarketDataServer.start(file, 0); ... s.getAddress().getPort(); ... s.stop(0);
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class MarketDataServer {

    /** Starts the server on 127.0.0.1:port (0 = any free port) and returns it, already running. */
    public static HttpServer start(Path file, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                handle(exchange, file);
            }
        });
        server.start(); // default executor: requests run on the server's own thread
        return server;
    }

    private static void handle(HttpExchange exchange, Path file) throws IOException {
        if (!"/data".equals(exchange.getRequestURI().getPath())) {
            send(exchange, 404, "text/plain; charset=utf-8", "not found\n");
            return;
        }
        if (!"GET".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Allow", "GET");
            send(exchange, 405, "text/plain; charset=utf-8", "method not allowed\n");
            return;
        }
        String body;
        try {
            body = Files.readString(file, StandardCharsets.UTF_8); // re-read on every request
        } catch (IOException | RuntimeException e) {
            send(exchange, 500, "text/plain; charset=utf-8", "cannot read " + file + ": " + e + "\n");
            return;
        }
        send(exchange, 200, "application/json; charset=utf-8", body);
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java stubs/servers/stubs/MarketDataServer.java FILE PORT");
            System.exit(2);
        }
        Path file = Path.of(args[0]);
        HttpServer server = start(file, Integer.parseInt(args[1]));
        System.out.println("market data on http://127.0.0.1:" + server.getAddress().getPort() + "/data from " + file);
    }
}
