/*
 * Stand-in for the cross-promotion module's two servers, which can't be had: the install report
 * (GET https://ads-api.example/install, InstallReporter) and the stats (POST JSON to
 * https://stats-service.example/stats, StatsUploader); it also serves the ad images. It listens on
 * the loopback address only, on a free port, and records what it is sent. The app reaches it
 * through the System properties nativead.install.url and nativead.stats.url (see url()).
 * Alone: java -cp target/classes example.AdServer [image folder] prints those two settings.
 */
package example;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class AdServer {
    /** The query strings of the install reports received, in order. */
    public final BlockingQueue<String> installs = new LinkedBlockingQueue<>();
    /** The JSON bodies of the stats received, in order. */
    public final BlockingQueue<String> stats = new LinkedBlockingQueue<>();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final HttpServer http;
    /** What the install and stats addresses answer. */
    public volatile int status = HttpURLConnection.HTTP_OK;

    /** Listens on the given loopback port, or on a free one for 0. */
    public AdServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The address of a path on this server, e.g. url("/stats"). */
    public String url(String path) {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port() + path;
    }

    /** Serves the bytes at /images/name. */
    public void putImage(String name, byte[] bytes) {
        images.put("/images/" + name, bytes);
    }

    public void close() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = new byte[0];
        int code = status;
        if (path.equals("/install")) {
            installs.add(String.valueOf(exchange.getRequestURI().getRawQuery()));
        } else if (path.equals("/stats") && "POST".equals(exchange.getRequestMethod())) {
            stats.add(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        } else {
            body = images.get(path);
            code = body != null ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_NOT_FOUND;
        }
        System.out.println("AdServer " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + code);
        exchange.sendResponseHeaders(code, body != null && body.length > 0 ? body.length : -1);
        if (body != null && body.length > 0) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        AdServer server = new AdServer(0);
        File[] files = args.length > 0 ? new File(args[0]).listFiles() : null;
        for (File file : files != null ? files : new File[0]) {
            server.putImage(file.getName(), Files.readAllBytes(file.toPath()));
        }
        System.out.println("-Dnativead.install.url=" + server.url("/install")
                + " -Dnativead.stats.url=" + server.url("/stats") + " images: " + server.url("/images/"));
    }
}
