/*
 * Stand-in for the SDK's servers, which can't be had here: one small JDK HTTP server on this
 * machine (the hosts file beside it points the SDK's server names here). It keeps what it receives
 * in memory and answers the SDK's requests:
 *   POST /logstores/sdk-logs/track   the log endpoint: stores each JSON batch
 *   GET  /stand-in/logs              the stored batches as one JSON array
 *   GET  /stand-in/fail?count=N      the next N log posts answer 500
 *   GET  /stand-in/reset             forgets everything
 * Run: java stubs/server/StandInServer.java [port]; prints "ready" once it listens, or "busy" when
 * the port is taken.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class StandInServer {
    private static final List<String> logs = new ArrayList<>();
    private static int failures;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            System.out.println("busy");
            return;
        }
        server.createContext("/logstores/sdk-logs/track", StandInServer::track);
        server.createContext("/stand-in/", StandInServer::control);
        server.start();
        System.out.println("ready");
    }

    private static synchronized void track(HttpExchange exchange) throws IOException {
        String body = read(exchange.getRequestBody());
        if (failures > 0) {
            failures--;
            answer(exchange, 500, "{\"error\":\"stand-in failure\"}");
            return;
        }
        logs.add(body);
        answer(exchange, 200, "{}");
    }

    private static synchronized void control(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        if (path.endsWith("/logs")) {
            answer(exchange, 200, "[" + String.join(",", logs) + "]");
            return;
        }
        if (path.endsWith("/fail")) {
            failures = Integer.parseInt(query.substring(query.indexOf('=') + 1));
        } else if (path.endsWith("/reset")) {
            logs.clear();
            failures = 0;
        }
        answer(exchange, 200, "{}");
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
