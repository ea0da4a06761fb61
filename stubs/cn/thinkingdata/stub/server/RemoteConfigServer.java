// Stand-in for the ThinkingData remote-config server: a plain HTTP server on this machine's loopback
// address (port chosen by the caller: the one in the app's tdServerUrl setting, which stubs/hosts maps
// to this machine, or 0 for any free one). It answers POST /v1/remote-config/get and /debug for the
// templates set on it, per app id, in the shape the client checks: {"code","msg", "data": gzip+Base64
// of {"config","type","templateInfo"}} with the timestamp and sign headers.
package cn.thinkingdata.stub.server;

import cn.thinkingdata.core.utils.MessageDigestUtils;
import cn.thinkingdata.core.utils.ZipUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RemoteConfigServer {
    private static final String SIGN_SALT = "thinkingdata-remote-config";

    private final HttpServer server;
    /** appId -> templateCode -> {"config", "type", "templateInfo"} */
    private final Map<String, Map<String, JSONObject>> templates = new ConcurrentHashMap<>();

    private RemoteConfigServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/remote-config/", this::handle);
        server.start();
    }

    /** A port that another run on this machine still holds is waited for, up to a minute. */
    public static RemoteConfigServer start(int port) throws IOException, InterruptedException {
        for (int tries = 1; ; tries++) {
            try {
                return new RemoteConfigServer(port);
            } catch (BindException e) {
                if (tries >= 60) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    /** Base URL for the settings, e.g. http://localhost:40123 */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Sets a template's config; templateCode "default" is what an empty template_code asks for. */
    public void setTemplate(String appId, String templateCode, JSONObject config, String activationStrategy, long expirationPeriod) {
        try {
            JSONObject info = new JSONObject();
            info.put("activationStrategy", activationStrategy);
            info.put("expirationPeriod", expirationPeriod);
            info.put("md5", MessageDigestUtils.calculateMD5(config.toString()));
            JSONObject template = new JSONObject();
            template.put("config", config);
            template.put("type", new JSONObject());
            template.put("templateInfo", info);
            templates.computeIfAbsent(appId, k -> new ConcurrentHashMap<>()).put(templateCode, template);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        JSONObject answer = new JSONObject();
        try {
            if (!"POST".equals(exchange.getRequestMethod())
                    || !(path.endsWith("/remote-config/get") || path.endsWith("/remote-config/debug"))) {
                status = 404;
                answer.put("code", 404).put("msg", "not found");
            } else {
                JSONObject request = new JSONObject(read(exchange.getRequestBody()));
                String appId = request.optString("appid");
                String templateCode = request.optString("template_code");
                Map<String, JSONObject> byTemplate = templates.get(appId);
                if (byTemplate == null) {
                    answer.put("code", 10001).put("msg", "appid not found: " + appId);
                } else {
                    JSONObject template = byTemplate.get(templateCode.isEmpty() ? "default" : templateCode);
                    if (template == null) {
                        template = new JSONObject().put("config", new JSONObject()).put("type", new JSONObject());
                    }
                    String data = ZipUtils.gzip(template.toString());
                    String timestamp = String.valueOf(System.currentTimeMillis());
                    exchange.getResponseHeaders().add("timestamp", timestamp);
                    exchange.getResponseHeaders().add("sign", MessageDigestUtils.calculateSHA256(timestamp + data + SIGN_SALT));
                    answer.put("code", 0).put("msg", "success").put("data", data);
                }
            }
        } catch (Exception e) {
            status = 400;
            answer = new JSONObject();
            try {
                answer.put("code", 400).put("msg", "bad request: " + e.getMessage());
            } catch (Exception ignored) {
            }
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
