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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's content server, on loopback at the port of settings.json's addresses.
 * GET /feed/NAME?page=N&sort=COLUMN serves feed NAME of stubs/feeds.tsv a page at a time, sorted by
 * the column when given, with the next page's address; POST /form keeps and prints the form; any
 * other path serves that file of stubs/.
 */
public class ContentServer {

    public static final int PORT = 8642;
    public static final int PAGE_SIZE = 3;
    /** The forms posted to /form, in order. */
    public static final List<String> FORMS = new CopyOnWriteArrayList<>();

    private static HttpServer sServer;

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
        Path file = Path.of("stubs", path);
        byte[] body;
        if (path.equals("/form")) {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            FORMS.add(form);
            System.out.println("Form received: " + form);
            body = "{}".getBytes();
        } else if (path.startsWith("/feed/")) {
            body = feed(exchange, path).getBytes(StandardCharsets.UTF_8);
        } else if (Files.isRegularFile(file)) {
            body = Files.readAllBytes(file);
        } else {
            body = null;
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static String parameter(String query, String name) {
        Matcher matcher = Pattern.compile("(^|&)" + name + "=([^&]*)").matcher(query == null ? "" : query);
        return matcher.find() ? matcher.group(2) : null;
    }

    private static String feed(HttpExchange exchange, String path) throws Exception {
        String query = exchange.getRequestURI().getQuery();
        String sort = parameter(query, "sort");
        int page = parameter(query, "page") == null ? 1 : Integer.parseInt(parameter(query, "page"));
        List<String> lines = Files.readAllLines(Path.of("stubs", "feeds.tsv"));
        List<String> columns = Arrays.asList(lines.get(0).split("\t"));
        List<String[]> rows = new ArrayList<>();
        for (String line : lines) if (path.equals("/feed/" + line.split("\t")[0])) rows.add(line.split("\t"));
        if (columns.indexOf(sort) > 0) rows.sort(Comparator.comparing(row -> row[columns.indexOf(sort)]));

        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        JSONArray items = new JSONArray();
        for (String[] row : rows.subList(Math.min((page - 1) * PAGE_SIZE, rows.size()), Math.min(page * PAGE_SIZE, rows.size()))) {
            JSONObject item = new JSONObject();
            for (int i = 1; i < columns.size(); i++) item.put(columns.get(i), row[i].startsWith("/") ? base + row[i] : row[i]);
            items.put(item);
        }
        JSONObject result = new JSONObject().put("items", items);
        if (page * PAGE_SIZE < rows.size())
            result.put("next", base + path + "?page=" + (page + 1) + (sort == null ? "" : "&sort=" + sort));
        return result.toString();
    }
}
