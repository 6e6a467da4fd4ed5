// Stand-in for the streamer's browser-overlay server, outside this app: takes NetworkDispatcher's JSON POST, refuses
// another PIN with 403, prints and keeps each alert; GET / lists them. Start: java stubs/OverlayServer.java PORT PIN
import com.sun.net.httpserver.*;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import static java.nio.charset.StandardCharsets.UTF_8;

public class OverlayServer {
    public static final List<String> alerts = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
    }

    public static HttpServer start(int port, String pin) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            String json = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            if (!ex.getRequestMethod().equals("POST")) {
                answer(ex, 200, String.join("\n", alerts));
            } else if (!field(json, "pin").equals(pin)) {
                answer(ex, 403, "wrong PIN");
            } else {
                String note = field(json, "note");
                String alert = "₹" + field(json, "amount") + " from " + field(json, "sender") + " via "
                        + field(json, "app") + (note.isEmpty() ? "" : ": " + note);
                alerts.add(alert);
                System.out.println(alert);
                answer(ex, 200, "shown");
            }
        });
        server.start();
        return server;
    }

    static void answer(HttpExchange ex, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    // A string value of the flat JSON object, unescaped
    static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\":\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : "";
    }
}
