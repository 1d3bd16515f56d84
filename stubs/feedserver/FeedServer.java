// Stand-in for the earthquake agencies' feed servers (EMSC, USGS, INGV, GeoNet, IGN): an HTTP server on 127.0.0.1
// that answers a request for a host with the file <host>.xml of its folder, reached through the JVM's HTTP proxy
// settings, so that the feed URLs fixed in scheduler.java stay as they are.
package feedserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FeedServer {
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;

    public FeedServer(final File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            File feed = new File(folder, exchange.getRequestURI().getHost() + ".xml");
            byte[] body = feed.isFile() ? Files.readAllBytes(feed.toPath()) : new byte[0];
            exchange.sendResponseHeaders(feed.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }
}
