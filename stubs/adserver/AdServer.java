/*
 * Stand-in for the ad server, which is not this project's: a small HTTP server on 127.0.0.1.
 * /ad/<unit> answers with stubs/adserver/<unit>.json (a JSON array is served one element per
 * request, in turn); {{base}} in a file becomes this server's address. Other paths serve the file
 * of that name beside it (media, end cards), or else count as a tracking or report hit. Every hit
 * is printed and kept.
 */
package adserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdServer {
    private static final Path DIR = Paths.get("stubs", "adserver");

    private final HttpServer server;
    private final List<String> hits = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> turns = new ConcurrentHashMap<>();

    private AdServer(HttpServer server) {
        this.server = server;
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1 at the given port; 0 takes a free one. */
    public static AdServer start(int port) throws IOException {
        return new AdServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Method and path with query of every request so far, in order. */
    public List<String> hits() {
        return hits;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String hit = exchange.getRequestMethod() + " " + exchange.getRequestURI();
        hits.add(hit);
        System.out.println("[ad server] " + hit);
        exchange.getRequestBody().readAllBytes();

        Path file = DIR.resolve(path.substring(1)).normalize();
        byte[] body = new byte[0];
        String type = "text/plain";
        if (path.startsWith("/ad/")) {
            body = answerAd(path.substring(4)).getBytes(StandardCharsets.UTF_8);
            type = "application/json";
        } else if (file.startsWith(DIR) && !path.endsWith(".json") && Files.isRegularFile(file)) {
            body = Files.readAllBytes(file);
            type = path.endsWith(".mp4") ? "video/mp4" : path.endsWith(".html") ? "text/html" : type;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answerAd(String unit) throws IOException {
        Path file = DIR.resolve(unit + ".json");
        if (!Files.isRegularFile(file)) return "";
        String text = Files.readString(file).replace("{{base}}", url());
        JsonElement json = text.isBlank() ? null : JsonParser.parseString(text);
        if (json == null || !json.isJsonArray()) return text;
        JsonArray answers = json.getAsJsonArray();
        int turn = turns.merge(unit, 1, Integer::sum) - 1;
        return answers.get(turn % answers.size()).toString();
    }
}
