// Stand-in for the HHGAMES player portal (https://cp.gameportal.example, the host RealNameApi names; stubs/hosts maps
// it to this machine, where SdkApiServer hands it the requests for that host): it keeps which players completed their
// real-name profile, answers the SDK's check, and serves the profile page whose form completes it.
package com.ralledor.stub.server;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class HhGamesPortal {
    static final String HOST = "cp.gameportal.example";
    private static final Pattern CHECK = Pattern.compile("/api/v1/user/profile/([^/]+)/check");
    private static final Pattern UPDATE = Pattern.compile("/user/profile/([^/]+)/update");
    private final Set<String> complete = new HashSet<>();

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        Matcher m;
        if ((m = CHECK.matcher(path)).matches()) {
            if (auth == null || !auth.startsWith("Bearer ") || auth.length() == 7) {
                reply(exchange, 401, "application/json", "{\"message\":\"missing partner token\",\"data\":null}");
                return;
            }
            boolean done;
            synchronized (complete) {
                done = complete.contains(m.group(1));
            }
            reply(exchange, 200, "application/json", "{\"data\":{\"is_complete\":" + (done ? 1 : 0) + "}}");
        } else if ((m = UPDATE.matcher(path)).matches() && exchange.getRequestMethod().equals("GET")) {
            reply(exchange, 200, "text/html", "<form method=\"post\"><input name=\"full_name\"><input name=\"id_number\">"
                    + "<button>OK</button></form>");
        } else if (m.matches() && exchange.getRequestMethod().equals("POST")) {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!field(form, "full_name").isEmpty() && field(form, "id_number").matches("\\d{9,12}")) {
                synchronized (complete) {
                    complete.add(m.group(1));
                }
                reply(exchange, 200, "text/html", "<script>Android.closeWindow()</script>");
            } else {
                reply(exchange, 400, "text/html", "<p>name and a 9 to 12 digit id number are needed</p>");
            }
        } else {
            reply(exchange, 404, "application/json", "{\"message\":\"no page " + path + "\"}");
        }
    }

    private static String field(String form, String name) {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name))
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8).trim();
        }
        return "";
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
