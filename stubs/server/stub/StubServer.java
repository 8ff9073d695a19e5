/*
 * Stand-in for the app's server, which is not part of this code: serves the sample feed files
 * in stubs/data/feeds on this machine. Started by the tests and the start command, not by the
 * app.
 */
package stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Executors;

public class StubServer {
    private static HttpServer server;

    /**
     * Starts the server once, on the loopback port of serverUrl (the app's server_url).
     */
    public static synchronized void start(String serverUrl) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), URI.create(serverUrl).getPort()), 0);
        server.createContext("/feeds/", exchange -> {
            Path file = Path.of("stubs/data").resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (file.startsWith("stubs/data/feeds") && Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.getResponseHeaders().set("Content-Type", contentType(file.toString()));
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        ForumServer.mount(server);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    static String contentType(String name) {
        if (name.endsWith(".xml")) {
            return "application/xml; charset=utf-8";
        } else if (name.endsWith(".html")) {
            return "text/html; charset=utf-8";
        } else if (name.endsWith(".png")) {
            return "image/png";
        }
        return "application/octet-stream";
    }
}
