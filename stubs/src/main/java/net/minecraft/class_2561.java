// Stand-in for the game's chat text: literal, or translatable and worded from each mod's assets/<id>/lang/en_us.json.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.loader.api.FabricLoader;

public final class class_2561 {
	/**
	 * Only %s and %N$s are replaced; the game's translatable text also turns %% into one percent
	 * sign.
	 */
	private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?s");
	private static Map<String, String> language;

	private final String text;
	// Null for literal text.
	private final Object[] args;

	private class_2561(String text, Object[] args) {
		this.text = text;
		this.args = args;
	}

	public static class_2561 method_43470(String literal) {
		return new class_2561(literal, null);
	}

	public static class_2561 method_43471(String key) {
		return new class_2561(key, new Object[0]);
	}

	public static class_2561 method_43469(String key, Object... args) {
		return new class_2561(key, args);
	}

	/** A key with no entry shows as the key; %s and %N$s take the args in order. */
	public String getString() {
		if (args == null || !language().containsKey(text)) {
			return text;
		}
		Matcher matcher = ARGUMENT.matcher(language().get(text));
		StringBuilder out = new StringBuilder();
		int next = 0;
		while (matcher.find()) {
			int index = matcher.group(1) == null ? next++ : Integer.parseInt(matcher.group(1)) - 1;
			Object arg = index < args.length ? args[index] : matcher.group();
			matcher.appendReplacement(out, Matcher.quoteReplacement(arg instanceof class_2561 nested ? nested.getString() : String.valueOf(arg)));
		}
		return matcher.appendTail(out).toString();
	}

	private static synchronized Map<String, String> language() {
		if (language == null) {
			language = new HashMap<>();
			for (JsonObject mod : FabricLoader.getInstance().getAllMods()) {
				String path = "assets/" + mod.get("id").getAsString() + "/lang/en_us.json";
				try (InputStream in = class_2561.class.getClassLoader().getResourceAsStream(path)) {
					if (in != null) {
						// Only en_us files of mods are read here, not the game's own or the chosen
						// language.
						new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class).entrySet().forEach(entry -> language.put(entry.getKey(), entry.getValue().getAsString()));
					}
				} catch (IOException exception) {
					throw new UncheckedIOException(exception);
				}
			}
		}
		return language;
	}
}
