// Stand-in for the car feed's server, which cannot be reached from here: serves one cars file in
// the feed's format over HTTP on 127.0.0.1, at any path.
package carfeed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class CarFeedServer {
	private final HttpServer mServer;

	public CarFeedServer(String cars) throws IOException {
		final byte[] body = cars.getBytes(StandardCharsets.UTF_8);
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
		});
		mServer.start();
	}

	public static CarFeedServer serveFile(String path) throws IOException {
		return new CarFeedServer(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
	}

	public String getUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/cars?Version=2&app=fleetAndroid";
	}

	public void stop() {
		mServer.stop(0);
	}
}
