/*
 * Sends text to one of two HTTP translation services and completes a future with the translated
 * string. config.provider picks the service: lowercase "libretranslate" uses a JSON POST, and
 * anything else, including typos, uses MyMemory's GET query. The two-argument translate uses the
 * configured outgoing pair, while the four-argument overload lets callers supply another pair.
 * Each request shares one client with a 6 second connect timeout and has its own 14 second
 * timeout. Non-2xx statuses, unparsable bodies and missing translatedText fields all surface as
 * exceptional completion rather than returned values.
 */
package com.dravibex.translator.translate;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dravibex.translator.config.TranslatorConfig;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public class TranslationClient {
	private static final Gson GSON = new Gson();
	private final HttpClient httpClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(6)).build();

	public CompletableFuture<String> translate(String message, TranslatorConfig config) {
		return translate(message, config.sourceLanguage, config.targetLanguage, config);
	}

	public CompletableFuture<String> translate(String message, String sourceLanguage, String targetLanguage, TranslatorConfig config) {
		// Lowercasing lets "LibreTranslate" match; a null provider goes to MyMemory.
		String provider = config.provider == null ? "mymemory" : config.provider.toLowerCase(Locale.ROOT);
		// A malformed URL fails the future, so callers report it like any other failure.
		try {
			if (provider.equals("libretranslate")) {
				return translateWithLibreTranslate(message, sourceLanguage, targetLanguage, config);
			}
			return translateWithMyMemory(message, sourceLanguage, targetLanguage, config);
		} catch (IllegalArgumentException exception) {
			return CompletableFuture.failedFuture(exception);
		}
	}

	private CompletableFuture<String> translateWithMyMemory(String message, String sourceLanguage, String targetLanguage, TranslatorConfig config) {
		// The fallbacks match TranslatorConfig's defaults, so a null or "auto" pair still becomes
		// pt to en.
		String source = safeLang(sourceLanguage, "pt");
		String target = safeLang(targetLanguage, "en");

		StringBuilder url = new StringBuilder(config.myMemoryUrl);
		// URLEncoder does form encoding, so "olá mundo" becomes "ol%C3%A1+mundo".
		url.append("?q=").append(enc(message));
		// The pipe is encoded too, so pt and en give "langpair=pt%7Cen".
		url.append("&langpair=").append(enc(source + "|" + target));
		url.append("&mt=1");

		// The email is trimmed and added only when non-blank.
		if (config.myMemoryEmail != null && !config.myMemoryEmail.isBlank()) {
			url.append("&de=").append(enc(config.myMemoryEmail.trim()));
		}

		HttpRequest request = HttpRequest.newBuilder()
			.uri(URI.create(url.toString()))
			.timeout(Duration.ofSeconds(14))
			.header("Accept", "application/json")
			.GET()
			.build();

		return httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofString())
			.thenApply(response -> {
				// Exceptions thrown inside thenApply complete the returned future exceptionally
				// instead of reaching the caller directly.
				if (response.statusCode() < 200 || response.statusCode() >= 300) {
					throw new RuntimeException("MyMemory respondeu HTTP " + response.statusCode());
				}

				// A non-JSON body makes fromJson throw, which also fails the future.
				JsonObject json = GSON.fromJson(response.body(), JsonObject.class);
				if (json == null || !json.has("responseData")) {
					throw new RuntimeException("Resposta MyMemory inválida");
				}

				// If responseData is not a JSON object, this cast throws and fails the future.
				JsonObject responseData = json.getAsJsonObject("responseData");
				if (responseData == null || !responseData.has("translatedText")) {
					throw new RuntimeException("MyMemory não retornou translatedText");
				}

				return responseData.get("translatedText").getAsString();
			});
	}

	/**
	 * The configured URL is used verbatim. If it is malformed, URI.create throws before any future
	 * exists; translate turns that into a failed future.
	 */
	private CompletableFuture<String> translateWithLibreTranslate(String message, String sourceLanguage, String targetLanguage, TranslatorConfig config) {
		// format "text" asks LibreTranslate to treat q as plain text, not HTML.
		JsonObject payload = new JsonObject();
		payload.addProperty("q", message);
		payload.addProperty("source", safeLang(sourceLanguage, "pt"));
		payload.addProperty("target", safeLang(targetLanguage, "en"));
		payload.addProperty("format", "text");

		HttpRequest request = HttpRequest.newBuilder()
			.uri(URI.create(config.libreTranslateUrl))
			.timeout(Duration.ofSeconds(14))
			.header("Content-Type", "application/json")
			.POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(payload)))
			.build();

		return httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofString())
			.thenApply(response -> {
				if (response.statusCode() < 200 || response.statusCode() >= 300) {
					throw new RuntimeException("LibreTranslate respondeu HTTP " + response.statusCode());
				}

				JsonObject json = GSON.fromJson(response.body(), JsonObject.class);
				if (json == null || !json.has("translatedText")) {
					throw new RuntimeException("Resposta LibreTranslate não tem translatedText");
				}

				return json.get("translatedText").getAsString();
			});
	}

	/**
	 * Turns null, blank or "auto" into the fallback and otherwise trims and lowercases, so " PT "
	 * becomes "pt"; codes are not checked against any list.
	 */
	private static String safeLang(String lang, String fallback) {
		if (lang == null || lang.isBlank() || lang.equalsIgnoreCase("auto")) {
			return fallback;
		}
		return lang.trim().toLowerCase(Locale.ROOT);
	}

	private static String enc(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
