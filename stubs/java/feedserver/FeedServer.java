// Stand-in for the recipe feed server, which can't be had here: a small HTTP server on 127.0.0.1
// that serves the files of stubs/feed. The app is pointed at it by the system property
// chokriceking.feed (see ModCommon).
package feedserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Serves each file of its folder by name. The XML feeds are kept as UTF-8 and sent encoded as
 * Big5, as the real feed is; "{feed}" in them becomes this server's own address, so photo links
 * point here. Other files (the photos) go out as application/octet-stream.
 */
public final class FeedServer {
	private FeedServer() {
	}

	/** Starts the server on a free port; its address is "http://127.0.0.1:" + getAddress().getPort() + "/". */
	public static HttpServer start(final File folder) throws IOException {
		final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
			if (!file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			byte[] body = Files.readAllBytes(file.toPath());
			if (file.getName().endsWith(".xml")) {
				String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
				body = new String(body, StandardCharsets.UTF_8).replace("{feed}", base).getBytes("Big5");
				exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=Big5");
			} else {
				exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			}
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}
}
