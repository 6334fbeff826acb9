/*
 * Stand-in for the platform SDK's API server, which is not part of the project: a small HTTP server on
 * 127.0.0.1:18082 (the snw_app_url_* settings and the task URLs point here). It prints every request it
 * gets on one line, refuses a bearer token that is empty with 401, and otherwise answers 200 with the
 * request it saw as a JSON object: method, path, query, headers and body.
 */
package snwapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class SnwApiServer {

    public static final int PORT = 18082;
    private static HttpServer server;

    private SnwApiServer() { }

    /** Starts the server unless one already listens on the port (started earlier in this process). */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (BindException e) {
            return;
        }
        server.createContext("/", SnwApiServer::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String body = read(exchange.getRequestBody());
        System.out.println("SnwApiServer " + method + " " + path + (query != null ? "?" + query : "")
                + (auth != null ? " Authorization=\"" + auth + "\"" : "") + (body.isEmpty() ? "" : " body=" + body));

        int status = 200;
        byte[] answer = new byte[0];
        if (auth != null && auth.trim().equalsIgnoreCase("bearer")) {
            status = 401;
        } else {
            JSONObject json = new JSONObject();
            try {
                JSONObject headers = new JSONObject();
                for (String name : exchange.getRequestHeaders().keySet()) {
                    headers.put(name, exchange.getRequestHeaders().getFirst(name));
                }
                json.put("method", method).put("path", path).put("query", query).put("headers", headers).put("body", body);
            } catch (Exception e) {
                throw new IOException(e);
            }
            answer = json.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toString(StandardCharsets.UTF_8);
    }
}
