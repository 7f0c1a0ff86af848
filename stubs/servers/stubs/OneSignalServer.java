// Stand-in for the OneSignal REST API (View notifications / View notification), which can't
// be had here. The app's tries and tests use it in its place. Written from OneSignal's public
// API documentation; the notifications come from a JSON array file, re-read on every request.
//
// Run:   java stubs/servers/stubs/OneSignalServer.java FILE APP_ID REST_KEY PAGE_SIZE PORT  (PORT 0 = any)
// Tests: HttpServer s = OneSignalServer.start(file, appId, key, pageSize, 0); ... s.stop(0);
//
//   GET /api/v1/notifications?app_id=APP[&limit=L][&offset=N]  -> {"total_count","offset","limit","notifications"}
//   GET /api/v1/notifications/{id}?app_id=APP                  -> the notification object
// Errors as OneSignal's SDK error catalog and user reports show the real API answering ({"errors":[...]}):
// wrong or missing "Authorization: Basic KEY" -> 403; missing app_id -> 400; an app_id the key does not
// belong to -> 403; unknown id -> 404. (The current API also takes "Authorization: Key ..."; not here.)
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class OneSignalServer {

    static final String PREFIX = "/api/v1/notifications";
    static final String ACCESS_DENIED = "Access denied.  Please include an 'Authorization: ...' header with a valid"
            + " API key (https://documentation.onesignal.com/docs/en/keys-and-ids#api-keys).";
    static final String NO_APP_ID = "app_id not found. You may be missing a Content-Type: application/json header.";

    /** Starts the server on 127.0.0.1:port (0 = any free port) and returns it, already running. */
    public static HttpServer start(Path file, String appId, String restKey, int pageSize, int port) throws IOException {
        if (pageSize < 1) throw new IllegalArgumentException("page size must be at least 1: " + pageSize);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, file, appId, restKey, pageSize);
            } catch (RuntimeException e) { // unreadable or malformed notifications file
                send(exchange, 500, error("Stand-in cannot use its notifications file: " + e.getMessage()));
            } finally {
                exchange.close();
            }
        });
        server.start(); // default executor: requests run on the server's own thread
        return server;
    }

    private static void handle(HttpExchange ex, Path file, String appId, String restKey, int pageSize) throws IOException {
        String path = ex.getRequestURI().getPath(); // percent-decoded
        String id = path.startsWith(PREFIX + "/") ? path.substring(PREFIX.length() + 1) : null;
        if (!path.equals(PREFIX) && (id == null || id.isEmpty() || id.contains("/"))) {
            send(ex, 404, error("Not Found"));
            return;
        }
        // Unlike the real API, which creates notifications with POST on this path and cancels one
        // with DELETE on its id, those methods get 405 here.
        if (!"GET".equals(ex.getRequestMethod())) {
            send(ex, 405, error("Method Not Allowed"));
            return;
        }
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        if (!("Basic " + restKey).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            send(ex, 403, error(ACCESS_DENIED));
        } else if (query.getOrDefault("app_id", "").isEmpty()) {
            send(ex, 400, error(NO_APP_ID));
        } else if (!query.get("app_id").equals(appId)) {
            send(ex, 403, error(ACCESS_DENIED)); // the key does not belong to that app
        } else {
            List<String> all = splitArray(read(file)); // re-read on every request
            if (id != null) {
                String found = all.stream().filter(n -> id.equals(topLevelId(n))).findFirst().orElse(null);
                send(ex, found == null ? 404 : 200, found == null ? error("Notification not found") : found);
            } else {
                int offset = Math.max(0, parseInt(query.get("offset"), 0));
                int limit = Math.min(pageSize, parseInt(query.get("limit"), pageSize));
                if (limit < 1) limit = pageSize;
                int from = Math.min(offset, all.size());
                List<String> page = all.subList(from, from + Math.min(limit, all.size() - from));
                send(ex, 200, "{\"total_count\":" + all.size() + ",\"offset\":" + offset + ",\"limit\":" + limit
                        + ",\"notifications\":[" + String.join(",", page) + "]}");
            }
        }
    }

    /** Splits a top-level JSON array into the texts of its elements, as they stand (trimmed). */
    static List<String> splitArray(String json) {
        String s = json.strip();
        if (!s.startsWith("[")) throw new IllegalArgumentException("not a JSON array");
        List<String> out = new ArrayList<>();
        StringBuilder open = new StringBuilder(); // brackets opened inside the current element
        boolean inString = false;
        for (int i = 1, start = 1; i < s.length(); i++) {
            char c = s.charAt(i);
            if (inString) {
                if (c == '\\') i++; // skip the escaped character
                else if (c == '"') inString = false;
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                open.append(c);
            } else if ((c == '}' || c == ']') && open.length() > 0) {
                if (open.charAt(open.length() - 1) != (c == '}' ? '{' : '[')) throw new IllegalArgumentException("mismatched " + c);
                open.setLength(open.length() - 1);
            } else if (open.length() == 0 && (c == ',' || c == ']')) { // at the top level of the array
                String element = s.substring(start, i).strip();
                if (element.isEmpty() && (c == ',' || !out.isEmpty())) throw new IllegalArgumentException("empty element");
                if (!element.isEmpty()) out.add(element);
                if (c == ']' && i != s.length() - 1) throw new IllegalArgumentException("text after the array");
                if (c == ']') return out;
                start = i + 1;
            } else if (c == '}') {
                throw new IllegalArgumentException("unbalanced }");
            }
        }
        throw new IllegalArgumentException("unterminated array or string");
    }

    /** The top-level "id" string of a JSON object's text, or null (ids inside nested values are ignored). */
    static String topLevelId(String object) {
        int depth = 0;
        for (int i = 0; i < object.length(); i++) {
            char c = object.charAt(i);
            if (c == '{' || c == '[') depth++;
            else if (c == '}' || c == ']') depth--;
            else if (c == '"') {
                StringBuilder text = new StringBuilder();
                i = readString(object, i, text);
                int next = skipSpace(object, i + 1);
                if (depth == 1 && next < object.length() && object.charAt(next) == ':' && text.toString().equals("id")) {
                    int value = skipSpace(object, next + 1);
                    if (value >= object.length() || object.charAt(value) != '"') return null;
                    StringBuilder id = new StringBuilder();
                    readString(object, value, id);
                    return id.toString();
                }
            }
        }
        return null;
    }

    /** Decodes the JSON string starting at the quote at {@code open} into {@code out}; returns its closing quote. */
    private static int readString(String s, int open, StringBuilder out) {
        for (int i = open + 1; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"') return i;
            if (c != '\\') { out.append(c); continue; }
            char e = s.charAt(++i);
            switch (e) {
                case 'b' -> out.append('\b');
                case 'f' -> out.append('\f');
                case 'n' -> out.append('\n');
                case 'r' -> out.append('\r');
                case 't' -> out.append('\t');
                case 'u' -> { out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; }
                default -> out.append(e); // \" \\ \/
            }
        }
        throw new IllegalArgumentException("unterminated string");
    }

    private static String read(Path file) {
        try { return Files.readString(file, StandardCharsets.UTF_8); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    private static int skipSpace(String s, int i) {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        return i;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            query.putIfAbsent(key, value); // the first occurrence wins
        }
        return query;
    }

    private static int parseInt(String text, int fallback) { // missing or invalid -> fallback
        try { return text == null ? fallback : Integer.parseInt(text.strip()); } catch (NumberFormatException e) { return fallback; }
    }

    private static String error(String message) {
        return "{\"errors\":[\"" + message.replace("\\", "\\\\").replace("\"", "\\\"") + "\"]}";
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 5) {
            System.err.println("usage: java stubs/servers/stubs/OneSignalServer.java FILE APP_ID REST_KEY PAGE_SIZE PORT");
            System.exit(2);
        }
        Path file = Path.of(args[0]);
        HttpServer server = start(file, args[1], args[2], Integer.parseInt(args[3]), Integer.parseInt(args[4]));
        System.out.println("OneSignal stand-in on http://127.0.0.1:" + server.getAddress().getPort() + PREFIX
                + " for app " + args[1] + ", page size " + args[3] + ", from " + file);
    }
}
