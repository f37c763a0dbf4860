// Stand-in for the promo server (http://promo.example), which can't be had here: serves the files
// of one folder by the request path's file name and answers 404 for any other name. The app
// reaches it through the JVM's http.proxyHost/http.proxyPort set to 127.0.0.1 and its port.
// On its own: java stubs/server/promo/PromoServer.java [folder] [port]
package promo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class PromoServer {

	private final HttpServer server;

	public PromoServer(final File folder, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
				if (file.isFile()) {
					byte[] body = Files.readAllBytes(file.toPath());
					exchange.sendResponseHeaders(200, body.length);
					OutputStream out = exchange.getResponseBody();
					out.write(body);
				} else {
					exchange.sendResponseHeaders(404, -1);
				}
				exchange.close();
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		PromoServer server = new PromoServer(new File(args.length > 0 ? args[0] : "stubs/promo"),
				args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("promo stand-in on 127.0.0.1:" + server.getPort());
	}
}
