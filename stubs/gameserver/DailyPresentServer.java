// Stand-in for the game server's daily present: a small HTTP server on 127.0.0.1 that answers every
// GET with the item id it was given, and counts the requests.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class DailyPresentServer {
	private final HttpServer server;
	private final AtomicInteger requests = new AtomicInteger();

	public DailyPresentServer(int port, String path, final String present) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(path, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				requests.incrementAndGet();
				byte[] body = present.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
		});
		server.start();
	}

	public int requests() {
		return requests.get();
	}

	public void stop() {
		server.stop(0);
	}
}
