package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.conscrypt.Conscrypt;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for every server the app calls (its own backends, chain nodes, explorers, market
 * data): one server on this machine, HTTPS on 127.0.0.1:443 and HTTP on 127.0.0.1:80, that the
 * app reaches by the host names it was written with (stubs/hosts, read by the JVM through
 * -Djdk.net.hosts.file). It routes by path, whatever the host, and answers from the state it
 * keeps in memory, seeded from stubs/data.json.
 */
public class Server {

    public static final String DATA = "stubs/data.json";
    public static final String KEY_STORE = "target/stubs.p12";
    public static final char[] KEY_PASSWORD = "monarch".toCharArray();

    private static Server running;
    // requests taken and not yet answered, and when one was last taken or answered
    private static final AtomicInteger open = new AtomicInteger();
    private static volatile long heard = System.nanoTime();

    /** All the stand-in's data: read and changed by the routes, under this object's lock. */
    public final JSONObject state;

    private final List<Route> routes = new ArrayList<>();

    /** One request as a route sees it. */
    public static class Request {
        public final String method, host, path, body;
        public final Map<String, String> query, headers = new LinkedHashMap<>();
        public Matcher match;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            path = exchange.getRequestURI().getRawPath();
            query = form(exchange.getRequestURI().getRawQuery());
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            try (InputStream in = exchange.getRequestBody()) { body = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
        }

        public String header(String name) { return headers.get(name.toLowerCase()); }

        /** The body as JSON, or the form fields of a form-encoded body. */
        public JSONObject json() throws Exception {
            if (body.trim().startsWith("{")) return new JSONObject(body);
            return new JSONObject(form(body));
        }
    }

    /** A reply: status, content type and bytes. */
    public static class Response {
        final int status;
        final String type;
        final byte[] bytes;

        public Response(int status, String type, byte[] bytes) { this.status = status; this.type = type; this.bytes = bytes; }

        public static Response json(Object json) { return new Response(200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8)); }

        public static Response error(int status, String message) {
            return new Response(status, "application/json", new JSONObject(Map.of("error", message)).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Handler { Response handle(Request request) throws Exception; }

    private static class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, String path, Handler handler) { this.method = method; this.path = Pattern.compile(path); this.handler = handler; }
    }

    /** The server of this JVM, started on first call. */
    public static synchronized Server start() throws Exception {
        if (running == null) running = new Server(new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8)));
        return running;
    }

    private Server(JSONObject state) throws Exception {
        this.state = state;
        Mobile.routes(this);
        Coingecko.routes(this);
        News.routes(this);
        Evm.routes(this);
        Slp.routes(this);
        Shell.routes(this);
        Neo.routes(this);
        Users.routes(this);
        Wyre.routes(this);
        Chains.routes(this);
        Totle.routes(this);
        Wallets.routes(this);
        Cardano.routes(this);
        Health.routes(this);
        Celsius.routes(this);
        Pay.routes(this);
        Kyc.routes(this);
        Nodes.routes(this);
        Exchange.routes(this);
        Explorers.routes(this);
        Send.routes(this);

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(KEY_STORE)) { keys.load(in, KEY_PASSWORD); }
        // Conscrypt's TLS, as the app's: Robolectric puts Conscrypt first, and the JDK's own TLS
        // then fails to set up its curves
        Provider conscrypt = Conscrypt.newProvider();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("PKIX", conscrypt);
        keyManagers.init(keys, KEY_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS", conscrypt);
        tls.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create();
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        listen(https, 443);
        listen(HttpServer.create(), 80);
    }

    private void listen(HttpServer server, int port) throws IOException {
        try {
            server.bind(new InetSocketAddress("127.0.0.1", port), 64);
        } catch (BindException inUse) {
            throw new BindException("port " + port + " is taken: is another stand-in running?");
        }
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; }));
        server.start();
    }

    /** Adds a route: method ("GET", "POST", or "*" for any) and a regular expression for the whole path. */
    public void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    /** Milliseconds since the app's last request was taken or answered; 0 while one is open. */
    public static long quietFor() {
        return open.get() > 0 ? 0 : (System.nanoTime() - heard) / 1_000_000;
    }

    private void serve(HttpExchange exchange) throws IOException {
        open.incrementAndGet();
        heard = System.nanoTime();
        try {
            answer(exchange);
        } finally {
            heard = System.nanoTime();
            open.decrementAndGet();
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = new Request(exchange);
            response = Response.error(404, "no route for " + request.method + " " + request.path);
            for (Route route : routes) {
                Matcher m = route.path.matcher(request.path);
                if ((route.method.equals("*") || route.method.equals(request.method)) && m.matches()) {
                    request.match = m;
                    synchronized (this) { response = route.handler.handle(request); }
                    break;
                }
            }
        } catch (Exception e) {
            response = Response.error(400, String.valueOf(e.getMessage()));
        }
        exchange.getResponseHeaders().set("Content-Type", response.type);
        exchange.sendResponseHeaders(response.status, response.bytes.length == 0 ? -1 : response.bytes.length);
        try (OutputStream out = exchange.getResponseBody()) { out.write(response.bytes); }
    }

    static Map<String, String> form(String raw) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return fields;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }
}
