/*
 * The popularity server, a stand-in run on this machine for the app's remote one. It ranks the
 * sounds of an app by the play counts in the data file <data folder>/<key>.txt ("id plays" lines,
 * '#' starts a comment), most played first, and answers GET /popular_sounds/<key> in the old
 * protocol: "id|plays" entries joined by ";", or "ERROR" for any other path or a key without data.
 *
 * Start: java stubs/popularity/PopularityServer.java [port, default 8089] [data folder, default
 * stubs/popularity], from the project folder. Tests start it in-process with start().
 */
package popularity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PopularityServer {

    private static final Pattern PATH = Pattern.compile("/popular_sounds/(\\w+(?:\\.\\w+)*)");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path dataFolder = Paths.get(args.length > 1 ? args[1] : "stubs/popularity");
        start(port, dataFolder);
        System.out.println("Popularity server on http://localhost:" + port + "/popular_sounds/<key>, data in " + dataFolder.toAbsolutePath());
    }

    /** Serves on localhost until the returned server is stopped. */
    public static HttpServer start(int port, Path dataFolder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> answer(exchange, dataFolder));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Path dataFolder) throws IOException {
        String body;
        Matcher matcher = PATH.matcher(exchange.getRequestURI().getPath());
        Path dataFile = matcher.matches() ? dataFolder.resolve(matcher.group(1) + ".txt") : null;
        if (!"GET".equals(exchange.getRequestMethod()) || dataFile == null || !Files.isRegularFile(dataFile)) {
            body = "ERROR";
        } else {
            body = ranking(dataFile);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** "id|plays" entries joined by ";", by play count, highest first (file order on ties). */
    private static String ranking(Path dataFile) throws IOException {
        List<String[]> entries = new ArrayList<>();
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            String content = line.replaceAll("#.*", "").trim();
            if (!content.isEmpty()) {
                entries.add(content.split("\\s+"));
            }
        }
        entries.sort((a, b) -> Long.compare(Long.parseLong(b[1]), Long.parseLong(a[1])));
        List<String> answer = new ArrayList<>();
        for (String[] entry : entries) {
            answer.add(entry[0] + "|" + entry[1]);
        }
        return String.join(";", answer);
    }
}
