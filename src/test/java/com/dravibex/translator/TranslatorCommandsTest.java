/*
 * Checks the /translator commands and the settings screen by typing into ModSession and reading
 * both the saved JSON and the feedback lines. Setters must write the config file at once and
 * answer in chat. Bad input must give dispatcher errors. On the screen, toggles save on click,
 * while text fields are saved only by the save button.
 */
package com.dravibex.translator;

import org.junit.jupiter.api.Test;

import static com.dravibex.translator.ModSession.LIBRE_URL;
import static com.dravibex.translator.ModSession.LINES;
import static com.dravibex.translator.ModSession.saved;
import static com.dravibex.translator.ModSession.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TranslatorCommandsTest {
	@Test
	void statusAndSettersStoreSaveAndAnswer() {
		type("/translator fail block", "/translator preview on");
		LINES.clear();
		type("/translator");
		assertEquals(7, LINES.size(), LINES::toString);
		assertEquals("chat> [Translator] Preview: ON, on failure: block", LINES.get(5));

		LINES.clear();
		type("/translator read es");
		assertEquals("es", saved().get("readLanguage").getAsString());
		// AUTO is not stored as the read language: the saved value becomes pt.
		type("/translator read AUTO");
		assertEquals("pt", saved().get("readLanguage").getAsString());
		assertEquals("chat> [Translator] Received chat is shown in: pt", LINES.get(1));

		LINES.clear();
		// Setting the URL also switches the provider to libretranslate. The greedy argument
		// arrives with its spaces, so the saved value shows they are trimmed.
		type("/translator provider mymemory", "/translator libreurl   " + LIBRE_URL + " ");
		assertEquals("libretranslate", saved().get("provider").getAsString());
		assertEquals(LIBRE_URL, saved().get("libreTranslateUrl").getAsString());
		assertEquals("chat> [Translator] LibreTranslate URL: " + LIBRE_URL + " (provider: LibreTranslate)", LINES.get(1));

		LINES.clear();
		// A command missing its argument and an unknown subcommand each give exactly one error
		// line.
		type("/translator target", "/translator nothing");
		assertTrue(LINES.stream().allMatch(line -> line.startsWith("error> Unknown or incomplete command")) && LINES.size() == 2, LINES::toString);
	}

	@Test
	void settingsScreenSavesTogglesAtOnceAndFieldsOnlyBySave() {
		type("/translator serverchat off");
		LINES.clear();
		type("/translator config", "click 2");
		assertTrue(LINES.contains("screen> [2] Translate server messages: ON") && saved().get("translateGameMessages").getAsBoolean(), LINES::toString);

		// The padded email is saved trimmed. The blank URL falls back to the default, and click 12
		// saves and closes the screen.
		type("type 11  me@example.org ", "type 10 ", "click 12");
		assertEquals("me@example.org", saved().get("myMemoryEmail").getAsString());
		assertEquals("http://localhost:5000/translate", saved().get("libreTranslateUrl").getAsString());
		assertEquals("screen> closed", LINES.get(LINES.size() - 1));

		// Resets the URL to the session's server for the other tests. The email typed before click
		// 13 must not be saved.
		type("/translator config", "type 10  " + LIBRE_URL + " ", "click 12", "/translator config", "type 11 other@example.org", "click 13");
		assertEquals(LIBRE_URL, saved().get("libreTranslateUrl").getAsString());
		assertEquals("me@example.org", saved().get("myMemoryEmail").getAsString());
	}
}
