// Stand-in for Fabric Loader: the config folder, and the mods found by their fabric.mod.json on the classpath.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FabricLoader {
	private static final FabricLoader INSTANCE = new FabricLoader();
	private List<JsonObject> mods;

	public static FabricLoader getInstance() {
		return INSTANCE;
	}

	/** The game folder is the working directory. */
	public Path getConfigDir() {
		return Path.of("config").toAbsolutePath();
	}

	/** Each mod's fabric.mod.json, read once. */
	public synchronized List<JsonObject> getAllMods() {
		if (mods == null) {
			mods = new ArrayList<>();
			try {
				for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
					try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
						mods.add(JsonParser.parseReader(reader).getAsJsonObject());
					}
				}
			} catch (IOException exception) {
				throw new UncheckedIOException(exception);
			}
		}
		return mods;
	}

	/** Creates each class that a mod names under entrypoints.key. */
	public <T> List<T> getEntrypoints(String key, Class<T> type) {
		List<T> entrypoints = new ArrayList<>();
		for (JsonObject mod : getAllMods()) {
			JsonObject all = mod.getAsJsonObject("entrypoints");
			if (all != null && all.has(key)) {
				for (JsonElement name : all.getAsJsonArray(key)) {
					try {
						entrypoints.add(type.cast(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()));
					} catch (ReflectiveOperationException exception) {
						throw new IllegalStateException("Cannot create entry point " + name, exception);
					}
				}
			}
		}
		return entrypoints;
	}
}
