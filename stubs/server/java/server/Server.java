/*
 * Stands in for the app's server, which is not available: a small HTTPS server on the loopback
 * address that answers the app's API (the path form of com.solnovel.revamp.rest.ApiInterface) from
 * its own state (see Api). Transport and routing only: TLS, path and body parsing, the JSON reply.
 */
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Start: {@code String base = new Server().start();} then point the app at it with
 * {@code System.setProperty("solnovel.baseUrl", base)} before utils.Urls is first loaded (Urls reads
 * the property once). {@link #shared()} keeps one started server per class loader for that reason.
 * The key store comes from the system property "server.keystore" (PKCS12, password changeit).
 */
public class Server {

    private static final String KEYSTORE_PASSWORD = "changeit";
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern DISPOSITION_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern DISPOSITION_FILE = Pattern.compile("filename=\"([^\"]*)\"");

    private static Server shared;

    private volatile Api api;
    private HttpsServer httpsServer;
    private ExecutorService executor;
    private String baseUrl;

    public Server() {
        this(new Api());
    }

    public Server(Api api) {
        this.api = api;
    }

    /**
     * One server per class loader, started on first use; its base URL goes into "solnovel.baseUrl".
     */
    public static synchronized Server shared() throws Exception {
        if (shared == null) {
            Server server = new Server();
            System.setProperty("solnovel.baseUrl", server.start());
            shared = server;
        }
        return shared;
    }

    /**
     * Binds a free port on the loopback address and returns the base URL, e.g.
     * "https://localhost:40123/".
     */
    public synchronized String start() throws Exception {
        String keystorePath = System.getProperty("server.keystore");
        if (keystorePath == null) {
            throw new IllegalStateException("system property server.keystore is not set");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keystorePath);
        try {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagerFactory.getKeyManagers(), null, null);

        InetAddress loopback = InetAddress.getLoopbackAddress();
        httpsServer = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        httpsServer.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "server");
            thread.setDaemon(true);
            return thread;
        });
        httpsServer.setExecutor(executor);
        // started from a daemon thread, so that its dispatcher thread is a daemon too and a server
        // that is never stopped does not keep the JVM alive
        Thread starter = new Thread(httpsServer::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        baseUrl = "https://localhost:" + httpsServer.getAddress().getPort() + "/";
        api.baseUrl = baseUrl;
        return baseUrl;
    }

    public synchronized void stop() {
        if (httpsServer != null) {
            httpsServer.stop(0);
            executor.shutdownNow();
            httpsServer = null;
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Starts the state anew from the seed, as for a new run of the server (a test begins with it).
     */
    public synchronized void reset() {
        Api fresh = new Api();
        fresh.baseUrl = baseUrl;
        api = fresh;
    }

    /**
     * The state behind the replies, e.g. for a test to read the messages the server "sent".
     */
    public Api getApi() {
        return api;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/img/")) {
            send(exchange, 200, "image/png", image(path));
            return;
        }
        if (path.equals("/verify_email")) {
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            boolean confirmed = api.confirmEmailLink(query.startsWith("code=") ? query.substring(5) : null);
            send(exchange, confirmed ? 200 : 404, "text/plain; charset=UTF-8", (confirmed
                    ? "Your e-mail address is confirmed." : "This link is not valid.").getBytes(StandardCharsets.UTF_8));
            return;
        }
        int status = 200;
        JsonObject reply;
        try {
            Request request = parse(exchange);
            if (request == null) {
                status = 404;
                reply = Api.error(404, "Not found");
            } else {
                reply = api.handle(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            reply = Api.error(500, String.valueOf(e));
        }
        // the seed names images "img/..."; the server serves them itself
        String json = reply.toString().replace("\"img/", "\"" + baseUrl + "img/");
        send(exchange, status, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        try {
            out.write(body);
        } finally {
            out.close();
            exchange.close();
        }
    }

    /**
     * A plain square whose colour comes from the image name, so that each picture is told apart.
     */
    private static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int colour = 0x404040 | (path.hashCode() & 0xBFBFBF);
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * Reads api/{apiKey}/{api_version}/{lat},{lng}/{endPoint}/{id}/{accessToken}/{start} and the
     * form or multipart body; null when the path has another form.
     */
    private static Request parse(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getRawPath().split("/");
        // "", "api", key, version, "lat,lng", endPoint, id, token, start
        if (parts.length != 9 || !parts[1].equals("api")) {
            return null;
        }
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.apiKey = decode(parts[2]);
        request.version = decode(parts[3]);
        String[] position = decode(parts[4]).split(",");
        request.latitude = parseDouble(position[0]);
        request.longitude = position.length > 1 ? parseDouble(position[1]) : 0;
        request.endPoint = decode(parts[5]);
        request.id = decode(parts[6]);
        request.accessToken = decode(parts[7]);
        try {
            request.start = Integer.parseInt(decode(parts[8]));
        } catch (NumberFormatException e) {
            request.start = 0;
        }
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            Matcher boundary = BOUNDARY.matcher(contentType);
            if (boundary.find()) {
                parseMultipart(body, boundary.group(1), request);
            }
        } else if (body.length > 0) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    request.add(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
                }
            }
        }
        return request;
    }

    /**
     * The app's controllers write most values unencoded; text that is not valid %-encoding is kept
     * as sent.
     */
    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return text;
        }
    }

    private static double parseDouble(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request request) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int position = indexOf(body, delimiter, 0);
        while (position >= 0) {
            int partStart = position + delimiter.length;
            // "--" after the delimiter closes the body
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break;
            }
            partStart += 2;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headersEnd > 0 && headersEnd < next) {
                String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
                int contentStart = headersEnd + 4;
                // content ends before the CRLF that precedes the next delimiter
                int contentEnd = Math.max(contentStart, next - 2);
                Matcher name = DISPOSITION_NAME.matcher(headers);
                if (name.find()) {
                    Matcher file = DISPOSITION_FILE.matcher(headers);
                    if (file.find()) {
                        Upload upload = new Upload();
                        upload.fileName = file.group(1);
                        upload.size = contentEnd - contentStart;
                        request.files.put(name.group(1), upload);
                    } else {
                        request.add(name.group(1),
                                new String(body, contentStart, contentEnd - contentStart, StandardCharsets.UTF_8));
                    }
                }
            }
            position = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    /**
     * One API call: the path parts, and the body's fields and files.
     */
    public static class Request {
        public String method;
        public String apiKey;
        public String version;
        public double latitude;
        public double longitude;
        public String endPoint;
        public String id;
        public String accessToken;
        public int start;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, Upload> files = new HashMap<>();

        public String param(String name) {
            return params.get(name);
        }

        /**
         * A repeated field (e.g. tasks[7][]=3&tasks[7][]=5) keeps its values joined by commas.
         */
        void add(String name, String value) {
            String known = params.get(name);
            params.put(name, known == null ? value : known + "," + value);
        }
    }

    /**
     * A file part of a multipart body; only its name and size are kept.
     */
    public static class Upload {
        public String fileName;
        public int size;
    }
}
