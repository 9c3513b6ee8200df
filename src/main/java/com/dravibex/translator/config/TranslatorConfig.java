/*
 * Keeps the translator settings in a pretty-printed JSON file in Fabric's config directory. load
 * reads it, or writes a default file on first run, and returns defaults on any read or parse
 * error. Because the class has an implicit no-argument constructor, Gson keeps the field
 * initializer values for keys missing from the file. withDefaults replaces null, blank or "auto"
 * values, and save runs it before writing, so the in-memory object is repaired too.
 */
package com.dravibex.translator.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public class TranslatorConfig {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("sak-translator-chat.json");

	public boolean enabled = true;
	public boolean showPreview = true;
	public boolean translateIncomingChat = true;
	public boolean translateGameMessages = false;

	public String sourceLanguage = "pt";
	public String targetLanguage = "en";
	public String incomingSourceLanguage = "en";
	public String readLanguage = "pt";

	public String provider = "mymemory";
	public String libreTranslateUrl = "http://localhost:5000/translate";
	public String myMemoryUrl = "https://api.mymemory.translated.net/get";
	public String myMemoryEmail = "";
	public boolean sendOriginalOnFail = false;

	public static TranslatorConfig load() {
		if (!Files.exists(CONFIG_PATH)) {
			TranslatorConfig config = new TranslatorConfig();
			config.save();
			return config;
		}

		try {
			String json = Files.readString(CONFIG_PATH, StandardCharsets.UTF_8);
			TranslatorConfig config = GSON.fromJson(json, TranslatorConfig.class);
			// Gson yields null for an empty file, which is why null falls back to a fresh default
			// object here.
			return config == null ? new TranslatorConfig() : config.withDefaults();
		} catch (Exception exception) {
			// Unlike the missing-file branch, this does not save, so a corrupt file stays on disk
			// until something calls save.
			return new TranslatorConfig();
		}
	}

	/**
	 * Does not trim or lowercase, and provider is not checked against known names; translate sends
	 * any value other than "libretranslate" to MyMemory.
	 */
	private TranslatorConfig withDefaults() {
		if (provider == null || provider.isBlank()) {
			provider = "mymemory";
		}
		if (sourceLanguage == null || sourceLanguage.isBlank() || sourceLanguage.equalsIgnoreCase("auto")) {
			sourceLanguage = "pt";
		}
		if (targetLanguage == null || targetLanguage.isBlank() || targetLanguage.equalsIgnoreCase("auto")) {
			targetLanguage = "en";
		}
		if (incomingSourceLanguage == null || incomingSourceLanguage.isBlank() || incomingSourceLanguage.equalsIgnoreCase("auto")) {
			incomingSourceLanguage = "en";
		}
		if (readLanguage == null || readLanguage.isBlank() || readLanguage.equalsIgnoreCase("auto")) {
			readLanguage = "pt";
		}
		if (libreTranslateUrl == null || libreTranslateUrl.isBlank()) {
			libreTranslateUrl = "http://localhost:5000/translate";
		}
		if (myMemoryUrl == null || myMemoryUrl.isBlank()) {
			myMemoryUrl = "https://api.mymemory.translated.net/get";
		}
		// An empty email is allowed and means no email is sent to MyMemory.
		if (myMemoryEmail == null) {
			myMemoryEmail = "";
		}
		return this;
	}

	public void save() {
		try {
			Files.createDirectories(CONFIG_PATH.getParent());
			// Write failures are swallowed, so the in-memory values stay current even if the file
			// is stale.
			Files.writeString(CONFIG_PATH, GSON.toJson(withDefaults()), StandardCharsets.UTF_8);
		} catch (IOException ignored) {
		}
	}
}
