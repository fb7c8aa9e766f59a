// Part of the local backend replacement (stubs/server): the HTTP side (routing, form parsing,
// file serving, the Qiniu upload host). State and endpoints are in Backend and its areas.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Local replacement of the app's backend (shared/API.md), on 127.0.0.1. The app's fixed hosts
 * reach it through the JVM proxy settings (http.proxyHost/http.proxyPort, and for the https API
 * https.proxyHost/https.proxyPort: a CONNECT tunnel to this server over TLS, with a certificate
 * for {@link #API_HOST} made at the first start), so it answers by path, whatever the host:
 * <ul>
 * <li>POST /app/api/app/NAME.do: the API (paramData in a urlencoded or multipart form);</li>
 * <li>/ip: the public-IP lookup;</li>
 * <li>the Qiniu upload host: POST / (form upload: token, key, file), /mkblk/, /bput/, /mkfile/
 * (chunked upload, Authorization: UpToken ...);</li>
 * <li>GET or HEAD of any other path: the stored file under that key (query ignored, Range
 * honoured): seeded media, uploads, the update package.</li>
 * </ul>
 */
public class StubServer {

    public static final String API_PATH = "/app/api/app/";
    /** The https host the app names for its API (HttpConstant). */
    public static final String API_HOST = "www.videoshare-app.example";

    private static SSLContext tls;

    private final HttpServer server;
    private final ExecutorService executor;
    public final Backend backend;
    private HttpsServer https;
    private ServerSocket tunnel;

    private StubServer(HttpServer server, ExecutorService executor, Backend backend) {
        this.server = server;
        this.executor = executor;
        this.backend = backend;
    }

    /**
     * Starts a server with freshly seeded state; port 0 takes a free one.
     */
    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        StubServer stub = new StubServer(http, executor, Backend.seeded());
        http.createContext("/", stub::handle);
        http.setExecutor(executor);
        http.start();
        stub.backend.selfUrl = "http://127.0.0.1:" + stub.port();
        stub.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        stub.https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        stub.https.createContext("/", stub::handle);
        stub.https.setExecutor(executor);
        stub.https.start();
        stub.tunnel = new ServerSocket(0, 50, http.getAddress().getAddress());
        executor.execute(stub::tunnel);
        return stub;
    }

    /** A key and certificate for API_HOST, made once by the JDK's keytool. */
    private static synchronized SSLContext tls() throws IOException {
        if (tls != null) return tls;
        File store = File.createTempFile("stub-tls", ".p12");
        store.delete();
        store.deleteOnExit();
        char[] password = "stubserver".toCharArray();
        try {
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                    "-dname", "CN=" + API_HOST, "-ext", "SAN=dns:" + API_HOST, "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", new String(password)).inheritIO().start();
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, password);
            }
            KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            km.init(keys, password);
            TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tm.init(keys);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(km.getKeyManagers(), tm.getTrustManagers(), null);
            return tls = context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * The https proxy: each CONNECT is answered and its bytes are piped to the TLS server. Either
     * side's end, a reset too, ends the other's output, so that no client waits for an answer.
     */
    private void tunnel() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                executor.execute(() -> connect(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void connect(Socket client) {
        try (Socket c = client; Socket target = new Socket("127.0.0.1", https.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            int b;
            while (!head.toString().endsWith("\r\n\r\n") && (b = in.read()) != -1) {
                head.append((char) b);
            }
            if (!head.toString().startsWith("CONNECT ")) return;
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            c.getOutputStream().flush();
            executor.execute(() -> pipe(target, c));
            pipe(c, target);
        } catch (IOException e) {
            // the client or the TLS server closed the tunnel
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // the other side closed, or reset the connection
        }
        try {
            to.shutdownOutput();
        } catch (IOException e) {
            // already closed
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * Points the JVM's HTTP and HTTPS proxies, and so the app's named hosts, at this server, and
     * has HTTPS connections trust its certificate.
     */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    /** The tunnel first: a CONNECT that it took once the TLS side had stopped would get no answer. */
    public void stop() {
        try {
            tunnel.close();
        } catch (IOException e) {
            // already closed
        }
        server.stop(0);
        https.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            if (path == null || path.isEmpty()) path = "/";
            byte[] body = readAll(exchange.getRequestBody());
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (path.startsWith(API_PATH) && path.endsWith(".do")) {
                String name = path.substring(API_PATH.length(), path.length() - 3);
                JsonObject reply = backend.call(name, paramData(exchange, body));
                if (reply == null) {
                    send(exchange, 404, "text/plain", "no such endpoint: " + name);
                } else {
                    send(exchange, 200, "application/json;charset=UTF-8", reply.toString());
                }
            } else if (path.equals("/ip")) {
                send(exchange, 200, "text/plain;charset=UTF-8",
                        exchange.getRemoteAddress().getAddress().getHostAddress() + "(本机)");
            } else if (method.equals("POST") && path.startsWith("/mkblk/")) {
                upload(exchange, backend.files.mkblk(auth, Integer.parseInt(path.substring(7)), body));
            } else if (method.equals("POST") && path.startsWith("/bput/")) {
                String[] parts = path.substring(6).split("/");
                upload(exchange, backend.files.bput(auth, parts[0], Integer.parseInt(parts[1]), body));
            } else if (method.equals("POST") && path.startsWith("/mkfile/")) {
                upload(exchange, backend.files.mkfile(auth, path, body));
            } else if (method.equals("POST") && path.equals("/") && contentType(exchange).startsWith("multipart/form-data")) {
                upload(exchange, backend.files.formUpload(multipart(contentType(exchange), body)));
            } else if (method.equals("GET") || method.equals("HEAD")) {
                serveFile(exchange, path.substring(1));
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

    private static String contentType(HttpExchange exchange) {
        return String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
    }

    /** An upload-host answer, with the X-Reqid header the Qiniu SDK looks for. */
    private static void upload(HttpExchange exchange, Files.Answer answer) throws IOException {
        exchange.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString().replace("-", ""));
        send(exchange, answer.status, "application/json", answer.body.toString());
    }

    /** The file under the key, whole or the asked Range. */
    private void serveFile(HttpExchange exchange, String key) throws IOException {
        Files.Stored file = backend.files.get(key);
        if (file == null) {
            send(exchange, 404, "text/plain", "no such file: " + key);
            return;
        }
        int length = file.bytes.length, from = 0, to = length - 1, status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) {
                from = Math.max(0, length - Integer.parseInt(m.group(2)));
            } else {
                from = Integer.parseInt(m.group(1));
                if (!m.group(2).isEmpty()) to = Math.min(to, Integer.parseInt(m.group(2)));
            }
            if (from >= length || from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                send(exchange, 416, "text/plain", "range not satisfiable");
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        byte[] bytes = Arrays.copyOfRange(file.bytes, from, to + 1);
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Type", file.type);
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            exchange.sendResponseHeaders(status, -1);
        } else {
            send(exchange, status, file.type, bytes);
        }
    }

    /** One part of a multipart form. */
    static class Part {
        final String name, filename;
        final byte[] bytes;

        Part(String name, String filename, byte[] bytes) {
            this.name = name;
            this.filename = filename;
            this.bytes = bytes;
        }

        String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    /** The parts of a multipart/form-data body, by field name (binary-safe). */
    static Map<String, Part> multipart(String contentType, byte[] body) {
        Map<String, Part> parts = new LinkedHashMap<>();
        Matcher boundary = Pattern.compile("boundary=(\"?)([^\";]+)\\1").matcher(contentType);
        if (!boundary.find()) return parts;
        byte[] delimiter = ("\r\n--" + boundary.group(2)).getBytes(StandardCharsets.ISO_8859_1);
        // The first delimiter may open the body without the CRLF before it.
        int at = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        int next = at < 0 ? -1 : at + delimiter.length - 2;
        while (next >= 0 && next + 2 <= body.length && !(body[next] == '-' && body[next + 1] == '-')) {
            int headStart = next + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (headEnd < 0) break;
            int end = indexOf(body, delimiter, headEnd + 4);
            if (end < 0) break;
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
            Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                parts.put(name.group(1), new Part(name.group(1), filename.find() ? filename.group(1) : null,
                        Arrays.copyOfRange(body, headEnd + 4, end)));
            }
            next = end + delimiter.length;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /**
     * The paramData field of a urlencoded or multipart form, as a JSON object ({} when empty).
     */
    private static JsonObject paramData(HttpExchange exchange, byte[] body) throws IOException {
        String type = contentType(exchange);
        String value = null;
        if (type.startsWith("multipart/form-data")) {
            Part part = multipart(type, body).get("paramData");
            if (part != null) value = part.text();
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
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
        send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * Runs the server until the process ends: args[0] is the port (0 or none: a free one).
     */
    public static void main(String[] args) throws IOException {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stub server on 127.0.0.1:" + stub.port() + ", https proxy on 127.0.0.1:" + stub.tunnel.getLocalPort());
    }
}
