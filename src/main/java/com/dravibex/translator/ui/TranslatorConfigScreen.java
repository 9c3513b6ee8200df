/*
 * Settings screen that edits the TranslatorConfig object returned by
 * SakTranslatorChatClient.getConfig(). method_25426 builds each control in rows 20 units apart
 * starting at y 30, either one 220-wide control or two 107-wide halves around the centre. Toggle
 * and cycle buttons write to config and call save on every press. The two text fields are only
 * copied back in saveAndClose, so Close keeps the button changes but drops unsaved text edits.
 * Both exits go through method_25419, which passes parent to method_1507.
 */
package com.dravibex.translator.ui;

import com.dravibex.translator.client.SakTranslatorChatClient;
import com.dravibex.translator.config.TranslatorConfig;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class TranslatorConfigScreen extends class_437 {
	/**
	 * nextValue cycles through these arrays, and the first entry is where null or unknown codes
	 * land.
	 */
	private static final String[] SOURCE_LANGS = {"pt", "en", "es", "fr", "de", "it", "ja", "ko", "zh", "ru"};
	private static final String[] TARGET_LANGS = {"en", "pt", "es", "fr", "de", "it", "ja", "ko", "zh", "ru"};
	/**
	 * Unlike SOURCE_LANGS, TARGET_LANGS starts with "en", so an unknown target or incoming code
	 * jumps to "en".
	 */
	private static final String[] READ_LANGS = {"pt", "en", "es", "fr", "de", "it", "ja", "ko", "zh", "ru"};

	private final class_437 parent;
	/**
	 * Every button writes into this object and saves from it.
	 */
	private final TranslatorConfig config;
	/**
	 * Kept as fields because saveAndClose reads their text after method_25426 has returned.
	 */
	private class_342 libreUrlField;
	private class_342 myMemoryEmailField;

	public TranslatorConfigScreen(class_437 parent) {
		super(class_2561.method_43471("screen.saktranslatorchat.title"));
		this.parent = parent;
		this.config = SakTranslatorChatClient.getConfig();
	}

	@Override
	protected void method_25426() {
		// With cx as the midpoint, x = cx - 110 and width 220 span 110 units on each side.
		int cx = this.field_22789 / 2;
		int y = 30;
		int w = 220;
		int h = 18;

		// Each toggle flips its field, rebuilds its label through method_25355 and saves
		// immediately.
		this.method_37063(class_4185.method_46430(toggleText("screen.saktranslatorchat.translator", config.enabled), button -> {
			config.enabled = !config.enabled;
			button.method_25355(toggleText("screen.saktranslatorchat.translator", config.enabled));
			config.save();
		}).method_46434(cx - 110, y, w, h).method_46431());
		y += 20;

		this.method_37063(class_4185.method_46430(toggleText("screen.saktranslatorchat.translate_received", config.translateIncomingChat), button -> {
			config.translateIncomingChat = !config.translateIncomingChat;
			button.method_25355(toggleText("screen.saktranslatorchat.translate_received", config.translateIncomingChat));
			config.save();
		}).method_46434(cx - 110, y, w, h).method_46431());
		y += 20;

		this.method_37063(class_4185.method_46430(toggleText("screen.saktranslatorchat.server_chat", config.translateGameMessages), button -> {
			config.translateGameMessages = !config.translateGameMessages;
			button.method_25355(toggleText("screen.saktranslatorchat.server_chat", config.translateGameMessages));
			config.save();
		}).method_46434(cx - 110, y, w, h).method_46431());
		y += 20;

		this.method_37063(class_4185.method_46430(class_2561.method_43469("screen.saktranslatorchat.provider", providerLabel()), button -> {
			// Any value other than "libretranslate" switches to "libretranslate", so a custom
			// provider string is replaced on the first press. config.provider is not null-checked
			// here; load's withDefaults keeps it non-null.
			config.provider = config.provider.equalsIgnoreCase("libretranslate") ? "mymemory" : "libretranslate";
			button.method_25355(class_2561.method_43469("screen.saktranslatorchat.provider", providerLabel()));
			config.save();
		}).method_46434(cx - 110, y, w, h).method_46431());
		y += 20;

		this.method_37063(class_4185.method_46430(class_2561.method_43469("screen.saktranslatorchat.my_source", config.sourceLanguage), button -> {
			config.sourceLanguage = nextValue(SOURCE_LANGS, config.sourceLanguage);
			button.method_25355(class_2561.method_43469("screen.saktranslatorchat.my_source", config.sourceLanguage));
			// The half-width pair spans cx - 110 to cx - 3 and cx + 3 to cx + 110, leaving a
			// 6-unit gap.
			config.save();
		}).method_46434(cx - 110, y, 107, h).method_46431());

		this.method_37063(class_4185.method_46430(class_2561.method_43469("screen.saktranslatorchat.my_target", config.targetLanguage), button -> {
			config.targetLanguage = nextValue(TARGET_LANGS, config.targetLanguage);
			button.method_25355(class_2561.method_43469("screen.saktranslatorchat.my_target", config.targetLanguage));
			config.save();
		}).method_46434(cx + 3, y, 107, h).method_46431());
		y += 20;

		this.method_37063(class_4185.method_46430(class_2561.method_43469("screen.saktranslatorchat.incoming_source", config.incomingSourceLanguage), button -> {
			// Cycles through TARGET_LANGS, not SOURCE_LANGS, so from "en" the next value is "pt".
			config.incomingSourceLanguage = nextValue(TARGET_LANGS, config.incomingSourceLanguage);
			button.method_25355(class_2561.method_43469("screen.saktranslatorchat.incoming_source", config.incomingSourceLanguage));
			config.save();
		}).method_46434(cx - 110, y, 107, h).method_46431());

		this.method_37063(class_4185.method_46430(class_2561.method_43469("screen.saktranslatorchat.read_in", config.readLanguage), button -> {
			config.readLanguage = nextValue(READ_LANGS, config.readLanguage);
			button.method_25355(class_2561.method_43469("screen.saktranslatorchat.read_in", config.readLanguage));
			config.save();
		}).method_46434(cx + 3, y, 107, h).method_46431());
		y += 20;

		this.method_37063(class_4185.method_46430(toggleText("screen.saktranslatorchat.preview", config.showPreview), button -> {
			config.showPreview = !config.showPreview;
			button.method_25355(toggleText("screen.saktranslatorchat.preview", config.showPreview));
			config.save();
		}).method_46434(cx - 110, y, 107, h).method_46431());

		// The label shows fail_send when the original is sent after a failed translation and
		// fail_block otherwise.
		this.method_37063(class_4185.method_46430(class_2561.method_43469("screen.saktranslatorchat.fail_mode", config.sendOriginalOnFail ? class_2561.method_43471("screen.saktranslatorchat.fail_send") : class_2561.method_43471("screen.saktranslatorchat.fail_block")), button -> {
			config.sendOriginalOnFail = !config.sendOriginalOnFail;
			button.method_25355(class_2561.method_43469("screen.saktranslatorchat.fail_mode", config.sendOriginalOnFail ? class_2561.method_43471("screen.saktranslatorchat.fail_send") : class_2561.method_43471("screen.saktranslatorchat.fail_block")));
			config.save();
		}).method_46434(cx + 3, y, 107, h).method_46431());
		y += 20;

		libreUrlField = new class_342(this.field_22793, cx - 110, y, w, h, class_2561.method_43471("screen.saktranslatorchat.libre_url"));
		// The field starts with the current URL, but edits stay in the field until Save.
		libreUrlField.method_1852(config.libreTranslateUrl);
		this.method_37063(libreUrlField);
		y += 20;

		myMemoryEmailField = new class_342(this.field_22793, cx - 110, y, w, h, class_2561.method_43471("screen.saktranslatorchat.mymemory_email"));
		myMemoryEmailField.method_1852(config.myMemoryEmail == null ? "" : config.myMemoryEmail);
		this.method_37063(myMemoryEmailField);
		y += 20;

		// Only this button copies the text fields into config; Close skips that step.
		this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.saktranslatorchat.save"), button -> saveAndClose())
			.method_46434(cx - 110, y, 107, h)
			.method_46431());

		this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.saktranslatorchat.close"), button -> method_25419())
			.method_46434(cx + 3, y, 107, h)
			.method_46431());
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		// The fill is drawn before super.method_25394 and the three strings after it, at y 12, 26
		// and 10 less than field_22790.
		context.method_25294(0, 0, this.field_22789, this.field_22790, 0xAA000000);
		super.method_25394(context, mouseX, mouseY, delta);
		int cx = this.field_22789 / 2;
		context.method_27534(this.field_22793, this.field_22785, cx, 12, 0xFFFFFF);
		context.method_27534(this.field_22793, class_2561.method_43471("screen.saktranslatorchat.subtitle"), cx, 26, 0xAAAAAA);
		context.method_27534(this.field_22793, class_2561.method_43471("screen.saktranslatorchat.tip"), cx, this.field_22790 - 10, 0x55FFAA);
	}

	private void saveAndClose() {
		config.libreTranslateUrl = libreUrlField.method_1882().trim();
		config.myMemoryEmail = myMemoryEmailField.method_1882().trim();
		config.save();
		method_25419();
	}

	@Override
	public void method_25419() {
		// Overridden so that both Close and saveAndClose return to parent.
		class_310.method_1551().method_1507(parent);
	}

	private String providerLabel() {
		return config.provider.equalsIgnoreCase("libretranslate") ? "LibreTranslate" : "MyMemory";
	}

	/**
	 * Builds the toggle label from the key's text plus the on or off text.
	 */
	private static class_2561 toggleText(String key, boolean value) {
		return class_2561.method_43469("screen.saktranslatorchat.toggle", class_2561.method_43471(key), value ? class_2561.method_43471("text.saktranslatorchat.on") : class_2561.method_43471("text.saktranslatorchat.off"));
	}

	/**
	 * Returns the entry after current, matching case-insensitively and wrapping, so "RU" gives
	 * values[0] and "nl" or null also give values[0].
	 */
	private static String nextValue(String[] values, String current) {
		if (current == null) {
			return values[0];
		}
		for (int i = 0; i < values.length; i++) {
			if (values[i].equalsIgnoreCase(current)) {
				return values[(i + 1) % values.length];
			}
		}
		return values[0];
	}
}
