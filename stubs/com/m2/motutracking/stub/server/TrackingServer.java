// Stand-in for the game's tracking servers and its pay-data server: a plain HTTP server on this machine's loopback address that serves the server list, takes the ad (activate/start) and BI event posts, and answers a pay-data form post (/paydata) with its fields, answering from what each request holds.
package com.m2.motutracking.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class TrackingServer {
    private final HttpServer server;
    private final List<String[]> received = new ArrayList<>();

    private TrackingServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Port 0 takes any free one. */
    public static TrackingServer start(int port) throws IOException {
        return new TrackingServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Each request so far as {path, body}, oldest first. */
    public synchronized List<String[]> received() {
        return new ArrayList<>(received);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        synchronized (this) {
            received.add(new String[]{path, body});
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String answer;
        int status = 200;
        try {
            if (path.endsWith("/server_list.json")) {
                answer = new JSONObject().put("m2_ad_url", base + "/ad").put("m2_bi_url", base).toString();
            } else if (path.equals("/ad/receive/activate") || path.equals("/ad/receive/start")) {
                answer = result(body, "device_id", "os");
            } else if (path.equals("/bi/event/receive")) {
                answer = result(body, "event_name", "device_id");
            } else if (path.equals("/paydata")) {
                answer = new JSONObject().put("ret", 0).put("reslut", form(body).toString()).toString();
            } else {
                status = 404;
                answer = new JSONObject().put("code", 404).put("msg", "no such path").toString();
            }
        } catch (JSONException e) {
            answer = "{\"code\":1,\"msg\":\"bad json\"}";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** Code 0 when the body is a JSON object holding every required key, 1 otherwise. */
    private static String result(String body, String... required) throws JSONException {
        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            return new JSONObject().put("code", 1).put("msg", "body is not JSON").toString();
        }
        for (String key : required) {
            if (json.optString(key).isEmpty()) {
                return new JSONObject().put("code", 1).put("msg", "missing " + key).toString();
            }
        }
        return new JSONObject().put("code", 0).put("msg", "ok").toString();
    }

    /** The fields of a form-encoded body as a JSON object. */
    private static JSONObject form(String body) throws JSONException {
        JSONObject fields = new JSONObject();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) {
            buf.write(b, 0, n);
        }
        return buf.toString("UTF-8");
    }
}
