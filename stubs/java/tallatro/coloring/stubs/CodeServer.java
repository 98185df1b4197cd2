package tallatro.coloring.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the unlock-code server that UnlockActivity posts to. It reads the posted form
 * (app, code) and, holding no codes, always refuses: 5004 when the code is missing, 5005 when the
 * app is missing, else 5001. stubs/hosts maps the app's code host to this machine.
 */
public class CodeServer {

	private final HttpServer server;
	/** The forms received, in order. */
	public final List<Map<String, String>> received = new ArrayList<>();

	public CodeServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/validate", this::validate);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void validate(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		synchronized (received) {
			received.add(form);
		}
		String result = isBlank(form.get("code")) ? "5004" : isBlank(form.get("app")) ? "5005" : "5001";
		byte[] answer = result.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	private static boolean isBlank(String value) {
		return value == null || value.trim().isEmpty();
	}
}
