// Replacement of the app's backend server: HTTP on 127.0.0.1 (free port), API under /api/<Operation>,
// uploaded and placeholder images under /images/<name>.png, the update file at
// /ProductImages/app_updater.json. Data and logic live in Store.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    private final Store store;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private HttpServer http;
    private ExecutorService pool;

    public BackendServer(Path seedFile) {
        try {
            store = new Store(seedFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Binds 127.0.0.1 on a free port and starts serving. */
    public BackendServer start() {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.start();
        store.setBaseUrl(baseUrl());
        return this;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String apiUrl() {
        return baseUrl() + "/api/";
    }

    public String updaterUrl() {
        return baseUrl() + "/ProductImages/app_updater.json";
    }

    public void setUpdate(int versionCode, boolean required) {
        store.setUpdate(versionCode, required);
    }

    public Store store() {
        return store;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            byte[] body = readAll(ex.getRequestBody());
            if (path.equalsIgnoreCase("/ProductImages/app_updater.json")) {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(store.updateInfo()).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/images/") && path.endsWith(".png")) {
                String name = path.substring("/images/".length(), path.length() - 4);
                byte[] png = name.matches("[A-Za-z0-9_-]+") ? store.image(name) : null;
                if (png == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    send(ex, 200, "image/png", png);
                }
            } else if (path.startsWith("/api/")) {
                String op = path.substring("/api/".length()).replace("/", "").toLowerCase(Locale.ROOT);
                Map<String, String> params;
                if (method.equals("POST")) {
                    params = bodyParams(new String(body, StandardCharsets.UTF_8));
                } else {
                    params = queryParams(ex.getRequestURI().getRawQuery());
                }
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                String bearer = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
                Object result = dispatch(op, method, params, bearer);
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(result).getBytes(StandardCharsets.UTF_8));
            } else {
                sendEmpty(ex, 404);
            }
        } catch (Store.ApiError e) {
            sendEmpty(ex, e.status);
        } catch (RuntimeException e) {
            sendEmpty(ex, 400);
        }
    }

    private Object dispatch(String op, String method, Map<String, String> p, String bearer) {
        boolean post = method.equals("POST");
        String me = store.sessionCustomer(bearer);
        if (op.equals("product")) {
            if (post) {
                return store.postProduct(p.get("Name"), p.get("Description"), p.get("Price"), p.get("Latitude"),
                        p.get("Longitude"), p.get("CustomerId"), p.get("CategoryId"));
            }
            String asker = p.get("CustomerId");
            if (asker == null || asker.trim().isEmpty() || asker.trim().equals("0")) {
                asker = me;
            }
            if (p.containsKey("deletedId")) {
                return store.delete(p.get("deletedId"));
            } else if (p.containsKey("soldProductId")) {
                return store.markSold(p.get("soldProductId"));
            } else if (p.containsKey("reportedProductId")) {
                return store.report(p.get("reportedProductId"));
            } else if (p.containsKey("likedCustomerId")) {
                return store.likedBy(p.get("likedCustomerId"), asker, num(p, "page", 0), num(p, "pageSize", 10));
            } else if (p.containsKey("myCustomerId")) {
                return store.ownedBy(p.get("myCustomerId"), asker, num(p, "page", 0), num(p, "pageSize", 10));
            } else if (p.containsKey("searchText") && !p.containsKey("categoryId")) {
                return store.search(asker, p.get("searchText"), dbl(p, "latitude"), dbl(p, "longtitude"),
                        Math.max(num(p, "page", 1), 1) - 1, num(p, "pageSize", 10));
            } else if (p.containsKey("productId")) {
                return store.single(p.get("productId"), asker);
            }
            return store.nearby(asker, dbl(p, "Latitude"), dbl(p, "Longtitude"),
                    Math.max(num(p, "Page", 1), 1) - 1, num(p, "PageSize", 10), p.get("categoryId"));
        } else if (op.equals("image") && post) {
            return store.postImage(p.get("ProductId"), p.get("Image"));
        } else if (op.equals("account")) {
            if (post) {
                return store.login(p.get("Token"), p.get("DeviceId"));
            } else if (p.containsKey("sendPush")) {
                return Store.empty();
            }
            return store.logout(bearer);
        } else if (op.equals("message")) {
            if (post) {
                Map<String, Object> m = Store.empty();
                m.put("ConversationId", store.sendMessage(p.get("FromId"), p.get("ToId"), p.get("Text"), p.get("ProductId")));
                return m;
            } else if (p.containsKey("readedMessageId")) {
                return store.readChat(p.get("readedMessageId"), me);
            } else if (p.containsKey("toId") && p.containsKey("fromId")) {
                return store.conversationId(p.get("toId"), p.get("fromId"), p.get("productId"));
            } else if (p.containsKey("conversationId")) {
                return store.messages(p.get("conversationId"), num(p, "page", 0), num(p, "pageSize", 10));
            } else if (p.containsKey("senderId") && p.containsKey("receiverId")) {
                return store.messagesBetween(p.get("senderId"), p.get("receiverId"), p.get("productId"),
                        num(p, "page", 0), num(p, "pageSize", 10));
            } else if (p.containsKey("receiverId")) {
                return store.chats(p.get("receiverId"), num(p, "page", 0), num(p, "pageSize", 10));
            }
        } else if (op.equals("like")) {
            if (post) {
                return store.like(p.get("CustomerId"), p.get("ProductId"));
            }
            return store.unlike(p.get("CustomerId"), p.get("ProductId"));
        } else if (op.equals("comment")) {
            if (post) {
                return store.addComment(p.get("CustomerId"), p.get("ProductId"), p.get("Text"));
            }
            return store.comments(p.get("productId"));
        } else if (op.equals("customer") && !post) {
            return store.searchCustomers(p.get("searchText"), Math.max(num(p, "page", 1), 1) - 1, num(p, "pageSize", 10));
        } else if (op.equals("pushnotifications") && !post) {
            if (p.containsKey("readedPushId")) {
                return store.readNotification(p.get("readedPushId"));
            }
            return store.notifications(p.get("userId"));
        }
        throw new Store.ApiError(404, "unknown call " + method + " " + op);
    }

    private static int num(Map<String, String> p, String key, int def) {
        try {
            return Integer.parseInt(p.get(key).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static double dbl(Map<String, String> p, String key) {
        try {
            return Double.parseDouble(p.get(key).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Query-string pairs, keys case-insensitive; a bare key maps to null. */
    private static Map<String, String> queryParams(String raw) {
        Map<String, String> p = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        if (raw == null || raw.isEmpty()) {
            return p;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq < 0) {
                p.put(decode(pair), null);
            } else {
                p.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return p;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** JSON object body (values as strings), or a form-encoded body. */
    private static Map<String, String> bodyParams(String body) {
        String t = body.trim();
        if (!t.startsWith("{")) {
            return queryParams(t);
        }
        Map<String, String> p = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        JsonObject o = JsonParser.parseString(t).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            p.put(e.getKey(), v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
        return p;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendEmpty(HttpExchange ex, int status) throws IOException {
        send(ex, status, "application/json; charset=utf-8", "{}".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Starts the server from stubs/server/seed.json (or the path given) and prints its URLs. */
    public static void main(String[] args) {
        Path seed = Paths.get(args.length > 0 ? args[0] : "stubs/server/seed.json");
        BackendServer server = new BackendServer(seed).start();
        System.out.println("API_URL=" + server.apiUrl());
        System.out.println("UPDATER_URL=" + server.updaterUrl());
    }
}
