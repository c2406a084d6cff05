/*
 * Stand-in for the stories server, which can't be had here: a small HTTP server on 127.0.0.1
 * that serves recipes/getstorie.php?limit=L&offset=O (the stories, newest first) and
 * recipes/getcontent.php?id=ID (that story's parts) from stubs/stories.json.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoriesServer {

    private final List<JSONObject> stories = new ArrayList<>();
    private final HttpServer server;

    /** Starts serving data (a JSON array of stories, each with its PARTS) on a free port. */
    public StoriesServer(File data) throws IOException, JSONException {
        JSONArray all = new JSONArray(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
        for (int i = 0; i < all.length(); i++) {
            stories.add(all.getJSONObject(i));
        }
        Collections.sort(stories, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Integer.compare(b.optInt("ID"), a.optInt("ID"));
            }
        });

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/recipes/getstorie.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = query(exchange);
                JSONArray page = new JSONArray();
                try {
                    int offset = Integer.parseInt(query.get("offset"));
                    int end = Math.min(stories.size(), offset + Integer.parseInt(query.get("limit")));
                    for (int i = offset; i < end; i++) {
                        JSONObject story = new JSONObject(stories.get(i).toString());
                        story.put("NBR", ((JSONArray) story.remove("PARTS")).length());
                        page.put(story);
                    }
                } catch (NumberFormatException | JSONException e) {
                    reply(exchange, 400, "bad limit or offset");
                    return;
                }
                reply(exchange, 200, page.toString());
            }
        });
        server.createContext("/recipes/getcontent.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONArray parts = new JSONArray();
                try {
                    int id = Integer.parseInt(query(exchange).get("id"));
                    for (JSONObject story : stories) {
                        JSONArray texts = story.getJSONArray("PARTS");
                        for (int n = 1; story.getInt("ID") == id && n <= texts.length(); n++) {
                            parts.put(new JSONObject().put("ID", id).put("N", n).put("CONTENT", texts.getString(n - 1)));
                        }
                    }
                } catch (NumberFormatException | JSONException e) {
                    reply(exchange, 400, "bad id");
                    return;
                }
                reply(exchange, 200, parts.toString());
            }
        });
        server.start();
    }

    /** The address to give the app as its api_url. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/recipes/";
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return query;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
