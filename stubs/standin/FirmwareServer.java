package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for the firmware server, which cannot be had here: a small HTTP server on this
 * machine's loopback address that serves the firmware files of one folder. The app asks
 * http://api.firmware.example/container-hex/renren-fast/api/query/NAME; the answer is a redirect
 * (302) to /firmware/FILE, FILE being the folder's file whose name starts with NAME (extension
 * included, as the app takes the name from the final URL), which is then sent with its
 * Content-Length. An unknown name gets 404.
 *
 * <p>The app keeps its address: {@link #asProxy()} points the JVM's http.proxyHost and
 * http.proxyPort at this server, so the app's requests for api.firmware.example (the redirect too)
 * reach it with no DNS; {@link #close()} clears them.
 */
public final class FirmwareServer implements AutoCloseable {

    public static final String HOST = "api.firmware.example";
    static final String QUERY = "/container-hex/renren-fast/api/query/";
    static final String FILES = "/firmware/";

    private final File folder;
    private final HttpServer server;
    private volatile CountDownLatch hold = new CountDownLatch(0);

    /** Starts serving the files of folder on a free port of 127.0.0.1. */
    public FirmwareServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Makes this server the JVM's HTTP proxy, so requests for any http:// address come here. */
    public FirmwareServer asProxy() {
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    /** A slow network: file answers wait until {@link #release()}. */
    public void hold() {
        hold = new CountDownLatch(1);
    }

    public void release() {
        hold.countDown();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = null;
        if (path.startsWith(QUERY) && path.length() > QUERY.length()) {
            file = find(path.substring(QUERY.length()));
            if (file != null) {
                exchange.getResponseHeaders().set("Location", "http://" + HOST + FILES + file.getName());
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
                return;
            }
        } else if (path.startsWith(FILES)) {
            file = new File(folder, path.substring(FILES.length()));
        }
        if (file == null || !file.isFile() || !file.getParentFile().equals(folder)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        try {
            hold.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private File find(String name) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && f.getName().startsWith(name)) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Stops the server and clears the proxy settings. */
    @Override
    public void close() {
        release();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }
}
