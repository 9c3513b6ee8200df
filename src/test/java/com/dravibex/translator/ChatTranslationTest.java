/*
 * Drives the whole mod through ModSession. Each test types /translator commands to set the
 * provider, the languages and the switches it checks, clears LINES, and then types chat or fires
 * message events. It then reads back what the player was shown ("chat>") and what went out
 * ("sent>"). All tests share one session and its saved config, so settings left by one test carry
 * into the next. Translations come back asynchronously, so results are waited for with await. A
 * short sleep comes before each count, so that a line that should not have been translated has
 * time to show up.
 */
package com.dravibex.translator;

import com.mojang.authlib.GameProfile;

import java.time.Instant;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_2561;
import org.junit.jupiter.api.Test;

import static com.dravibex.translator.ModSession.LINES;
import static com.dravibex.translator.ModSession.await;
import static com.dravibex.translator.ModSession.count;
import static com.dravibex.translator.ModSession.onClient;
import static com.dravibex.translator.ModSession.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ChatTranslationTest {
	@Test
	void typedChatIsHeldBackAndSentTranslated() {
		type("/translator on", "/translator provider libretranslate", "/translator source en", "/translator target es", "/translator preview on");
		// Clearing after the setup commands keeps their feedback out of the index-based checks
		// below.
		LINES.clear();
		type("hello my friend");
		assertEquals("chat> [Translator] Translating en → es with LibreTranslate...", LINES.get(0));
		String sent = await("sent> ").substring("sent> ".length());
		assertTrue(sent.toLowerCase().startsWith("hola"), sent);
		// Exactly one packet, so the untranslated original did not also go out.
		assertEquals(1, count("sent> "));
		assertTrue(LINES.contains("chat> [Original] hello my friend") && LINES.contains("chat> [Sent] " + sent), LINES::toString);

		// Spanish is longer here: the translation is cut to what a chat packet holds.
		LINES.clear();
		// "red dog, " is 9 characters, so 28 repeats give 252, trimmed to 250 characters of input.
		type("red dog, ".repeat(28).substring(0, 250));
		// Exactly 256 shows the text was cut to the cap. A longer line would make class_310's
		// Connection print "disconnected>" instead, and await would time out.
		assertEquals(256, await("sent> ").length() - "sent> ".length(), LINES::toString);
	}

	@Test
	void failedTranslationBlocksOrSendsTheOriginal() {
		type("/translator on", "/translator provider mymemory", "/translator source en", "/translator target ja", "/translator fail block");
		LINES.clear();
		type("good morning");
		await("chat> [Translator] Your message was not sent");
		// The failure notice is expected right after the first line, with no packet at all.
		assertTrue(LINES.get(1).startsWith("chat> [Translator] Translation failed: ") && count("sent> ") == 0, LINES::toString);

		type("/translator fail send");
		LINES.clear();
		type("good morning");
		assertEquals("sent> good morning", await("sent> "));

		// A URL the client can't use is a failure like any other, not an error out of the chat handler.
		type("/translator libreurl localhost:5000/translate");
		LINES.clear();
		try {
			type("good morning");
			assertEquals("sent> good morning", await("sent> "));
			// "localhost:5000/translate" parses as a URI with the scheme "localhost". The HTTP
			// request is rejected, and fail send still lets the original go out.
			assertEquals("chat> [Translator] Translation failed: invalid URI scheme localhost", LINES.get(1));
		} finally {
			// Restores the working URL even if an assertion fails, because later tests read the
			// same saved config.
			type("/translator libreurl " + ModSession.LIBRE_URL);
		}
	}

	@Test
	void otherPlayersChatIsShownTranslatedButNotOwnOrMarkedLines() {
		type("/translator provider libretranslate", "/translator incoming on", "/translator incoming-source en", "/translator read pt");
		LINES.clear();
		// Both names match the local player Steve, one in another case. The final count allows
		// only Ana's line, so neither of these may be translated.
		type("<Steve> good morning", "<STEVE> good morning");
		// Fired on the client thread as the game would fire it. The text already carries the
		// [Original] mark, so it must not be translated again.
		onClient(() -> ClientReceiveMessageEvents.CHAT.invoker().onReceiveChatMessage(class_2561.method_43470("[Original] good morning"), null, new GameProfile("Ana"), null, Instant.now()));
		type("<Ana> good night");
		assertTrue(await("chat> ↳ Chat [PT]: <Ana> ").toLowerCase().contains("noite"), LINES::toString);
		// Gives any wrongly started translation of the earlier lines time to arrive before the
		// count.
		ModSession.sleep(500);
		assertEquals(1, count("chat> ↳"));
	}

	@Test
	void serverMessagesAreTranslatedOnlyWhenSwitchedOn() {
		type("/translator provider libretranslate", "/translator incoming-source en", "/translator read pt", "/translator serverchat off");
		LINES.clear();
		// The first line comes while serverchat is off. The third carries 455 characters ("good "
		// is 5, times 91). Neither may add a "↳" line.
		type("! good morning", "/translator serverchat on", "! " + "good ".repeat(91));
		// An overlay game message, also expected to give no translated line.
		onClient(() -> ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(class_2561.method_43470("good evening"), true));
		type("! good night");
		assertTrue(await("chat> ↳ Server [PT]: ").toLowerCase().contains("noite"), LINES::toString);
		ModSession.sleep(500);
		assertEquals(1, count("chat> ↳"));
	}

	@Test
	void ownLineEchoedBackIsNotTranslated() {
		type("/translator on", "/translator provider libretranslate", "/translator source en", "/translator target es", "/translator serverchat on", "/translator read pt");
		LINES.clear();
		type("hello my friend");
		String sent = await("sent> ").substring("sent> ".length());
		LINES.clear();
		// The player's own sent text comes back with and without the name tag; only "good night"
		// may be translated.
		type("! <Steve> " + sent, "! " + sent, "! good night");
		await("chat> ↳ Server [PT]: ");
		ModSession.sleep(500);
		assertEquals(1, count("chat> ↳"), LINES::toString);
	}
}
