/*
 * Stand-in for the app's backend (the hosts named in the code, "*.example" and the real ones that
 * configs name): one small HTTP server on a loopback port. Each area adds the paths its code calls
 * with route(), in a class of its own beside this one, registered in the constructor; a route does
 * the work (stores what is posted, lists it, checks what is sent). Settings point every host of the
 * app at baseUrl(); no run or test leaves the machine.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class LocalServer {

    /** One request as the server received it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String method, String path, Map<String, String> query,
                Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** What a route answers. */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(int status, String json) {
            return new Response(status, "application/json; charset=utf-8",
                    json.getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Route {
        Response handle(Request request) throws IOException;
    }

    private static LocalServer running;

    private final HttpServer server;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** Every request received, in order, for a start or a test to read. */
    public final List<Request> received = new CopyOnWriteArrayList<>();
    /** Whether each request is printed as it comes (the server run alone). */
    private volatile boolean print;

    private LocalServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-server");
            t.setDaemon(true);
            return t;
        }));
        // the areas' routes, one a line
        new UploaderRoutes(this);
        new UpgradeRoutes(this);
        new CoreRoutes(this);

        new AccountRoutes(this);

        new ArtistRoutes(this);
        new MessageRoutes(this);
        new BridgeAuthRoutes(this);

        new PublishRoutes(this);
    }

    /** Starts the server once on a free loopback port (or returns the one running). */
    public static synchronized LocalServer start() throws IOException {
        if (running == null) {
            running = new LocalServer(0);
            running.server.start();
        }
        return running;
    }

    /** The server the app talks to: the running one given as -Dstart.server, else this process's own. */
    public static String url() throws IOException {
        String given = System.getProperty("start.server");
        return given != null ? given : start().baseUrl();
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                parseQuery(exchange.getRequestURI().getRawQuery()), exchange.getRequestHeaders(),
                readAll(exchange.getRequestBody()));
        received.add(request);
        if (print) {
            System.out.println(request.method + " " + request.path);
        }
        Route route = routes.get(request.path);
        Response response;
        try {
            response = route == null
                    ? Response.json(404, "{\"message\":\"no route " + request.path + "\"}")
                    : route.handle(request);
        } catch (RuntimeException e) {
            response = Response.json(500, "{\"message\":\"" + e + "\"}");
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    public static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** Runs the server alone until the process is stopped, printing its address, then each request. */
    public static void main(String[] args) throws Exception {
        System.out.println(start().baseUrl());
        running.print = true;
        Thread.currentThread().join();
    }
}
