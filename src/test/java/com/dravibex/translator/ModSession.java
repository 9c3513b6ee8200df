package com.dravibex.translator;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.client.main.Main;
import standin.TranslationServer;

import static org.junit.jupiter.api.Assertions.fail;

/** The mod started once, as the stand-in game starts it, translating through the stand-in server on a free port. */
public final class ModSession {
	public static final Path CONFIG = FabricLoader.getInstance().getConfigDir().resolve("sak-translator-chat.json");
	/** What the player is shown and what is sent; tests clear it. */
	public static final List<String> LINES = new CopyOnWriteArrayList<>();
	public static final String LIBRE_URL;

	static {
		try {
			HttpServer server = TranslationServer.start(0);
			String base = "http://localhost:" + server.getAddress().getPort();
			LIBRE_URL = base + "/translate";
			Files.createDirectories(CONFIG.getParent());
			Files.writeString(CONFIG, "{\"libreTranslateUrl\": \"" + LIBRE_URL + "\", \"myMemoryUrl\": \"" + base + "/get\"}");
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		}
		class_310.method_1551().out = LINES::add;
		Main.boot("Steve");
	}

	/** Types each line as the player would. */
	public static void type(String... lines) {
		for (String line : lines) {
			Main.type(line);
		}
	}

	/** Runs the task on the client thread, where the game hands events to the mod. */
	public static void onClient(Runnable task) {
		Main.onClient(task);
	}

	/** Waits for a line that starts with start, and returns it. */
	public static String await(String start) {
		for (int tries = 0; tries < 200; tries++) {
			for (String line : LINES) {
				if (line.startsWith(start)) {
					return line;
				}
			}
			sleep(100);
		}
		return fail("No line starting with " + start + " in " + LINES);
	}

	public static long count(String start) {
		return LINES.stream().filter(line -> line.startsWith(start)).count();
	}

	public static JsonObject saved() {
		try {
			return JsonParser.parseString(Files.readString(CONFIG)).getAsJsonObject();
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		}
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException exception) {
			Thread.currentThread().interrupt();
		}
	}
}
