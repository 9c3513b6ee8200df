/*
 * Calls TranslatorConfig.load on the shared config file. A missing file is written back with
 * defaults. Blank, null and AUTO fields are replaced by defaults while set values such as
 * enabled=false are kept, and JSON that cannot be parsed gives defaults.
 */
package com.dravibex.translator.config;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class TranslatorConfigTest {
	private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("sak-translator-chat.json");

	@Test
	void firstLoadWritesDefaults() throws Exception {
		Files.deleteIfExists(FILE);
		TranslatorConfig.load();
		JsonObject saved = JsonParser.parseString(Files.readString(FILE)).getAsJsonObject();
		assertEquals("pt", saved.get("sourceLanguage").getAsString());
		assertEquals("mymemory", saved.get("provider").getAsString());
	}

	@Test
	void blankAndAutoFieldsAreReplacedAndBadJsonGivesDefaults() throws Exception {
		Files.createDirectories(FILE.getParent());
		// AUTO target becomes en, blank read becomes pt, blank URLs get their defaults, and null
		// email becomes empty.
		Files.writeString(FILE, "{\"provider\": \" \", \"targetLanguage\": \"AUTO\", \"readLanguage\": \"\", \"libreTranslateUrl\": \"\", \"myMemoryUrl\": \" \", \"myMemoryEmail\": null, \"enabled\": false}");
		TranslatorConfig config = TranslatorConfig.load();
		assertEquals("mymemory en pt http://localhost:5000/translate https://api.mymemory.translated.net/get  false", String.join(" ", config.provider, config.targetLanguage, config.readLanguage, config.libreTranslateUrl, config.myMemoryUrl, config.myMemoryEmail, "" + config.enabled));

		Files.writeString(FILE, "{\"enabled\": fals");
		// "fals" is cut-off JSON, so load falls back to defaults, where enabled is true.
		assertEquals(true, TranslatorConfig.load().enabled);
	}
}
