/*
 * Stand-in for the app's server, which is not part of this code: serves the sample feed files
 * in stubs/data/feeds on this machine, with "{server}" in a feed standing for the server's own
 * address. Started by the tests and the start command, not by the app.
 */
package stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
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
                String type = contentType(file.toString());
                byte[] body = Files.readAllBytes(file);
                if (type.endsWith("charset=utf-8")) {
                    body = new String(body, StandardCharsets.UTF_8).replace("{server}", serverUrl).getBytes(StandardCharsets.UTF_8);
                }
                exchange.getResponseHeaders().set("Content-Type", type);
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
        if (name.endsWith(".rss") || name.endsWith(".atom") || name.endsWith(".rdf")) {
            return "application/xml; charset=utf-8";
        } else if (name.endsWith(".html")) {
            return "text/html; charset=utf-8";
        } else if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".wav")) {
            return "audio/wav";
        }
        return "application/octet-stream";
    }
}
