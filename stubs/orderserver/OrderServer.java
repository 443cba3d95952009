/*
 * Stand-in for the order server, on loopback (the app's string resource order_server points here).
 * It keeps codes, tokens and orders in memory, across stop() and start(), and answers JSON:
 *   /cfg                                  {"generate": <address of /generate>}
 *   /code?uid=&app=                       {"code"}      one code per call, bound to the uid
 *   /token?app=                           {"token","ts"}
 *   /generate?code=&token=&goods=...      {"order","price","name"}, price = goods x 100
 *   /notify?code=&token=&order=&money=... {"status":1}
 *   /orders?uid=&app=                     [{"order","flowers","notified"}] of that uid
 * It refuses (HTTP 400) an order of fewer than one flower, unknown codes or tokens, and a notice
 * for an unknown order or a wrong amount. Run it alone with: java orderserver.OrderServer [port]
 */
package orderserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All state is static, so every start() in one process shares the same maps; start() does nothing
 * while a server is already running, and port 0 makes the system pick a free port.
 */
public class OrderServer {
    public static final int PORT = 18686;

    /**
     * One generated order: id, uid and flowers are fixed at /generate, while notified is written
     * by a /notify exchange and read by /orders, hence volatile.
     */
    public static class Order {
        public final String id;
        public final String uid;
        public final int flowers;
        /** The amount of the accepted notice, 0 while none came. */
        public volatile int notified;

        Order(String id, String uid, int flowers) {
            this.id = id;
            this.uid = uid;
            this.flowers = flowers;
        }
    }

    /**
     * Keyed by order id and public, so code in the same process can read orders without going
     * through HTTP.
     */
    public static final Map<String, Order> orders = new ConcurrentHashMap<String, Order>();
    /**
     * Maps each issued code to its uid; /generate copies that uid into the order.
     */
    private static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    /**
     * Only the presence of a key matters; every value is true.
     */
    private static final Map<String, Boolean> tokens = new ConcurrentHashMap<String, Boolean>();
    /**
     * Null while stopped; read and written only inside the synchronized start and stop.
     */
    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        // An unparsable port argument throws NumberFormatException before anything is bound.
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("order server on 127.0.0.1:" + server.getAddress().getPort());
    }

    public static synchronized void start(int port) throws IOException {
        if (server == null) {
            // Binds only the loopback interface, so other hosts cannot connect; a backlog of 0
            // leaves the queue length to the system default.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            // One context serves every path; answer() dispatches on the path itself.
            server.createContext("/", OrderServer::handle);
            server.start();
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            // A delay of 0 stops at once, without waiting for exchanges still in progress.
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        // The Host header, not the bound address, feeds /cfg, so the generate address matches the
        // host and port the client used.
        String body = answer(exchange.getRequestURI().getPath(), parse(exchange.getRequestURI().getRawQuery()),
                exchange.getRequestHeaders().getFirst("Host"));
        // A null answer means refusal and goes out as the fixed error body with 400; anything else
        // is 200.
        byte[] bytes = (body == null ? "{\"error\":\"refused\"}" : body).getBytes(StandardCharsets.UTF_8);
        // The length is the UTF-8 byte count, not the character count, which differs for the
        // Chinese order name.
        exchange.sendResponseHeaders(body == null ? 400 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String answer(String path, Map<String, String> q, String host) {
        // True only when both code and token were issued earlier; a missing parameter becomes "",
        // which is never issued because codes and tokens are UUIDs.
        boolean session = codes.containsKey(q.getOrDefault("code", "")) && tokens.containsKey(q.getOrDefault("token", ""));
        switch (path) {
            case "/cfg":
                return "{\"generate\":\"http://" + host + "/generate\"}";
            case "/code": {
                if (q.get("uid") == null) {
                    return null;
                }
                String code = UUID.randomUUID().toString();
                codes.put(code, q.get("uid"));
                return "{\"code\":\"" + code + "\"}";
            }
            case "/token": {
                String token = UUID.randomUUID().toString();
                tokens.put(token, true);
                // ts is Unix time in seconds, sent as a quoted string.
                return "{\"token\":\"" + token + "\",\"ts\":\"" + System.currentTimeMillis() / 1000 + "\"}";
            }
            case "/generate": {
                // A missing or non-numeric goods yields 0 through number(), which the check below
                // refuses.
                int flowers = number(q.get("goods"));
                if (!session || flowers < 1) {
                    return null;
                }
                // The id is "o" plus the first 8 characters of a random UUID; the owner comes from
                // the code, not from any request parameter.
                Order order = new Order("o" + UUID.randomUUID().toString().substring(0, 8), codes.get(q.get("code")), flowers);
                orders.put(order.id, order);
                return "{\"order\":\"" + order.id + "\",\"price\":\"" + flowers * 100 + "\",\"name\":\"" + flowers + "朵鲜花\"}";
            }
            case "/notify": {
                Order order = orders.get(q.getOrDefault("order", ""));
                // The amount must equal flowers x 100 exactly: for a 3-flower order money=300
                // passes, while 299 or a missing money (read as 0) is refused.
                if (!session || order == null || number(q.get("money")) != order.flowers * 100) {
                    return null;
                }
                // Repeating a valid notice passes again and rewrites the same amount.
                order.notified = order.flowers * 100;
                return "{\"status\":1}";
            }
            case "/orders": {
                StringBuilder list = new StringBuilder();
                for (Order order : orders.values()) {
                    // A missing uid matches no order and gives []; entries follow map iteration
                    // order, not creation order.
                    if (order.uid.equals(q.get("uid"))) {
                        // A comma goes before every entry but the first.
                        list.append(list.length() == 0 ? "" : ",").append("{\"order\":\"").append(order.id)
                                .append("\",\"flowers\":").append(order.flowers).append(",\"notified\":").append(order.notified).append('}');
                    }
                }
                return "[" + list + "]";
            }
            default:
                return null;
        }
    }

    /**
     * Null or any text that is not a plain int gives 0.
     */
    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, String> parse(String query) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null) {
            // The raw query is split before decoding, so an encoded & or = inside a value stays in
            // that value.
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                // Pairs with no '=' or an empty name are dropped; a repeated name keeps its last
                // value.
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }
}
