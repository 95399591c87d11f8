package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers that the app and its SDK talk to, run on its own on this machine:
 * the news site (story XML files under stubs/stories), a URL shortener, and the ad-viewability
 * service (bootstrap data for any non-empty key, a new visit id per visit, and a printed line for
 * every visit, measured, event and error request).
 * Run from the project folder: java -cp target/classes stubserver.StubServer [port, 8089 as the settings name]
 */
public class StubServer {

	/** Every line printed, in order. */
	public static final List<String> printed = new CopyOnWriteArrayList<>();

	private static final List<String> longUrls = new CopyOnWriteArrayList<>();

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Stub server on 127.0.0.1:" + (args.length > 0 ? args[0] : "8089"));
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", StubServer::answer);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
		int status = 200;
		String body = "{}";
		File story = new File("stubs", path);
		if (path.startsWith("/stories/") && story.isFile()) {
			body = new String(Files.readAllBytes(story.toPath()), StandardCharsets.UTF_8);
		} else if (path.equals("/shorten") && params.containsKey("url")) {
			longUrls.add(params.get("url"));
			body = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/s/" + (longUrls.size() - 1);
		} else if (path.matches("/s/\\d+") && Integer.parseInt(path.substring(3)) < longUrls.size()) {
			exchange.getResponseHeaders().set("Location", longUrls.get(Integer.parseInt(path.substring(3))));
			status = 302;
		} else if (path.equals("/dvsdk/bootstrap")) {
			if (params.getOrDefault("key", "").isEmpty())
				status = 403;
			else
				body = "{\"mode\": \"AdvertiserMode\", \"jsInterval\": 100, \"viewabilityInterval\": 200,"
						+ " \"impressionIdScript\": \"window.dvImpressionId || (window.dvImpressionId = String(Math.random()).slice(2))\","
						+ " \"tagInfoScript\": \"document.documentElement.outerHTML\"}";
		} else if (path.matches("/dvsdk/(visit|measured|event|error)")) {
			String line = path.substring(7) + " " + exchange.getRequestURI().getQuery();
			printed.add(line);
			System.out.println(line);
			if (path.equals("/dvsdk/visit"))
				body = "{\"visitId\": \"visit-" + printed.size() + "\"}";
		} else {
			status = 404;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, status == 302 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (status != 302)
				out.write(bytes);
		}
	}

	private static Map<String, String> params(String query) {
		Map<String, String> params = new HashMap<>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] keyValue = pair.split("=", 2);
			params.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
					keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
		}
		return params;
	}
}
