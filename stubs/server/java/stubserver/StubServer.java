package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Local replacement of the app's backend (shared/API.md), on 127.0.0.1. The app's fixed hosts
 * reach it through the JVM proxy settings (http.proxyHost/http.proxyPort), so it answers by
 * path: the API under /app/api/app/, and the public-IP lookup at /ip. State lives in Backend.
 */
public class StubServer {

    public static final String API_PATH = "/app/api/app/";

    private final HttpServer server;
    public final Backend backend;

    private StubServer(HttpServer server, Backend backend) {
        this.server = server;
        this.backend = backend;
    }

    /**
     * Starts a server with freshly seeded state; port 0 takes a free one.
     */
    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StubServer stub = new StubServer(http, Backend.seeded());
        http.createContext("/", stub::handle);
        http.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * Points the JVM's HTTP proxy, and so the app's named hosts, at this server.
     */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith(API_PATH) && path.endsWith(".do")) {
                String name = path.substring(API_PATH.length(), path.length() - 3);
                JsonObject reply = backend.call(name, paramData(exchange));
                if (reply == null) {
                    send(exchange, 404, "text/plain", "no such endpoint: " + name);
                } else {
                    send(exchange, 200, "application/json;charset=UTF-8", reply.toString());
                }
            } else if (path.equals("/ip")) {
                send(exchange, 200, "text/plain;charset=UTF-8",
                        exchange.getRemoteAddress().getAddress().getHostAddress() + "(本机)");
            } else {
                send(exchange, 404, "text/plain", "not found: " + path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /**
     * The paramData field of a urlencoded or multipart form, as a JSON object ({} when empty).
     */
    private static JsonObject paramData(HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String value = null;
        if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                if (head > 0 && part.substring(0, head).contains("name=\"paramData\"")) {
                    value = part.substring(head + 4, part.lastIndexOf("\r\n"));
                }
            }
        } else {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals("paramData")) {
                    value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                }
            }
        }
        if (value == null || value.trim().isEmpty()) {
            return new JsonObject();
        }
        return JsonParser.parseString(value).getAsJsonObject();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * Runs the server until the process ends: args[0] is the port (0 or none: a free one).
     */
    public static void main(String[] args) throws IOException {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stub server on 127.0.0.1:" + stub.port());
    }
}
