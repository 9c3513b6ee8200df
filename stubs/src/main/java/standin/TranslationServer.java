// Stand-in for the translation services LibreTranslate (POST /translate) and MyMemory (GET /get), on localhost.
// Each answers in its own shape, translating with Debian's apertium.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public final class TranslationServer {
	private static final Gson GSON = new Gson();
	private static Set<String> modes;

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 5000);
		int port = server.getAddress().getPort();
		System.out.println("Translating at http://localhost:" + port + "/translate (LibreTranslate) and http://localhost:" + port + "/get (MyMemory)");
	}

	/** Starts on the loopback address; port 0 takes a free one. */
	public static HttpServer start(int port) throws IOException {
		modes = apertium("", "-l").lines().map(String::trim).collect(Collectors.toSet());
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/translate", exchange -> {
			JsonObject request = GSON.fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
			// A source of "auto" matches no apertium mode here, so it gets a 400 error, whereas
			// LibreTranslate detects the language itself.
			answer(exchange, request.get("q").getAsString(), request.get("source").getAsString(), request.get("target").getAsString(), false);
		});
		server.createContext("/get", exchange -> {
			Map<String, String> query = new HashMap<>();
			for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
				String[] parts = pair.split("=", 2);
				query.put(parts[0], URLDecoder.decode(parts.length > 1 ? parts[1] : "", StandardCharsets.UTF_8));
			}
			String[] languages = query.get("langpair").split("\\|");
			answer(exchange, query.get("q"), languages[0], languages[1], true);
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, String text, String source, String target, boolean myMemory) throws IOException {
		JsonObject body = new JsonObject();
		int status = 200;
		try {
			String translated = translate(text, source, target);
			JsonObject data = new JsonObject();
			data.addProperty("translatedText", translated);
			if (myMemory) {
				// MyMemory's answers also carry fields such as matches and responseDetails, while
				// this stub sends only responseData and responseStatus.
				body.add("responseData", data);
				body.addProperty("responseStatus", 200);
			} else {
				body = data;
			}
		} catch (IllegalArgumentException | IOException exception) {
			status = 400;
			body.addProperty("error", exception.getMessage());
		}
		byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Through the direct apertium mode, or through Spanish where both legs exist. */
	private static String translate(String text, String source, String target) throws IOException {
		String direct = mode(source, target);
		String toSpanish = mode(source, "es");
		String fromSpanish = mode("es", target);
		if (direct != null) {
			return apertium(text, "-u", direct).trim();
		}
		if (toSpanish == null || fromSpanish == null) {
			throw new IllegalArgumentException("No translation from " + source + " to " + target);
		}
		return apertium(apertium(text, "-u", toSpanish), "-u", fromSpanish).trim();
	}

	/** Modes are named by two- or three-letter codes, such as pt-es or eng-spa. */
	private static String mode(String source, String target) {
		for (String from : List.of(source, threeLetters(source))) {
			for (String to : List.of(target, threeLetters(target))) {
				if (modes.contains(from + "-" + to)) {
					return from + "-" + to;
				}
			}
		}
		return null;
	}

	private static String threeLetters(String code) {
		try {
			return new Locale(code).getISO3Language();
		} catch (MissingResourceException exception) {
			return code;
		}
	}

	private static String apertium(String input, String... args) throws IOException {
		List<String> command = new ArrayList<>(List.of("apertium"));
		command.addAll(List.of(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		try (OutputStream in = process.getOutputStream()) {
			in.write(input.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream out = process.getInputStream()) {
			String output = new String(out.readAllBytes(), StandardCharsets.UTF_8);
			if (process.waitFor() != 0) {
				throw new IOException("apertium failed: " + output.trim());
			}
			return output;
		} catch (InterruptedException exception) {
			throw new IOException(exception);
		}
	}
}
