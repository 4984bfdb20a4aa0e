// Stand-in for the wallpaper API at https://wallpaper-api.example/umum// (a server that can't be had
// here). The JVM settings in pom.xml point that host name at this machine and trust this server's
// certificate. It serves upload/<file> and upload/thumbs/<file> from a folder, and counts views and
// downloads per item through api/api.php. A path can be held back or cut off halfway, as on a slow
// or dropping network.
package example.wallpaperapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WallpaperApiServer {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private final HttpsServer server;
    private final File folder;
    /** Per item id: {views, downloads}. */
    private final Map<String, int[]> counts = new HashMap<>();
    /** By path: the next request for it waits until the latch counts down. */
    public final Map<String, CountDownLatch> held = new ConcurrentHashMap<>();
    /** Paths whose body, sent in chunks, breaks off halfway. */
    public final Set<String> dropped = ConcurrentHashMap.newKeySet();

    public WallpaperApiServer(File folder) throws Exception {
        this.folder = folder;
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("api.keystore"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/umum/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/umum/+", "");
        CountDownLatch hold = held.remove(path);
        try {
            if (hold != null) hold.await();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        byte[] body = null;
        if (path.equals("api/api.php")) {
            Map<String, String> query = new HashMap<>();
            for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
            String action = query.get("action");
            if ("view_count".equals(action) || "download_count".equals(action)) {
                body = count(query.get("id"), "view_count".equals(action) ? 0 : 1).getBytes(StandardCharsets.UTF_8);
            }
        } else if (path.startsWith("upload/") && new File(folder, path).isFile()) {
            body = Files.readAllBytes(new File(folder, path).toPath());
        }
        if (body != null && dropped.contains(path)) {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(body, 0, body.length / 2);
            exchange.getResponseBody().flush();
            throw new IOException("connection dropped");
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) out.write(body);
        }
    }

    private synchronized String count(String id, int which) {
        int[] item = counts.computeIfAbsent(id, k -> new int[2]);
        item[which]++;
        return "{\"result\":[{\"id\":\"" + id + "\",\"view_count\":" + item[0] + ",\"download_count\":" + item[1] + "}]}";
    }

    public synchronized int views(String id) {
        return counts.getOrDefault(id, new int[2])[0];
    }

    public synchronized int downloads(String id) {
        return counts.getOrDefault(id, new int[2])[1];
    }

    public void stop() {
        server.stop(0);
    }
}
