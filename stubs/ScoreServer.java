/*
 * Stand-in for the game's web server, which is not rebuilt here. Start it with
 * `java stubs/ScoreServer.java PORT`; it listens on 127.0.0.1 and keeps the scores in memory.
 *   /wapsite/SubmitScore.asp?game=&name=&score=&series=  stores one entry
 *   /wapsite/ShowScore.asp?game=&series=&top=            answers the best `top` entries of that
 *                                                        game and series, one "name|score" a line
 * It also stands in for the maker's demo check behind DemoURL, /wapsite/DemoCheck.asp, and that
 * check always refuses: it answers 127, the highest score a DemoVersion can require, so a mode-4
 * demo ends as soon as the check gets through.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {

    record Entry(String name, int score) {}

    static final Map<String, List<Entry>> tables = new HashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(
            new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/wapsite/SubmitScore.asp", exchange -> {
            Map<String, String> query = query(exchange);
            Entry entry;
            try {
                entry = new Entry(query.get("name"), Integer.parseInt(query.get("score")));
            } catch (NumberFormatException e) {
                answer(exchange, 400, "bad score");
                return;
            }
            synchronized (tables) {
                List<Entry> table = tables.computeIfAbsent(
                    query.get("game") + "/" + query.get("series"), key -> new ArrayList<>());
                table.add(entry);
                // best first; a tie keeps the older entry above
                table.sort((a, b) -> Integer.compare(b.score(), a.score()));
            }
            answer(exchange, 200, "OK");
        });
        server.createContext("/wapsite/ShowScore.asp", exchange -> {
            Map<String, String> query = query(exchange);
            StringBuilder body = new StringBuilder();
            synchronized (tables) {
                List<Entry> table = tables.getOrDefault(
                    query.get("game") + "/" + query.get("series"), List.of());
                int top = Integer.parseInt(query.getOrDefault("top", "10"));
                for (Entry entry : table.subList(0, Math.min(top, table.size()))) {
                    body.append(entry.name()).append('|').append(entry.score()).append('\n');
                }
            }
            answer(exchange, 200, body.toString());
        });
        server.createContext("/wapsite/DemoCheck.asp", exchange -> answer(exchange, 200, "127"));
        server.start();
        System.out.println("ScoreServer on http://127.0.0.1:" + args[0]);
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
