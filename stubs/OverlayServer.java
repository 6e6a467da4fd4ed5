// Stand-in for the streamer's browser-overlay server, which is outside this app: it takes the alerts that
// NetworkDispatcher POSTs as JSON, refuses a PIN that isn't its own with 403, prints and keeps the others,
// and answers GET / with the alerts so far as plain text. Start: java stubs/OverlayServer.java PORT PIN
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import static java.nio.charset.StandardCharsets.UTF_8;

public class OverlayServer {
    public static final List<String> alerts = new CopyOnWriteArrayList<>();
    static final PrintStream out = new PrintStream(System.out, true, UTF_8);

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
                out.println(alert);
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

    // The string value of a key in a flat JSON object, its escapes undone
    static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\":\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : "";
    }
}
