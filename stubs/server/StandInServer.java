/*
 * Stand-in for the SDK's servers, which can't be had here: the log endpoint and the achievement
 * API, in one small JDK HTTP server on this machine (stubs/hosts points the SDK's server names
 * here). It keeps what it receives in memory and answers the SDK's requests:
 *   POST /logstores/sdk-logs/track                          stores a log batch
 *   POST /achievement/api/v1/clients/<id>/                  the client request
 *   GET  .../clients/<id>/achievements/languages/<lang>     the catalogue
 *   GET  .../clients/<id>/users/<user>/achievements/languages/<lang>   the user's progress
 *   POST .../clients/<id>/users/<user>/achievements         uploads progress; answers the
 *                                                           platinum achievement once all others
 *                                                           are complete
 * and, for a run or a test:
 *   POST /stand-in/catalogue        sets the catalogue (a JSON array of achievements)
 *   GET  /stand-in/logs             the stored log batches as one JSON array
 *   GET  /stand-in/progress?user=U  the user's progress as one JSON array
 *   GET  /stand-in/fail?count=N[&on=logs&status=S&code=C&error=E]   the next N achievement (or
 *                                   log) requests fail
 *   GET  /stand-in/reset            forgets everything
 * Run: java stubs/server/StandInServer.java <keystore> <password>: plain HTTP on port 80, HTTPS on
 * 443 with the key in the keystore. Prints "ready" once it listens, or "busy" when a port is taken.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    private static final Pattern CLIENT = Pattern.compile("/achievement/api/v1/clients/([^/]+)/(.*)");
    private static final Pattern USER = Pattern.compile("users/([^/]+)/achievements(/languages/[^/]+)?");
    private static final List<String> logs = new ArrayList<>();
    private static final List<String> clients = new ArrayList<>();
    private static final Map<String, String> catalogue = new LinkedHashMap<>();
    private static final Map<String, Map<String, String>> progress = new LinkedHashMap<>();
    private static int failures;
    private static String failOn;
    private static int failStatus;
    private static String failBody;

    public static void main(String[] args) throws Exception {
        HttpServer plain;
        HttpsServer secure;
        // answers in one go, without waiting on the client's delayed acknowledgement
        System.setProperty("sun.net.httpserver.nodelay", "true");
        try {
            plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException e) {
            System.out.println("busy");
            return;
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[0])) {
            keys.load(in, args[1].toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, args[1].toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
        secure.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (HttpServer server : new HttpServer[]{plain, secure}) {
            server.createContext("/", wrap(StandInServer::handle));
            server.start();
        }
        System.out.println("ready");
    }

    private static HttpHandler wrap(HttpHandler handler) {
        return exchange -> {
            try {
                synchronized (StandInServer.class) {
                    handler.handle(exchange);
                }
            } catch (RuntimeException e) {
                answer(exchange, 500, "{\"success\":false,\"data\":{\"error\":\"" + e + "\"}}");
            }
        };
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (path.startsWith("/stand-in/")) {
            control(exchange, path.substring(10), query == null ? "" : query, body);
            return;
        }
        if (failures > 0 && path.startsWith(failOn)) {
            failures--;
            answer(exchange, failStatus, failBody);
            return;
        }
        if (path.equals("/logstores/sdk-logs/track")) {
            logs.add(body);
            answer(exchange, 200, "{}");
            return;
        }
        Matcher client = CLIENT.matcher(path);
        if (!client.matches()) {
            answer(exchange, 404, "{\"success\":false,\"data\":{\"code\":404,\"error\":\"not_found\"}}");
            return;
        }
        String rest = client.group(2);
        Matcher user = USER.matcher(rest);
        if (rest.isEmpty()) {
            clients.add(client.group(1) + " " + body);
            answer(exchange, 200, "{\"success\":true,\"data\":{}}");
        } else if (rest.startsWith("achievements/languages/")) {
            answer(exchange, 200, "{\"success\":true,\"data\":{\"list\":[" + String.join(",", catalogue.values()) + "]}}");
        } else if (user.matches() && user.group(2) != null) {
            answer(exchange, 200, "{\"success\":true,\"data\":{\"list\":" + userList(user.group(1)) + "}}");
        } else if (user.matches()) {
            answer(exchange, 200, "{\"success\":true,\"data\":" + upload(user.group(1), body) + "}");
        } else {
            answer(exchange, 404, "{\"success\":false,\"data\":{\"code\":404,\"error\":\"not_found\"}}");
        }
    }

    private static void control(HttpExchange exchange, String what, String query, String body) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            if (pair.contains("=")) {
                params.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        String answer = "{}";
        switch (what) {
            case "catalogue":
                catalogue.clear();
                for (String item : items(body)) {
                    catalogue.put(field(item, "achievement_id"), item);
                }
                break;
            case "logs":
                answer = "[" + String.join(",", logs) + "]";
                break;
            case "progress":
                answer = userList(params.get("user"));
                break;
            case "fail":
                failures = Integer.parseInt(params.get("count"));
                failOn = "logs".equals(params.get("on")) ? "/logstores/" : "/achievement/";
                failStatus = Integer.parseInt(params.getOrDefault("status", "500"));
                failBody = "{\"success\":false,\"data\":{\"code\":" + params.getOrDefault("code", "500")
                        + ",\"error\":\"" + params.getOrDefault("error", "server_error")
                        + "\",\"error_description\":\"stand-in failure\"}}";
                break;
            case "reset":
                logs.clear();
                clients.clear();
                catalogue.clear();
                progress.clear();
                failures = 0;
                break;
            default:
                answer(exchange, 404, "{}");
                return;
        }
        answer(exchange, 200, answer);
    }

    /**
     * Stores each uploaded item's step and time; a step at the catalogue's count completes it.
     */
    private static String upload(String user, String body) {
        Map<String, String> reached = progress.computeIfAbsent(user, k -> new LinkedHashMap<>());
        for (String item : items(body.substring(body.indexOf('['), body.lastIndexOf(']') + 1))) {
            String id = field(item, "achievement_id");
            String known = catalogue.get(id);
            if (known == null) {
                continue;
            }
            int step = Integer.parseInt(field(item, "completed_step"));
            reached.put(id, step + "," + field(item, "complete_time") + ","
                    + (step >= Integer.parseInt(field(known, "count_step"))));
        }
        String platinum = null;
        boolean allOthers = true;
        for (Map.Entry<String, String> entry : catalogue.entrySet()) {
            if ("99".equals(field(entry.getValue(), "achievement_type"))) {
                platinum = reached.containsKey(entry.getKey()) ? null : entry.getKey();
            } else {
                String state = reached.get(entry.getKey());
                allOthers &= state != null && state.endsWith("true");
            }
        }
        if (platinum == null || !allOthers) {
            return "{}";
        }
        reached.put(platinum, field(catalogue.get(platinum), "count_step") + "," + System.currentTimeMillis() + ",true");
        return "{\"platinum\":" + catalogue.get(platinum) + "}";
    }

    /**
     * The user's progress: each catalogue item the user has touched, with its progress added.
     */
    private static String userList(String user) {
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, String> entry : progress.getOrDefault(user, new LinkedHashMap<>()).entrySet()) {
            String item = catalogue.get(entry.getKey());
            String[] state = entry.getValue().split(",");
            list.add(item.substring(0, item.lastIndexOf('}')) + ",\"completed_step\":" + state[0]
                    + ",\"complete_time\":" + state[1] + ",\"full_completed\":" + state[2] + "}");
        }
        return "[" + String.join(",", list) + "]";
    }

    /**
     * The top-level objects of a JSON array, as text.
     */
    private static List<String> items(String array) {
        List<String> items = new ArrayList<>();
        int depth = 0;
        int start = 0;
        boolean quoted = false;
        for (int i = 0; i < array.length(); i++) {
            char c = array.charAt(i);
            if (c == '"' && array.charAt(i - 1) != '\\') {
                quoted = !quoted;
            } else if (!quoted && c == '{' && depth++ == 0) {
                start = i;
            } else if (!quoted && c == '}' && --depth == 0) {
                items.add(array.substring(start, i + 1));
            }
        }
        return items;
    }

    /**
     * A top-level string or number field of a flat part of a JSON object, or null.
     */
    private static String field(String object, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(\"([^\"]*)\"|[-0-9.]+|true|false)").matcher(object);
        return !m.find() ? null : m.group(2) != null ? m.group(2) : m.group(1);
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
