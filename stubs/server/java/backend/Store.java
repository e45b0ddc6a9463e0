// Replacement of the app's backend server: the in-memory data and the logic behind each API call.
// Loaded from seed.json; likes, comments and messages of the seed are replayed through the same
// methods the API uses, so they create notifications as live calls do.
package backend;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Store {

    /** Failure answered with this HTTP status and body "{}". */
    public static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final int status;

        public ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static class Customer {
        public String Id, Name, Surname, CustomerImage, Token, DeviceId;
    }

    public static class Product {
        public int Id;
        public String Name, Description, CustomerId, CategoryId;
        public double Price, Latitude, Longitude;
        public List<String> Images = new ArrayList<String>();
        public boolean IsSold;
        public int ReportCount;
        public long created;
        public Set<String> likedBy = new LinkedHashSet<String>();
    }

    public static class Comment {
        public int Id;
        public String CustomerId, ProductId, Text;
        public long created;
    }

    public static class Msg {
        public int Id;
        public String FromId, ToId, Text;
        public boolean IsReaded;
        public long created;
    }

    public static class Conversation {
        public int Id;
        public String ProductId, firstId, secondId;
        public List<Msg> messages = new ArrayList<Msg>();
    }

    public static class Notification {
        public int Id;
        public String CustomerId; // receiver
        public int PushType;
        public String PushMessage, message, FromId, ProductId, ConversationId;
        public boolean IsReaded;
        public long created;
    }

    static class Seed {
        Map<String, Object> update;
        List<Customer> customers;
        List<Product> products;
        List<Map<String, String>> likes, comments, messages;
    }

    private final Path imagesDir;
    private String baseUrl = "";
    private int versionCode;
    private boolean required;
    private long seedClock;
    private int nextCustomer = 1, nextProduct = 1, nextComment = 1, nextMsg = 1, nextConversation = 1,
            nextNotification = 1, nextImage = 1;
    private final List<Customer> customers = new ArrayList<Customer>();
    private final List<Product> products = new ArrayList<Product>();
    private final List<Comment> comments = new ArrayList<Comment>();
    private final List<Conversation> conversations = new ArrayList<Conversation>();
    private final List<Notification> notifications = new ArrayList<Notification>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

    public Store(Path seedFile) throws IOException {
        imagesDir = seedFile.toAbsolutePath().getParent().resolve("images");
        Seed seed;
        try (Reader r = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(r, Seed.class);
        }
        versionCode = ((Number) seed.update.get("versionCode")).intValue();
        required = Boolean.TRUE.equals(seed.update.get("required"));
        // seeded items get times a minute apart, ending no later than now (an action takes at most 2)
        seedClock = System.currentTimeMillis() - 60000L * (seed.products.size() + 2 * (seed.likes.size()
                + seed.comments.size() + seed.messages.size()) + 1);
        for (Customer c : seed.customers) {
            customers.add(c);
            nextCustomer = Math.max(nextCustomer, Integer.parseInt(c.Id) + 1);
        }
        for (Product p : seed.products) {
            p.created = now();
            products.add(p);
            nextProduct = Math.max(nextProduct, p.Id + 1);
        }
        for (Map<String, String> l : seed.likes) {
            like(l.get("CustomerId"), l.get("ProductId"));
        }
        for (Map<String, String> c : seed.comments) {
            addComment(c.get("CustomerId"), c.get("ProductId"), c.get("Text"));
        }
        for (Map<String, String> m : seed.messages) {
            String id = sendMessage(m.get("FromId"), m.get("ToId"), m.get("Text"), m.get("ProductId"));
            List<Msg> msgs = conversation(id).messages;
            msgs.get(msgs.size() - 1).IsReaded = "true".equals(m.get("IsReaded"));
        }
        seedClock = 0;
    }

    private long now() {
        if (seedClock != 0) {
            seedClock += 60000L;
            return seedClock;
        }
        return System.currentTimeMillis();
    }

    synchronized void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** Absolute URL of an image path kept relative ("images/x.png"). */
    String abs(String path) {
        if (path == null || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return baseUrl + "/" + path;
    }

    private static String date(long t, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(t));
    }

    private static String date(long t) {
        return date(t, "yyyy-MM-dd'T'HH:mm:ss");
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        if (size <= 0) {
            size = 10;
        }
        int from = Math.max(page, 0) * size;
        if (from >= all.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static Map<String, Object> data(Object data) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("Data", data);
        return m;
    }

    static Map<String, Object> empty() {
        return new LinkedHashMap<String, Object>();
    }

    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static double haversineKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.asin(Math.sqrt(h));
    }

    // ---- lookups (also for tests) ----

    public synchronized Customer customer(String id) {
        for (Customer c : customers) {
            if (c.Id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    public synchronized Product product(int id) {
        for (Product p : products) {
            if (p.Id == id) {
                return p;
            }
        }
        return null;
    }

    private Product productOrFail(String id) {
        Product p = null;
        try {
            p = product(Integer.parseInt(id.trim()));
        } catch (RuntimeException e) {
            // falls through to 404
        }
        if (p == null) {
            throw new ApiError(404, "no product " + id);
        }
        return p;
    }

    private Customer customerOrFail(String id) {
        Customer c = customer(id);
        if (c == null) {
            throw new ApiError(400, "no customer " + id);
        }
        return c;
    }

    public synchronized Conversation conversation(String id) {
        for (Conversation c : conversations) {
            if (String.valueOf(c.Id).equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** Customer id of a session token given out at login, or null. */
    public synchronized String sessionCustomer(String accessToken) {
        return accessToken == null ? null : sessions.get(accessToken);
    }

    public synchronized List<Notification> notificationsOf(String customerId) {
        List<Notification> list = new ArrayList<Notification>();
        for (Notification n : notifications) {
            if (n.CustomerId.equals(customerId)) {
                list.add(n);
            }
        }
        return list;
    }

    public synchronized List<Comment> commentsOf(int productId) {
        List<Comment> list = new ArrayList<Comment>();
        for (Comment c : comments) {
            if (c.ProductId.equals(String.valueOf(productId))) {
                list.add(c);
            }
        }
        return list;
    }

    // ---- update file ----

    public synchronized void setUpdate(int versionCode, boolean required) {
        this.versionCode = versionCode;
        this.required = required;
    }

    synchronized Map<String, Object> updateInfo() {
        Map<String, Object> m = empty();
        m.put("versionCode", versionCode);
        m.put("required", required);
        return m;
    }

    // ---- products ----

    private Map<String, Object> productJson(Product p, String asker, double distance) {
        Customer owner = customer(p.CustomerId);
        List<String> images = new ArrayList<String>();
        for (String i : p.Images) {
            images.add(abs(i));
        }
        Map<String, Object> m = empty();
        m.put("Id", p.Id);
        m.put("Name", p.Name);
        m.put("Description", p.Description);
        m.put("Price", p.Price);
        m.put("Latitude", p.Latitude);
        m.put("Longitude", p.Longitude);
        m.put("CreatedDate", date(p.created));
        m.put("CustomerId", p.CustomerId);
        m.put("Distance", distance);
        m.put("Images", images);
        m.put("CustomerName", owner == null ? "" : owner.Name);
        m.put("CustomerSurname", owner == null ? "" : owner.Surname);
        m.put("CustomerImage", owner == null ? null : abs(owner.CustomerImage));
        m.put("LikeCount", String.valueOf(p.likedBy.size()));
        m.put("IsLiked", asker != null && p.likedBy.contains(asker));
        m.put("IsSold", p.IsSold);
        return m;
    }

    /** Products sorted by distance from (lat, lng), one page (0-based index). */
    private Map<String, Object> byDistance(List<Product> list, final double lat, final double lng,
            String asker, int page, int size) {
        List<Product> sorted = new ArrayList<Product>(list);
        Collections.sort(sorted, new Comparator<Product>() {
            @Override
            public int compare(Product a, Product b) {
                return Double.compare(haversineKm(lat, lng, a.Latitude, a.Longitude),
                        haversineKm(lat, lng, b.Latitude, b.Longitude));
            }
        });
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Product p : page(sorted, page, size)) {
            out.add(productJson(p, asker, haversineKm(lat, lng, p.Latitude, p.Longitude)));
        }
        return data(out);
    }

    /** Newest first, one page (0-based index); Distance is 0 as no point is given. */
    private Map<String, Object> newestFirst(List<Product> list, String asker, int page, int size) {
        List<Product> sorted = new ArrayList<Product>(list);
        Collections.sort(sorted, new Comparator<Product>() {
            @Override
            public int compare(Product a, Product b) {
                return b.Id - a.Id;
            }
        });
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Product p : page(sorted, page, size)) {
            out.add(productJson(p, asker, 0.0));
        }
        return data(out);
    }

    public synchronized Map<String, Object> nearby(String asker, double lat, double lng, int page,
            int size, String categoryId) {
        boolean all = categoryId == null || categoryId.trim().isEmpty() || categoryId.trim().equals("0");
        List<Product> list = new ArrayList<Product>();
        for (Product p : products) {
            if (all || categoryId.trim().equals(p.CategoryId)) {
                list.add(p);
            }
        }
        return byDistance(list, lat, lng, asker, page, size);
    }

    public synchronized Map<String, Object> search(String asker, String text, double lat, double lng,
            int page, int size) {
        String key = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        List<Product> list = new ArrayList<Product>();
        for (Product p : products) {
            String d = p.Description == null ? "" : p.Description.toLowerCase(Locale.ROOT);
            String n = p.Name == null ? "" : p.Name.toLowerCase(Locale.ROOT);
            if (d.contains(key) || n.contains(key)) {
                list.add(p);
            }
        }
        return byDistance(list, lat, lng, asker, page, size);
    }

    public synchronized Map<String, Object> single(String productId, String asker) {
        return data(productJson(productOrFail(productId), asker, 0.0));
    }

    public synchronized Map<String, Object> ownedBy(String customerId, String asker, int page, int size) {
        List<Product> list = new ArrayList<Product>();
        for (Product p : products) {
            if (p.CustomerId.equals(customerId)) {
                list.add(p);
            }
        }
        return newestFirst(list, asker, page, size);
    }

    public synchronized Map<String, Object> likedBy(String customerId, String asker, int page, int size) {
        List<Product> list = new ArrayList<Product>();
        for (Product p : products) {
            if (p.likedBy.contains(customerId)) {
                list.add(p);
            }
        }
        return newestFirst(list, asker, page, size);
    }

    public synchronized Map<String, Object> postProduct(String name, String description, String price,
            String lat, String lng, String customerId, String categoryId) {
        customerOrFail(customerId);
        Product p = new Product();
        try {
            p.Price = Double.parseDouble(price.trim().replace(',', '.'));
            p.Latitude = Double.parseDouble(lat.trim());
            p.Longitude = Double.parseDouble(lng.trim());
        } catch (RuntimeException e) {
            throw new ApiError(400, "bad number");
        }
        p.Id = nextProduct++;
        p.Name = name;
        p.Description = description;
        p.CustomerId = customerId;
        p.CategoryId = categoryId;
        p.created = now();
        products.add(p);
        Map<String, Object> m = empty();
        m.put("ProductId", p.Id);
        return m;
    }

    public synchronized Map<String, Object> postImage(String productId, String base64) {
        Product p = productOrFail(productId);
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(base64.replaceAll("\\s", ""));
        } catch (RuntimeException e) {
            throw new ApiError(400, "bad image");
        }
        String name = "upload" + (nextImage++);
        uploads.put(name, bytes);
        String path = "images/" + name + ".png";
        p.Images.add(path);
        Map<String, Object> m = empty();
        m.put("ImageUrl", abs(path));
        return m;
    }

    /** Bytes of an uploaded image, or of a placeholder file beside the seed; null if none. */
    public synchronized byte[] image(String name) throws IOException {
        if (uploads.containsKey(name)) {
            return uploads.get(name);
        }
        Path f = imagesDir.resolve(name + ".png");
        return Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
    }

    public synchronized Map<String, Object> delete(String productId) {
        products.remove(productOrFail(productId));
        return empty();
    }

    public synchronized Map<String, Object> markSold(String productId) {
        productOrFail(productId).IsSold = true;
        return empty();
    }

    public synchronized Map<String, Object> report(String productId) {
        productOrFail(productId).ReportCount++;
        return empty();
    }

    // ---- likes and comments ----

    public synchronized Map<String, Object> like(String customerId, String productId) {
        Customer c = customerOrFail(customerId);
        Product p = productOrFail(productId);
        if (p.likedBy.add(c.Id)) {
            notify(p.CustomerId, 3, c, "<b>" + html(c.Name + " " + c.Surname) + "</b> liked your product.",
                    "", p, null);
        }
        return empty();
    }

    public synchronized Map<String, Object> unlike(String customerId, String productId) {
        Customer c = customerOrFail(customerId);
        productOrFail(productId).likedBy.remove(c.Id);
        return empty();
    }

    public synchronized Map<String, Object> comments(String productId) {
        Product p = productOrFail(productId);
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Comment c : commentsOf(p.Id)) {
            Customer who = customer(c.CustomerId);
            Map<String, Object> m = empty();
            m.put("Id", String.valueOf(c.Id));
            m.put("CustomerId", c.CustomerId);
            m.put("ProductId", c.ProductId);
            m.put("Text", c.Text);
            m.put("CreateDate", date(c.created));
            m.put("CustomerName", who == null ? "" : who.Name);
            m.put("CustomerSurname", who == null ? "" : who.Surname);
            m.put("CustomerImage", who == null ? null : abs(who.CustomerImage));
            out.add(m);
        }
        return data(out);
    }

    public synchronized Map<String, Object> addComment(String customerId, String productId, String text) {
        Customer who = customerOrFail(customerId);
        Product p = productOrFail(productId);
        if (text == null || text.trim().isEmpty()) {
            throw new ApiError(400, "empty comment");
        }
        Comment c = new Comment();
        c.Id = nextComment++;
        c.CustomerId = who.Id;
        c.ProductId = String.valueOf(p.Id);
        c.Text = text;
        c.created = now();
        comments.add(c);
        notify(p.CustomerId, 2, who, "<b>" + html(who.Name + " " + who.Surname)
                + "</b> commented on your product: " + html(text), text, p, null);
        return empty();
    }

    // ---- accounts ----

    public synchronized Map<String, Object> login(String facebookToken, String deviceId) {
        if (facebookToken == null || facebookToken.trim().isEmpty()) {
            throw new ApiError(400, "no token");
        }
        Customer c = null;
        for (Customer x : customers) {
            if (facebookToken.equals(x.Token)) {
                c = x;
            }
        }
        if (c == null) {
            c = new Customer();
            c.Id = String.valueOf(nextCustomer++);
            c.Name = "User" + c.Id;
            c.Surname = "";
            c.CustomerImage = "images/avatar.png";
            c.Token = facebookToken;
            customers.add(c);
        }
        c.DeviceId = deviceId;
        String session = UUID.randomUUID().toString();
        sessions.put(session, c.Id);
        Map<String, Object> m = empty();
        m.put("Id", c.Id);
        m.put("CustomerName", c.Name);
        m.put("CustomerSurname", c.Surname);
        m.put("CustomerImage", abs(c.CustomerImage));
        m.put("access_token", session);
        return m;
    }

    public synchronized Map<String, Object> logout(String accessToken) {
        if (accessToken != null) {
            sessions.remove(accessToken);
        }
        return empty();
    }

    public synchronized Map<String, Object> searchCustomers(String text, int page, int size) {
        String key = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        List<Customer> found = new ArrayList<Customer>();
        for (Customer c : customers) {
            if (c.Name.toLowerCase(Locale.ROOT).contains(key) || c.Surname.toLowerCase(Locale.ROOT).contains(key)) {
                found.add(c);
            }
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Customer c : page(found, page, size)) {
            Map<String, Object> m = empty();
            m.put("Id", c.Id);
            m.put("Name", c.Name);
            m.put("Surname", c.Surname);
            m.put("CustomerImage", abs(c.CustomerImage));
            list.add(m);
        }
        Map<String, Object> r = empty();
        r.put("TotalCount", String.valueOf(found.size()));
        r.put("CustomerList", list);
        return data(r);
    }

    // ---- chats ----

    private Conversation find(String productId, String a, String b) {
        for (Conversation c : conversations) {
            boolean same = (c.firstId.equals(a) && c.secondId.equals(b)) || (c.firstId.equals(b) && c.secondId.equals(a));
            if (same && String.valueOf(c.ProductId).equals(String.valueOf(productId))) {
                return c;
            }
        }
        return null;
    }

    public synchronized Map<String, Object> conversationId(String toId, String fromId, String productId) {
        Conversation c = find(productId, toId, fromId);
        Map<String, Object> m = empty();
        m.put("ConversationId", c == null ? null : String.valueOf(c.Id));
        return m;
    }

    /** Adds a message, creating the conversation when needed; returns the conversation id. */
    public synchronized String sendMessage(String fromId, String toId, String text, String productId) {
        Customer from = customerOrFail(fromId);
        customerOrFail(toId);
        if (text == null || text.trim().isEmpty()) {
            throw new ApiError(400, "empty message");
        }
        Product p = productId == null ? null : product(parseId(productId));
        Conversation c = find(productId, fromId, toId);
        if (c == null) {
            c = new Conversation();
            c.Id = nextConversation++;
            c.ProductId = productId;
            c.firstId = fromId;
            c.secondId = toId;
            conversations.add(c);
        }
        Msg m = new Msg();
        m.Id = nextMsg++;
        m.FromId = fromId;
        m.ToId = toId;
        m.Text = text;
        m.created = now();
        c.messages.add(m);
        notify(toId, 1, from, "<b>" + html(from.Name + " " + from.Surname) + "</b> sent you a message: "
                + html(text), text, p, String.valueOf(c.Id));
        return String.valueOf(c.Id);
    }

    private static int parseId(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public synchronized Map<String, Object> chats(final String receiverId, int page, int size) {
        List<Conversation> mine = new ArrayList<Conversation>();
        for (Conversation c : conversations) {
            if (!c.messages.isEmpty() && (c.firstId.equals(receiverId) || c.secondId.equals(receiverId))) {
                mine.add(c);
            }
        }
        Collections.sort(mine, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return last(b).Id - last(a).Id;
            }
        });
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Conversation c : page(mine, page, size)) {
            Msg last = last(c);
            Customer other = customer(c.firstId.equals(receiverId) ? c.secondId : c.firstId);
            Product p = c.ProductId == null ? null : product(parseId(c.ProductId));
            Map<String, Object> m = empty();
            m.put("Id", String.valueOf(c.Id));
            m.put("ConversationId", String.valueOf(c.Id));
            m.put("ProductId", c.ProductId);
            m.put("ProductImage", p == null || p.Images.isEmpty() ? null : abs(p.Images.get(0)));
            m.put("FromId", last.FromId);
            m.put("ToId", other.Id);
            m.put("ToName", other.Name);
            m.put("ToSurName", other.Surname);
            m.put("ToImage", abs(other.CustomerImage));
            m.put("Text", last.Text);
            m.put("IsReaded", last.IsReaded);
            m.put("CreatedDate", date(last.created));
            m.put("IsFromDelete", false);
            m.put("IsToDelete", false);
            out.add(m);
        }
        return data(out);
    }

    private static Msg last(Conversation c) {
        return c.messages.get(c.messages.size() - 1);
    }

    private Map<String, Object> messagesJson(Conversation c, int page, int size) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        if (c != null) {
            List<Msg> newest = new ArrayList<Msg>(c.messages);
            Collections.reverse(newest);
            for (Msg msg : page(newest, page, size)) {
                Customer to = customer(msg.ToId);
                Map<String, Object> m = empty();
                m.put("Id", String.valueOf(msg.Id));
                m.put("FromId", msg.FromId);
                m.put("ToId", msg.ToId);
                m.put("ToName", to == null ? "" : to.Name);
                m.put("ToSurName", to == null ? "" : to.Surname);
                m.put("ProductId", c.ProductId);
                m.put("Text", msg.Text);
                m.put("CreateDate", date(msg.created));
                m.put("IsReaded", msg.IsReaded);
                m.put("IsFromDelete", false);
                m.put("IsToDelete", false);
                out.add(m);
            }
        }
        return data(out);
    }

    public synchronized Map<String, Object> messages(String conversationId, int page, int size) {
        Conversation c = conversation(conversationId);
        if (c == null) {
            throw new ApiError(404, "no conversation " + conversationId);
        }
        return messagesJson(c, page, size);
    }

    public synchronized Map<String, Object> messagesBetween(String senderId, String receiverId, String productId,
            int page, int size) {
        return messagesJson(find(productId, senderId, receiverId), page, size);
    }

    /** Marks the messages of chat chatId sent to readerId as read (all of them when the reader is unknown). */
    public synchronized Map<String, Object> readChat(String chatId, String readerId) {
        Conversation c = conversation(chatId);
        if (c == null) {
            throw new ApiError(404, "no conversation " + chatId);
        }
        for (Msg m : c.messages) {
            if (readerId == null || m.ToId.equals(readerId)) {
                m.IsReaded = true;
            }
        }
        return empty();
    }

    // ---- notifications ----

    private void notify(String toId, int type, Customer from, String pushMessage, String message, Product p,
            String conversationId) {
        if (toId == null || toId.equals(from.Id)) {
            return;
        }
        Notification n = new Notification();
        n.Id = nextNotification++;
        n.CustomerId = toId;
        n.PushType = type;
        n.PushMessage = pushMessage;
        n.message = message;
        n.FromId = from.Id;
        n.ProductId = p == null ? null : String.valueOf(p.Id);
        n.ConversationId = conversationId;
        n.created = now();
        notifications.add(n);
    }

    public synchronized Map<String, Object> notifications(String userId) {
        List<Notification> mine = notificationsOf(userId == null ? "" : userId);
        Collections.reverse(mine);
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Notification n : mine) {
            Customer from = customer(n.FromId);
            Product p = n.ProductId == null ? null : product(parseId(n.ProductId));
            Map<String, Object> m = empty();
            m.put("Id", String.valueOf(n.Id));
            m.put("PushType", n.PushType);
            m.put("PushMessage", n.PushMessage);
            m.put("message", n.message);
            m.put("Username", from == null ? "" : from.Name);
            m.put("UserSurname", from == null ? "" : from.Surname);
            m.put("FromId", n.FromId);
            m.put("UserImage", from == null ? null : abs(from.CustomerImage));
            m.put("ProductId", n.ProductId);
            m.put("ProductImage", p == null || p.Images.isEmpty() ? null : abs(p.Images.get(0)));
            m.put("ConversationId", n.ConversationId);
            m.put("IsReaded", n.IsReaded);
            String ms = date(n.created, "SSS");
            m.put("CreatedDate", date(n.created) + "." + ms.substring(0, 2));
            out.add(m);
        }
        return data(out);
    }

    public synchronized Map<String, Object> readNotification(String id) {
        for (Notification n : notifications) {
            if (String.valueOf(n.Id).equals(id)) {
                n.IsReaded = true;
                return empty();
            }
        }
        throw new ApiError(404, "no notification " + id);
    }
}
