/*
 * Stand-in for the ad server at gameslibrary.example, which cannot be had here. On a loopback port
 * it answers GET /advert?channel=... with a small JSON body of ads naming that channel, and 404 to
 * anything else. The app reaches it as an HTTP proxy (http.proxyHost=127.0.0.1,
 * http.proxyPort=its port), so it takes absolute URIs in the request line too. See README.
 */
package gameslibrary;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class AdServer {

    private final HttpServer server;

    public AdServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 404;
        String body = "not found";
        if (exchange.getRequestMethod().equals("GET") && "/advert".equals(exchange.getRequestURI().getPath())) {
            String channel = "";
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("channel=")) {
                    channel = URLDecoder.decode(pair.substring(8), StandardCharsets.UTF_8)
                            .replace("\\", "\\\\").replace("\"", "\\\"");
                }
            }
            status = 200;
            body = "{\"channel\":\"" + channel + "\",\"ads\":[{\"id\":1,\"type\":\"banner\"},{\"id\":2,\"type\":\"recommend\"}]}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        AdServer adServer = new AdServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("ad server stand-in on 127.0.0.1:" + adServer.getPort());
    }
}
