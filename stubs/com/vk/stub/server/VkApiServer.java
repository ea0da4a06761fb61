// Stand-in for VK's API server and its photo upload server: a plain HTTP server on this machine (a free port of
// 127.0.0.1; the VK stand-in finds it through the setting vk.api.url = url()). It answers the wall-photo flow:
// photos.getWallUploadServer -> POST of the photo to the upload URL -> photos.saveWallPhoto (checks the upload's
// hash) -> wall.post (checks that the attached photos are the user's), and keeps the posts made.
package com.vk.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class VkApiServer {
    /** A post on a user's wall, with the bytes of each attached photo. */
    public static final class Post {
        public final long id, ownerId;
        public final String message;
        public final List<byte[]> photos = new ArrayList<>();

        Post(long id, long ownerId, String message) {
            this.id = id;
            this.ownerId = ownerId;
            this.message = message;
        }
    }

    private final HttpServer server;
    private final Map<String, Long> users = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, byte[]> photos = new HashMap<>(); // "<owner>_<id>" -> bytes
    private final List<Post> posts = new ArrayList<>();
    private long nextUser = 1001, nextUpload = 1, nextPhoto = 1, nextPost = 1;

    private VkApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static VkApiServer start() throws IOException {
        return new VkApiServer();
    }

    /** The API's base URL, the value of the setting vk.api.url. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/method/";
    }

    public synchronized List<Post> posts() {
        return new ArrayList<>(posts);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        JsonObject reply;
        try {
            synchronized (this) {
                reply = path.startsWith("/upload/") ? upload(path.substring(8), exchange.getRequestHeaders().getFirst("Content-Type"), body)
                        : method(path.replaceFirst("^/method/", ""), form(new String(body, StandardCharsets.UTF_8)));
            }
        } catch (IllegalArgumentException e) {
            // Every failure answers error code 100, where VK's API gives other codes for some
            // cases, such as 3 for an unknown method and 5 for a failed authorization.
            JsonObject error = obj("error_code", 100);
            error.addProperty("error_msg", e.getMessage());
            reply = new JsonObject();
            reply.add("error", error);
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject method(String name, Map<String, String> p) {
        String token = p.getOrDefault("access_token", "");
        if (token.isEmpty()) throw new IllegalArgumentException("no access_token");
        // Accepts any non-empty token and gives each new token the next user id, from 1001 up,
        // where VK's API rejects tokens it did not issue.
        long user = users.computeIfAbsent(token, t -> nextUser++);
        switch (name) {
            case "photos.getWallUploadServer":
                JsonObject upload = obj("user_id", user);
                upload.addProperty("upload_url", "http://localhost:" + server.getAddress().getPort() + "/upload/" + user);
                upload.addProperty("album_id", -14);
                return ok(upload);
            case "photos.saveWallPhoto": {
                // Reads only photo and hash; the server parameter that VK's saveWallPhoto also
                // takes is not checked.
                String key = JsonParser.parseString(need(p, "photo")).getAsJsonArray().get(0).getAsJsonObject().get("photo").getAsString();
                if (!need(p, "hash").equals(hash(key, user)) || !uploads.containsKey(key)) throw new IllegalArgumentException("photo not uploaded by this user");
                long id = nextPhoto++;
                photos.put(user + "_" + id, uploads.remove(key));
                JsonObject saved = obj("id", id);
                saved.addProperty("owner_id", user);
                JsonArray list = new JsonArray();
                list.add(saved);
                return ok(list);
            }
            case "wall.post": {
                // Always posts to the token's own wall; an owner_id parameter, which VK's
                // wall.post accepts, is ignored.
                Post post = new Post(nextPost++, user, p.getOrDefault("message", ""));
                for (String a : p.getOrDefault("attachments", "").split(",")) {
                    if (a.isEmpty()) continue;
                    byte[] photo = a.startsWith("photo" + user + "_") ? photos.get(a.substring(5)) : null;
                    if (photo == null) throw new IllegalArgumentException("no photo " + a + " of this user");
                    post.photos.add(photo);
                }
                if (post.message.isEmpty() && post.photos.isEmpty()) throw new IllegalArgumentException("empty post");
                posts.add(post);
                return ok(obj("post_id", post.id));
            }
            default:
                throw new IllegalArgumentException("unknown method " + name);
        }
    }

    /** The multipart form's "photo" file, kept until saveWallPhoto takes it. */
    private JsonObject upload(String user, String contentType, byte[] body) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("name=\"photo\"");
        if (part < 0) throw new IllegalArgumentException("no photo part");
        int start = text.indexOf("\r\n\r\n", part) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        String key = "upload" + nextUpload++;
        uploads.put(key, Arrays.copyOfRange(body, start, end));
        JsonObject photo = new JsonObject();
        photo.addProperty("photo", key);
        JsonArray list = new JsonArray();
        list.add(photo);
        JsonObject r = obj("server", 1);
        r.addProperty("photo", list.toString());
        r.addProperty("hash", hash(key, Long.parseLong(user)));
        return r;
    }

    private static String hash(String key, long user) {
        return Integer.toHexString((key + "#" + user).hashCode());
    }

    private static JsonObject ok(com.google.gson.JsonElement response) {
        JsonObject r = new JsonObject();
        r.add("response", response);
        return r;
    }

    private static JsonObject obj(String key, Number value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.isEmpty()) throw new IllegalArgumentException("no " + key);
        return v;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> p = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return p;
    }
}
