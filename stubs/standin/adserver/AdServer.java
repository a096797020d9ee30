/*
 * Stand-in for the house-ad server behind http://ads.example/fakenotifapp/: a small HTTP server on
 * 127.0.0.1 (JDK's com.sun.net.httpserver). getad answers {"error": false, "image": <Base64>} with
 * the ad image it was given, as MainActivity reads it, or {"error": true} without one;
 * updateimpression and updateclicks count and answer {"error": false}. The app reaches it through
 * the JVM's http.proxyHost / http.proxyPort settings (proxyHttp()).
 */
package standin.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

public class AdServer {
    private static final String PATH = "/fakenotifapp/";
    private final HttpServer server;
    private final String image;
    private final AtomicInteger impressions = new AtomicInteger();
    private final AtomicInteger clicks = new AtomicInteger();

    /** image: the ad's bytes, or null for a server with no ad to give. */
    public AdServer(byte[] image) throws IOException {
        this.image = image == null ? null : Base64.getEncoder().encodeToString(image);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH + "getad.inc.php", new Reply(null));
        server.createContext(PATH + "updateimpression.inc.php", new Reply(impressions));
        server.createContext(PATH + "updateclicks.inc.php", new Reply(clicks));
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public int getImpressions() {
        return impressions.get();
    }

    public int getClicks() {
        return clicks.get();
    }

    /** Sends this JVM's plain-HTTP requests, the app's among them, to this server. */
    public void proxyHttp() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private class Reply implements HttpHandler {
        private final AtomicInteger counter;

        Reply(AtomicInteger counter) {
            this.counter = counter;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            exchange.getRequestBody().readAllBytes();
            String json;
            if (counter != null) {
                counter.incrementAndGet();
                json = "{\"error\": false}";
            } else {
                json = image == null ? "{\"error\": true}" : "{\"error\": false, \"image\": \"" + image + "\"}";
            }
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
