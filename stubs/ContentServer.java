package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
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

/**
 * Stand-in for the app's content server, on loopback at the port of settings.json's addresses.
 * GET /feed/NAME serves the items of feed NAME in stubs/feeds.tsv a page at a time, sorted by the
 * column named by "sort" when given, with the next page's address; POST /form keeps and prints the
 * form; any other path serves that file of stubs/.
 */
public class ContentServer {

    public static final int PORT = 8642;
    public static final int PAGE_SIZE = 3;
    /** The forms posted to /form, in order. */
    public static final List<String> FORMS = new CopyOnWriteArrayList<>();

    private static HttpServer sServer;

    public static void main(String[] args) throws IOException {
        start();
    }

    public static synchronized void start() throws IOException {
        if (sServer != null) return;
        sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        sServer.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                throw new IOException(e);
            }
        });
        sServer.start();
    }

    private static void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (path.equals("/form") && exchange.getRequestMethod().equals("POST")) {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            FORMS.add(form);
            System.out.println("Form received: " + form);
            body = "{}".getBytes();
        } else if (path.startsWith("/feed/")) {
            body = feed(exchange, path).getBytes(StandardCharsets.UTF_8);
        } else if (Files.isRegularFile(Path.of("stubs", path))) {
            body = Files.readAllBytes(Path.of("stubs", path));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String feed(HttpExchange exchange, String path) throws Exception {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        List<String> lines = Files.readAllLines(Path.of("stubs", "feeds.tsv"));
        List<String> columns = Arrays.asList(lines.get(0).split("\t"));
        List<String[]> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            String[] row = line.split("\t");
            if (path.equals("/feed/" + row[0])) rows.add(row);
        }
        int sortColumn = columns.indexOf(query.get("sort"));
        if (sortColumn > 0) rows.sort(Comparator.comparing(row -> row[sortColumn]));

        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        JSONArray items = new JSONArray();
        for (String[] row : rows.subList(Math.min((page - 1) * PAGE_SIZE, rows.size()), Math.min(page * PAGE_SIZE, rows.size()))) {
            JSONObject item = new JSONObject();
            for (int i = 1; i < columns.size(); i++)
                item.put(columns.get(i), row[i].startsWith("/") ? base + row[i] : row[i]);
            items.put(item);
        }
        JSONObject result = new JSONObject().put("items", items);
        if (page * PAGE_SIZE < rows.size())
            result.put("next", base + path + "?page=" + (page + 1) + (query.containsKey("sort") ? "&sort=" + query.get("sort") : ""));
        return result.toString();
    }
}
