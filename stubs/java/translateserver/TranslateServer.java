// Stand-in for the translation service that google-api-translate-java posts to, which is gone and
// is not rebuilt: a small HTTP server on 127.0.0.1 that answers in the library's JSON form and
// gives each text back as it came, so no translation is made up. The library is pointed at it by
// the JVM's proxy settings http.proxyHost / http.proxyPort (loopback addresses are not proxied).
package translateserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the posted form's q values. One q gets
 * {"responseData":{"translatedText":q},"responseDetails":null,"responseStatus":200}; several get
 * responseData as an array of such objects, one per q, in order.
 */
public final class TranslateServer {
	private TranslateServer() {
	}

	/** Starts the server on a free port of 127.0.0.1. */
	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/ajax/services/language/translate", exchange -> {
			List<String> answers = new ArrayList<String>();
			// Only the POST body is read, so q values sent in the URL of a GET find no answer
			// here, though the real service also took its fields that way.
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// Fields other than q, such as langpair, are skipped, whereas the real service used
			// langpair to choose the languages.
			for (String pair : form.split("&")) {
				if (pair.startsWith("q=")) {
					answers.add(translated(URLDecoder.decode(pair.substring(2), StandardCharsets.UTF_8)));
				}
			}
			String json = answers.size() == 1 ? answers.get(0) : response("[" + String.join(",", answers) + "]");
			byte[] body = json.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	private static String translated(String text) {
		return response("{\"translatedText\":" + quote(text) + "}");
	}

	private static String response(String responseData) {
		return "{\"responseData\":" + responseData + ",\"responseDetails\":null,\"responseStatus\":200}";
	}

	private static String quote(String text) {
		StringBuilder out = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < 0x20 || c > 0x7e) {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.append('"').toString();
	}
}
