// Stand-in for the app's backend (its real host is not reachable from runs or tests): an HTTP server in the
// app's process serving every endpoint of base/Api.kt under /api/, the video-token address and the media it
// holds, answering from stubs/backend/seed.json and from what is posted to it.
package backend;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {
    /** Read relative to the working directory (the project root under Maven). */
    public static final String SEED_FILE = "stubs/backend/seed.json";
    /** Seed strings write "{base}" for the server's own address, e.g. "{base}media/user-1.png". */
    private static final String BASE_PLACEHOLDER = "{base}";
    /** Served under /media/ for every user who sent no picture, made like the seed's pictures. */
    private static final String DEFAULT_IMAGE = "user-default.png";
    private static final int MASTER_ROLE = 9;
    private static final int USER_ROLE = 1;
    private static final String[] REGISTER_FIELDS = {"fname", "lname", "email", "country", "phone", "company"};
    private static final String[] UPDATE_FIELDS = {"id", "fname", "lname", "email", "company"};
    private static final String[] PARTNER_FIELDS = {"name", "email", "contact", "type", "message"};

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    private final byte[] tokenKey = new byte[32];

    // Everything below is guarded by "this".
    private final List<JsonObject> users = new ArrayList<>();
    private final Map<String, JsonArray> news = new LinkedHashMap<>();
    private final Map<String, JsonArray> orders = new LinkedHashMap<>();
    private final Map<String, JsonArray> samples = new LinkedHashMap<>();
    private final Map<String, JsonArray> containers = new LinkedHashMap<>();
    private final List<JsonObject> products = new ArrayList<>();
    private final Set<String> seedMedia = new HashSet<>();
    private final Map<String, Upload> uploads = new LinkedHashMap<>();
    private final List<JsonObject> registrations = new ArrayList<>();
    private final List<JsonObject> profileUpdates = new ArrayList<>();
    private final List<JsonObject> contactMessages = new ArrayList<>();
    private final List<JsonObject> partnerForms = new ArrayList<>();
    private final List<JsonObject> videoTokens = new ArrayList<>();
    /** "pid-userId" -> the asking user's chat item of that product group. */
    private final Map<String, JsonObject> productGroups = new LinkedHashMap<>();

    private BackendServer(HttpServer server) throws IOException {
        this.server = server;
        this.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        new SecureRandom().nextBytes(tokenKey);
        loadSeed();
        AtomicInteger count = new AtomicInteger();
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Binds 127.0.0.1 on a free port and starts serving. */
    public static BackendServer start() {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            return new BackendServer(server);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:PORT/", the value for lbi.baseUrl and lbi.videoUrl. */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- state readers (copies) ----

    public synchronized List<JsonObject> getUsers() {
        return copies(users);
    }

    public synchronized JsonObject getUser(int id) {
        JsonObject user = findUser(id);
        return user == null ? null : user.deepCopy();
    }

    public synchronized JsonObject getUserByPhone(String phone) {
        JsonObject user = findUserByPhone(phone);
        return user == null ? null : user.deepCopy();
    }

    /** Fields of each accepted register call, plus "userId" and "imageFileName" when a picture came. */
    public synchronized List<JsonObject> getRegistrations() {
        return copies(registrations);
    }

    /** Fields of each accepted updateProfile call, plus "imageFileName" when a picture came. */
    public synchronized List<JsonObject> getProfileUpdates() {
        return copies(profileUpdates);
    }

    /** Fields of each accepted submitContact call (name, email, phone, message, to, for) plus "id". */
    public synchronized List<JsonObject> getContactMessages() {
        return copies(contactMessages);
    }

    /** Fields of each accepted postPartnerForm call (name, email, contact, type, message) plus "id". */
    public synchronized List<JsonObject> getPartnerForms() {
        return copies(partnerForms);
    }

    /** The asking user's chat item of each product group made, in creation order. */
    public synchronized List<JsonObject> getProductGroups() {
        return copies(new ArrayList<>(productGroups.values()));
    }

    /** {"identity", "room", "token"} of each video token issued. */
    public synchronized List<JsonObject> getVideoTokens() {
        return copies(videoTokens);
    }

    // ---- seed ----

    private void loadSeed() throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(SEED_FILE)), StandardCharsets.UTF_8);
        seedMedia.add(DEFAULT_IMAGE);
        Matcher m = Pattern.compile(Pattern.quote(BASE_PLACEHOLDER + "media/") + "([A-Za-z0-9._-]+)").matcher(text);
        while (m.find()) {
            seedMedia.add(m.group(1));
        }
        JsonObject seed = JsonParser.parseString(text.replace(BASE_PLACEHOLDER, baseUrl)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            users.add(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("products")) {
            products.add(e.getAsJsonObject());
        }
        readByUser(seed, "news", news);
        readByUser(seed, "orders", orders);
        readByUser(seed, "samples", samples);
        readByUser(seed, "containers", containers);
    }

    private static void readByUser(JsonObject seed, String key, Map<String, JsonArray> into) {
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject(key).entrySet()) {
            into.put(e.getKey(), e.getValue().getAsJsonArray());
        }
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/media/") && method.equals("GET")) {
                serveMedia(ex, decode(path.substring("/media/".length())));
                return;
            }
            if (!path.startsWith("/api/")) {
                sendJson(ex, 404, answer(true, "Not found", null));
                return;
            }
            String[] seg = path.substring("/api/".length()).split("/", -1);
            for (int i = 0; i < seg.length; i++) {
                seg[i] = decode(seg[i]);
            }
            String name = seg[0];
            boolean get = method.equals("GET");
            boolean post = method.equals("POST");
            if (seg.length == 2 && get && name.equals("getNews")) {
                listByUser(ex, news, seg[1], "news");
            } else if (seg.length == 2 && get && name.equals("getOrders")) {
                listByUser(ex, orders, seg[1], "orders");
            } else if (seg.length == 2 && get && name.equals("getSampleTracking")) {
                listByUser(ex, samples, seg[1], "samples");
            } else if (seg.length == 2 && get && name.equals("getContainer")) {
                listByUser(ex, containers, seg[1], "containers");
            } else if (seg.length == 1 && get && name.equals("getContacts")) {
                getContacts(ex);
            } else if (seg.length == 1 && get && name.equals("api.php")) {
                getProduct(ex, parseUrlEncoded(ex.getRequestURI().getRawQuery()));
            } else if (seg.length == 3 && get && name.equals("getTwilio")) {
                videoToken(ex, seg[1], seg[2]);
            } else if (seg.length == 1 && post && name.equals("getProfile")) {
                getProfile(ex, readFields(ex));
            } else if (seg.length == 1 && post && name.equals("checkUserExists")) {
                checkUserExists(ex, readFields(ex));
            } else if (seg.length == 1 && post && name.equals("register")) {
                register(ex, readFields(ex));
            } else if (seg.length == 1 && post && name.equals("updateProfile")) {
                updateProfile(ex, readFields(ex));
            } else if (seg.length == 1 && post && name.equals("submitContact")) {
                submitContact(ex, readFields(ex));
            } else if (seg.length == 1 && post && name.equals("postPartnerForm")) {
                postPartnerForm(ex, readFields(ex));
            } else if (seg.length == 1 && post && name.equals("createProductChatGroup")) {
                createProductChatGroup(ex, readFields(ex));
            } else {
                sendJson(ex, 404, answer(true, "Not found", null));
            }
        } catch (RuntimeException e) {
            sendJson(ex, 500, answer(true, "Server error: " + e, null));
        } finally {
            ex.close();
        }
    }

    // ---- endpoints ----

    private void listByUser(HttpExchange ex, Map<String, JsonArray> table, String userId, String what) throws IOException {
        if (parseInt(userId) == null) {
            sendJson(ex, 404, answer(true, "Not found", null));
            return;
        }
        JsonArray list;
        synchronized (this) {
            JsonArray held = table.get(userId);
            list = held == null ? new JsonArray() : held.deepCopy();
        }
        sendJson(ex, 200, answer(false, list.size() == 0 ? "No " + what + " found" : list.size() + " " + what, list));
    }

    private void getContacts(HttpExchange ex) throws IOException {
        JsonArray list = new JsonArray();
        synchronized (this) {
            for (JsonObject user : users) {
                list.add(user.deepCopy());
            }
        }
        sendJson(ex, 200, answer(false, list.size() + " contacts", list));
    }

    /** Unknown phone: 404 with error true, so the app sees no body and treats the user as signed out. */
    private void getProfile(HttpExchange ex, Request req) throws IOException {
        String phone = req.field("phone");
        if (phone.isEmpty()) {
            sendJson(ex, 400, answer(true, "Phone number is required", null));
            return;
        }
        JsonObject user = getUserByPhone(phone);
        if (user == null) {
            sendJson(ex, 404, answer(true, "No profile for " + phone, null));
        } else {
            sendJson(ex, 200, answer(false, "Profile found", user));
        }
    }

    private void checkUserExists(HttpExchange ex, Request req) throws IOException {
        String phone = req.field("phone");
        JsonObject user = phone.isEmpty() ? null : getUserByPhone(phone);
        if (phone.isEmpty()) {
            sendJson(ex, 200, answer(true, "Phone number is required", null));
        } else if (user == null) {
            sendJson(ex, 200, answer(true, "User does not exist", null));
        } else {
            sendJson(ex, 200, answer(false, "User exists", user));
        }
    }

    private void register(HttpExchange ex, Request req) throws IOException {
        String missing = req.firstMissing(REGISTER_FIELDS);
        if (missing != null) {
            sendJson(ex, 200, answer(true, "Missing field: " + missing, null));
            return;
        }
        JsonObject user;
        synchronized (this) {
            if (findUserByPhone(req.field("phone")) != null) {
                user = null;
            } else {
                int id = 1;
                for (JsonObject u : users) {
                    id = Math.max(id, u.get("id").getAsInt() + 1);
                }
                user = new JsonObject();
                user.addProperty("id", id);
                user.addProperty("email", req.field("email"));
                user.addProperty("fname", req.field("fname"));
                user.addProperty("lname", req.field("lname"));
                user.addProperty("phone", normalizePhone(req.field("phone")));
                user.addProperty("country", req.field("country"));
                user.addProperty("status", 1);
                user.addProperty("company", req.field("company"));
                user.addProperty("image", storeImage(req.files.get("image"), id));
                user.addProperty("pushNotificationId", req.field("pushNotificationId"));
                user.addProperty("roleId", USER_ROLE);
                user.addProperty("firebaseId", req.field("uid"));
                users.add(user);
                JsonObject record = req.record();
                record.addProperty("userId", id);
                registrations.add(record);
                user = user.deepCopy();
            }
        }
        if (user == null) {
            sendJson(ex, 200, answer(true, "This phone number is already registered", null));
        } else {
            sendJson(ex, 200, answer(false, "Registration successful", user));
        }
    }

    /** Errors answer 400/404 (with error true) so the app sees no body and keeps its stored user. */
    private void updateProfile(HttpExchange ex, Request req) throws IOException {
        String missing = req.firstMissing(UPDATE_FIELDS);
        if (missing != null) {
            sendJson(ex, 400, answer(true, "Missing field: " + missing, null));
            return;
        }
        Integer id = parseInt(req.field("id"));
        JsonObject user;
        synchronized (this) {
            user = id == null ? null : findUser(id);
            if (user != null) {
                user.addProperty("fname", req.field("fname"));
                user.addProperty("lname", req.field("lname"));
                user.addProperty("email", req.field("email"));
                user.addProperty("company", req.field("company"));
                if (req.fields.containsKey("pushNotificationId")) {
                    user.addProperty("pushNotificationId", req.field("pushNotificationId"));
                }
                if (req.files.containsKey("image")) {
                    user.addProperty("image", storeImage(req.files.get("image"), id));
                }
                profileUpdates.add(req.record());
                user = user.deepCopy();
            }
        }
        if (user == null) {
            sendJson(ex, 404, answer(true, "Unknown user " + req.field("id"), null));
        } else {
            sendJson(ex, 200, answer(false, "Profile updated", user));
        }
    }

    private void submitContact(HttpExchange ex, Request req) throws IOException {
        String missing = req.firstMissing("message", "to");
        if (missing != null) {
            sendJson(ex, 200, answer(true, missing.equals("message") ? "Please write a message" : "Missing field: to", null));
            return;
        }
        int id;
        synchronized (this) {
            JsonObject record = req.record();
            id = contactMessages.size() + 1;
            record.addProperty("id", id);
            contactMessages.add(record);
        }
        String who = req.field("for").isEmpty() ? req.field("to") : req.field("for");
        sendJson(ex, 200, answer(false, "Your message has been sent to " + who, new JsonPrimitive(String.valueOf(id))));
    }

    private void postPartnerForm(HttpExchange ex, Request req) throws IOException {
        String missing = req.firstMissing(PARTNER_FIELDS);
        if (missing != null) {
            sendJson(ex, 200, answer(true, "Missing field: " + missing, null));
            return;
        }
        JsonObject data = new JsonObject();
        synchronized (this) {
            JsonObject record = req.record();
            record.addProperty("id", partnerForms.size() + 1);
            partnerForms.add(record);
            data.addProperty("id", partnerForms.size());
        }
        sendJson(ex, 200, answer(false, "Thank you, your request has been submitted", data));
    }

    /** Answers ProductResponse, whose text key is "msg". */
    private void getProduct(HttpExchange ex, Map<String, String> query) throws IOException {
        JsonObject out = new JsonObject();
        String id = query.getOrDefault("ID", "").trim();
        JsonObject product = null;
        if ("PRODUCT".equals(query.get("data"))) {
            synchronized (this) {
                for (JsonObject p : products) {
                    if (p.get("ProductID").getAsString().equals(id)) {
                        product = p.deepCopy();
                    }
                }
            }
        }
        out.addProperty("error", product == null);
        if (!"PRODUCT".equals(query.get("data"))) {
            out.addProperty("msg", "Unknown data " + query.get("data"));
        } else if (product == null) {
            out.addProperty("msg", "Product not found");
        } else {
            out.addProperty("msg", "Product found");
            out.add("data", product);
        }
        sendJson(ex, 200, out);
    }

    /** A JWT-shaped token: base64url(header).base64url(payload).HMAC-SHA256 signature. */
    private void videoToken(HttpExchange ex, String identity, String room) throws IOException {
        JsonObject header = new JsonObject();
        header.addProperty("alg", "HS256");
        header.addProperty("typ", "JWT");
        JsonObject video = new JsonObject();
        video.addProperty("room", room);
        JsonObject grants = new JsonObject();
        grants.addProperty("identity", identity);
        grants.add("video", video);
        JsonObject payload = new JsonObject();
        payload.add("grants", grants);
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String signed = b64.encodeToString(gson.toJson(header).getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(gson.toJson(payload).getBytes(StandardCharsets.UTF_8));
        String token;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(tokenKey, "HmacSHA256"));
            // The signature here uses tokenKey, random bytes made anew for each server run, and
            // the payload holds only the grants. A Twilio access token also carries issuer,
            // subject, expiry and token-id claims and is signed with the secret of one of the
            // account's API keys. Twilio's video service therefore cannot verify this token, so it
            // only serves as a string that the app passes along.
            token = signed + "." + b64.encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        synchronized (this) {
            JsonObject record = new JsonObject();
            record.addProperty("identity", identity);
            record.addProperty("room", room);
            record.addProperty("token", token);
            videoTokens.add(record);
        }
        send(ex, 200, "text/plain; charset=utf-8", token.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Makes the group of a product and the asking user once: chat/groupInfo/<conversationId> (a GroupInfo of the
     * asking user and the masters) and each member's chat item at chat/users/user-<memberId>/chats/<conversationId>.
     * Later calls answer the same item. extras carries a first message only when the group is new.
     */
    private void createProductChatGroup(HttpExchange ex, Request req) throws IOException {
        Integer userId = parseInt(req.field("userId"));
        Integer pid = parseInt(req.field("pid"));
        String ptitle = req.field("ptitle");
        String pImg = req.field("pImg");
        String link = req.field("link");
        String error = null;
        if (pid == null) {
            error = "Missing field: pid";
        } else if (ptitle.isEmpty()) {
            error = "Missing field: ptitle";
        }
        JsonObject item = null;
        boolean created = false;
        Map<String, Object> groupInfo = null;
        Map<String, Object> memberItems = new LinkedHashMap<>();
        synchronized (this) {
            JsonObject asker = userId == null ? null : findUser(userId);
            if (error == null && asker == null) {
                error = "Unknown user " + req.field("userId");
            }
            if (error == null) {
                String key = pid + "-" + userId;
                item = productGroups.get(key);
                if (item == null) {
                    created = true;
                    String conversationId = "product-" + pid + "-user-" + userId;
                    String creatorKey = "user-" + userId;
                    JsonObject product = null;
                    for (JsonObject p : products) {
                        if (p.get("ProductID").getAsString().equals(String.valueOf(pid))) {
                            product = p.deepCopy();
                        }
                    }
                    if (product == null) {
                        product = new JsonObject();
                        product.addProperty("ProductID", String.valueOf(pid));
                        product.addProperty("Product_Name", ptitle);
                        product.addProperty("Product_Image", pImg);
                    }
                    JsonObject members = new JsonObject();
                    members.add(creatorKey, asker.deepCopy());
                    for (JsonObject u : users) {
                        if (u.has("roleId") && u.get("roleId").getAsInt() == MASTER_ROLE) {
                            members.add("user-" + u.get("id").getAsInt(), u.deepCopy());
                        }
                    }
                    String title = ptitle + " - " + asker.get("fname").getAsString() + " " + asker.get("lname").getAsString();

                    JsonObject info = new JsonObject();
                    info.addProperty("conversationId", conversationId);
                    info.addProperty("title", title);
                    info.addProperty("image", pImg);
                    info.addProperty("creatorKey", creatorKey);
                    info.add("users", members);
                    info.add("product", product);
                    groupInfo = toMap(info);

                    item = new JsonObject();
                    item.addProperty("conversationId", conversationId);
                    item.addProperty("title", title);
                    item.addProperty("lastMessage", "");
                    item.addProperty("lastMsgTime", System.currentTimeMillis());
                    item.addProperty("unreadCount", 0);
                    item.add("user", asker.deepCopy());
                    item.addProperty("isGroup", true);
                    item.add("product", product);
                    item.addProperty("key", conversationId);
                    item.addProperty("image", pImg);
                    item.addProperty("pLink", link);
                    item.addProperty("productTitle", ptitle);
                    item.addProperty("creatorKey", creatorKey);
                    for (String memberKey : members.keySet()) {
                        memberItems.put("chat/users/" + memberKey + "/chats/" + conversationId, toMap(item));
                    }
                    productGroups.put(key, item);
                }
                item = item.deepCopy();
            }
        }
        if (error != null) {
            JsonObject out = answer(true, error, null);
            out.addProperty("extras", "");
            sendJson(ex, 200, out);
            return;
        }
        if (created) {
            FirebaseDatabase db = FirebaseDatabase.getInstance();
            db.getReference("chat/groupInfo/" + item.get("conversationId").getAsString()).setValue(groupInfo);
            for (Map.Entry<String, Object> e : memberItems.entrySet()) {
                db.getReference(e.getKey()).setValue(e.getValue());
            }
        }
        JsonObject out = answer(false, created ? "Conversation created" : "Conversation found", item);
        out.addProperty("extras", created ? "I am interested in " + ptitle : "");
        sendJson(ex, 200, out);
    }

    // ---- media ----

    private static final class Upload {
        final String contentType;
        final byte[] data;

        Upload(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    /** Keeps an uploaded picture under /media/ and returns its URL; no picture gives the default picture's URL. */
    private String storeImage(Part part, int userId) {
        if (part == null || part.data.length == 0) {
            return baseUrl + "media/" + DEFAULT_IMAGE;
        }
        String name = "upload-user-" + userId + (part.fileName != null && part.fileName.toLowerCase().endsWith(".png") ? ".png" : ".jpg");
        uploads.put(name, new Upload(part.contentType == null ? "image/jpeg" : part.contentType, part.data));
        return baseUrl + "media/" + name;
    }

    /** Uploaded pictures as sent; the seed's media made on request (PNG pictures, PDF documents). */
    private void serveMedia(HttpExchange ex, String name) throws IOException {
        Upload upload;
        boolean seeded;
        synchronized (this) {
            upload = uploads.get(name);
            seeded = seedMedia.contains(name);
        }
        if (upload != null) {
            send(ex, 200, upload.contentType, upload.data);
        } else if (seeded && name.endsWith(".png")) {
            send(ex, 200, "image/png", png(name));
        } else if (seeded && name.endsWith(".pdf")) {
            send(ex, 200, "application/pdf", pdf(name));
        } else {
            sendJson(ex, 404, answer(true, "Not found", null));
        }
    }

    /** A 480x320 picture in diagonal bands of a colour taken from the name. */
    private static byte[] png(String name) throws IOException {
        int w = 480;
        int h = 320;
        int hash = name.hashCode();
        int[] rgb = {80 + (hash & 0x7f), 80 + ((hash >> 8) & 0x7f), 80 + ((hash >> 16) & 0x7f)};
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            byte[] row = new byte[1 + w * 3];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    boolean light = ((x + y) / 40) % 2 == 0;
                    for (int c = 0; c < 3; c++) {
                        row[1 + x * 3 + c] = (byte) (light ? rgb[c] : rgb[c] * 2 / 3);
                    }
                }
                z.write(row);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream ihdrData = new DataOutputStream(ihdr);
        ihdrData.writeInt(w);
        ihdrData.writeInt(h);
        ihdrData.write(new byte[]{8, 2, 0, 0, 0});
        pngChunk(data, "IHDR", ihdr.toByteArray());
        pngChunk(data, "IDAT", pixels.toByteArray());
        pngChunk(data, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void pngChunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }

    /** A one-page PDF showing the file name. */
    private static byte[] pdf(String name) {
        String content = "BT /F1 18 Tf 72 770 Td (" + name + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- requests ----

    private static final class Part {
        String name;
        String fileName;
        String contentType;
        byte[] data;
    }

    /** Text fields of a form or multipart body, and the multipart file parts by name. */
    private static final class Request {
        final Map<String, String> fields = new LinkedHashMap<>();
        final Map<String, Part> files = new LinkedHashMap<>();

        String field(String name) {
            String value = fields.get(name);
            return value == null ? "" : value.trim();
        }

        String firstMissing(String... names) {
            for (String name : names) {
                if (field(name).isEmpty()) {
                    return name;
                }
            }
            return null;
        }

        JsonObject record() {
            JsonObject record = new JsonObject();
            for (Map.Entry<String, String> e : fields.entrySet()) {
                record.addProperty(e.getKey(), e.getValue());
            }
            Part image = files.get("image");
            if (image != null) {
                record.addProperty("imageFileName", image.fileName);
            }
            return record;
        }
    }

    private static Request readFields(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Request req = new Request();
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            for (Part part : parseMultipart(body, type)) {
                if (part.name == null) {
                    continue;
                }
                if (part.fileName == null) {
                    req.fields.put(part.name, new String(part.data, StandardCharsets.UTF_8));
                } else {
                    req.files.put(part.name, part);
                }
            }
        } else {
            req.fields.putAll(parseUrlEncoded(new String(body, StandardCharsets.UTF_8)));
        }
        return req;
    }

    private static Map<String, String> parseUrlEncoded(String text) {
        Map<String, String> out = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return out;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return out;
    }

    private static List<Part> parseMultipart(byte[] body, String contentType) {
        List<Part> parts = new ArrayList<>();
        String boundary = null;
        for (String param : contentType.split(";")) {
            param = param.trim();
            if (param.toLowerCase().startsWith("boundary=")) {
                boundary = unquote(param.substring("boundary=".length()));
            }
        }
        if (boundary == null) {
            return parts;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int end = indexOf(body, nextDelimiter, start);
            int headersEnd = indexOf(body, headerEnd, start);
            if (end < 0 || headersEnd < 0 || headersEnd > end) {
                break;
            }
            Part part = new Part();
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            for (String line : headers.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String header = line.substring(0, colon).trim().toLowerCase();
                String value = line.substring(colon + 1).trim();
                if (header.equals("content-type")) {
                    part.contentType = value;
                } else if (header.equals("content-disposition")) {
                    for (String param : value.split(";")) {
                        param = param.trim();
                        if (param.startsWith("name=")) {
                            part.name = unquote(param.substring("name=".length()));
                        } else if (param.startsWith("filename=")) {
                            part.fileName = unquote(param.substring("filename=".length()));
                        }
                    }
                }
            }
            part.data = Arrays.copyOfRange(body, headersEnd + headerEnd.length, end);
            parts.add(part);
            pos = end + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String unquote(String s) {
        return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    // ---- helpers ----

    private JsonObject findUser(int id) {
        for (JsonObject user : users) {
            if (user.get("id").getAsInt() == id) {
                return user;
            }
        }
        return null;
    }

    private JsonObject findUserByPhone(String phone) {
        String wanted = normalizePhone(phone);
        for (JsonObject user : users) {
            if (user.has("phone") && normalizePhone(user.get("phone").getAsString()).equals(wanted)) {
                return user;
            }
        }
        return null;
    }

    /** Keeps "+" and digits, so "+1 415-555-0101" matches "+14155550101". */
    private static String normalizePhone(String phone) {
        return phone == null ? "" : phone.replaceAll("[^+0-9]", "");
    }

    private static Integer parseInt(String s) {
        try {
            return Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static List<JsonObject> copies(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) {
            out.add(o.deepCopy());
        }
        return out;
    }

    /** A JSON object as the plain Java values Firebase takes: maps, lists, strings, longs, doubles, booleans. */
    private static Map<String, Object> toMap(JsonObject object) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : object.entrySet()) {
            Object value = toJava(e.getValue());
            if (value != null) {
                map.put(e.getKey(), value);
            }
        }
        return map;
    }

    private static Object toJava(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonObject()) {
            return toMap(e.getAsJsonObject());
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : e.getAsJsonArray()) {
                list.add(toJava(item));
            }
            return list;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isNumber()) {
            double d = p.getAsDouble();
            return d == Math.rint(d) && !p.getAsString().contains(".") ? (Object) p.getAsLong() : (Object) d;
        }
        return p.getAsString();
    }

    private static JsonObject answer(boolean error, String message, JsonElement data) {
        JsonObject out = new JsonObject();
        out.addProperty("error", error);
        out.addProperty("message", message);
        if (data != null) {
            out.add("data", data);
        }
        return out;
    }

    private void sendJson(HttpExchange ex, int status, JsonObject body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
