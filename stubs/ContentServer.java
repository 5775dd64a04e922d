package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's content server, on loopback. GET /feed/NAME?page=N&sort=COLUMN serves a
 * page of feed NAME of feeds.tsv, with media and art addresses, and the next page's address; POST
 * /form keeps and prints the form; other paths serve files of stubs/.
 */
public class ContentServer {

    private static final int PAGE_SIZE = 3;
    /** The forms posted to /form, in order. */
    public static final List<String> FORMS = new CopyOnWriteArrayList<>();

    private static HttpServer sServer;

    public static synchronized void start() throws IOException {
        if (sServer != null) return;
        sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8642), 0);
        sServer.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Path file = Path.of("stubs", path);
            byte[] body = null;
            if (path.equals("/form")) {
                FORMS.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                System.out.println("Form received: " + FORMS.get(FORMS.size() - 1));
                body = "{}".getBytes();
            } else if (path.startsWith("/feed/")) {
                body = feed(exchange, path).getBytes(StandardCharsets.UTF_8);
            } else if (Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
            }
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        sServer.start();
    }

    private static String parameter(HttpExchange exchange, String name, String fallback) {
        Matcher matcher = Pattern.compile("(^|&)" + name + "=([^&]*)").matcher(String.valueOf(exchange.getRequestURI().getQuery()));
        return matcher.find() ? matcher.group(2) : fallback;
    }

    private static String feed(HttpExchange exchange, String path) throws IOException {
        String sort = parameter(exchange, "sort", null);
        int page = Integer.parseInt(parameter(exchange, "page", "1"));
        List<String> lines = Files.readAllLines(Path.of("stubs", "feeds.tsv"));
        List<String> columns = Arrays.asList(lines.get(0).split("\t"));
        List<String[]> rows = new ArrayList<>();
        for (String line : lines) if (path.equals("/feed/" + line.split("\t")[0])) rows.add(line.split("\t"));
        if (columns.indexOf(sort) > 0) rows.sort(Comparator.comparing(row -> row[columns.indexOf(sort)]));

        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        List<Map<String, String>> items = new ArrayList<>();
        for (String[] row : rows.subList(Math.min((page - 1) * PAGE_SIZE, rows.size()), Math.min(page * PAGE_SIZE, rows.size()))) {
            Map<String, String> item = new HashMap<>(Map.of("media", base + "/media/" + row[1] + ".mp3", "thumbnail", base + "/art.png"));
            for (int i = 1; i < columns.size(); i++) item.put(columns.get(i), row[i]);
            items.add(item);
        }
        Map<String, Object> result = new HashMap<>(Map.of("items", new JSONArray(items)));
        if (page * PAGE_SIZE < rows.size())
            result.put("next", base + path + "?page=" + (page + 1) + (sort == null ? "" : "&sort=" + sort));
        return new JSONObject(result).toString();
    }
}
