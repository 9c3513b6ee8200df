/*
 * Checks the HTTP requests TranslationClient sends for each provider and how it treats the
 * answers, against a loopback HttpServer made fresh for each test. The handler records method, URI
 * and body into request, then replies with the status and answer that the test set before calling
 * translate. A failed translation surfaces from join as CompletionException.
 */
package com.dravibex.translator.translate;

import com.dravibex.translator.config.TranslatorConfig;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletionException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class TranslationClientTest {
	private HttpServer server;
	private final TranslatorConfig config = new TranslatorConfig();
	private String request;
	private int status;
	private String answer;

	/** A server that keeps the request it gets and gives the answer a test sets. */
	@BeforeEach
	void start() throws Exception {
		// Port 0 takes a free port; the URLs below are built from the one chosen.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String base = "http://localhost:" + server.getAddress().getPort();
		config.myMemoryUrl = base + "/get";
		config.libreTranslateUrl = base + "/translate";
		// Padded on purpose; the request below shows it trimmed.
		config.myMemoryEmail = " me@example.org ";
	}

	@AfterEach
	void stop() {
		server.stop(0);
	}

	@Test
	void eachProviderAsksInItsOwnShape() {
		status = 200;
		answer = "{\"responseData\": {\"translatedText\": \"hello world\"}}";
		// " PT " and "auto" give pt|en in the query, so the source is trimmed and lowercased and
		// auto becomes en.
		assertEquals("hello world", new TranslationClient().translate("olá mundo", " PT ", "auto", config).join());
		// The query is form-encoded: á as %C3%A1, a space as +, with | and @ escaped; mt=1 and de
		// carry the fixed flag and the email.
		assertEquals("GET /get?q=ol%C3%A1+mundo&langpair=pt%7Cen&mt=1&de=me%40example.org ", request);

		// Mixed case still selects LibreTranslate, which is asked by POST with a JSON body.
		config.provider = "LibreTranslate";
		answer = "{\"translatedText\": \"hola\"}";
		assertEquals("hola", new TranslationClient().translate("hello", "en", "es", config).join());
		assertEquals("POST /translate {\"q\":\"hello\",\"source\":\"en\",\"target\":\"es\",\"format\":\"text\"}", request);
	}

	@Test
	void errorStatusOrMissingTextFails() {
		for (String provider : new String[] {"mymemory", "libretranslate"}) {
			config.provider = provider;
			status = 503;
			// A body that would otherwise parse must still fail under a 503 status.
			answer = "{\"translatedText\": \"x\", \"responseData\": {\"translatedText\": \"x\"}}";
			assertThrows(CompletionException.class, () -> new TranslationClient().translate("hi", config).join());
			status = 200;
			// Status 200 with no translatedText also fails.
			answer = "{\"responseData\": {}}";
			assertThrows(CompletionException.class, () -> new TranslationClient().translate("hi", config).join());
		}
	}
}
