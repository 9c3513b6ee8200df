/*
 * Translates chat in both directions on a Fabric client and exposes the settings through a client
 * command. Outgoing chat is cancelled in the ALLOW_CHAT listener, translated asynchronously by
 * TranslationClient, and the result is sent back to the server with a guard flag set so the
 * listener lets it through. Incoming player chat and game messages are translated with a separate
 * language pair and shown only locally, never sent. The last sent text and its send time are kept
 * in static fields so the incoming filter can skip the server's echo of what was just sent. All
 * behaviour reads the shared TranslatorConfig, which every command changes and saves at once.
 */
package com.dravibex.translator.client;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.dravibex.translator.config.TranslatorConfig;
import com.dravibex.translator.translate.TranslationClient;
import com.dravibex.translator.ui.TranslatorConfigScreen;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.class_2561;
import net.minecraft.class_310;

public class SakTranslatorChatClient implements ClientModInitializer {
    public static final String MOD_ID = "saktranslatorchat";

    /**
     * Assigned once in onInitializeClient; getConfig and every listener read it, so it is null
     * until initialization has run.
     */
    private static TranslatorConfig config;
    private static TranslationClient translationClient;

    /**
     * Set only while sendToServer is sending, so the ALLOW_CHAT listener knows the message is
     * already final and must not be translated again.
     */
    private static final AtomicBoolean sendingTranslatedMessage = new AtomicBoolean(false);
    /**
     * The trimmed text of the last outgoing message, read by isProbablyOwnMessage to recognise its
     * echo.
     */
    private static String lastOutgoingOriginal = "";
    private static String lastOutgoingTranslated = "";
    /**
     * Starts at 0, so the 15-second echo window in isProbablyOwnMessage stays closed until the
     * first message has been sent.
     */
    private static long lastOutgoingAtMillis = 0L;

    @Override
    public void onInitializeClient() {
        // Config and translation client are assigned before any listener or command is registered,
        // because each of them dereferences both fields.
        config = TranslatorConfig.load();
        translationClient = new TranslationClient();
        registerOutgoingTranslator();
        registerIncomingTranslator();
        registerCommands();
    }

    /**
     * Returns null if called before onInitializeClient.
     */
    public static TranslatorConfig getConfig() {
        return config;
    }

    // -------------------- Outgoing: translate before it reaches the server --------------------

    private void registerOutgoingTranslator() {
        // Returning false from ALLOW_CHAT cancels the typed message; translateAndSend then sends a
        // replacement later, once the translation completes.
        ClientSendMessageEvents.ALLOW_CHAT.register(message -> {
            // Checked first so a message that sendToServer is pushing out passes untouched even
            // while translation is enabled.
            if (sendingTranslatedMessage.get()) {
                return true;
            }
            if (!config.enabled) {
                return true;
            }
            // Blank or null input is sent as typed, so no translation request is made for it.
            if (message == null || message.isBlank()) {
                return true;
            }

            translateAndSend(message);
            return false;
        });
    }

    /**
     * The typed message is already cancelled when this runs, so the text reaches the server only
     * through sendToServer in the completion callback. If the translation fails and
     * sendOriginalOnFail is false, nothing is sent at all.
     */
    private void translateAndSend(String originalMessage) {
        class_310 client = class_310.method_1551();
        // A local notice shows the language pair and provider before the request starts.
        sendLocal(class_2561.method_43469("text.saktranslatorchat.translating", config.sourceLanguage, config.targetLanguage, providerName()));

        translationClient.translate(originalMessage, config)
                .whenComplete((translated, throwable) -> client.execute(() -> {
                    if (throwable != null) {
                        sendLocal(class_2561.method_43469("text.saktranslatorchat.translate_failed", cleanError(throwable.getMessage())));

                        // With fail set to block, the player only sees the local notice and the
                        // message is lost.
                        if (!config.sendOriginalOnFail) {
                            sendLocal(class_2561.method_43471("text.saktranslatorchat.original_blocked"));
                            return;
                        }

                        sendLocal(class_2561.method_43471("text.saktranslatorchat.sending_original"));
                        // The original is remembered as both the original and the translated text,
                        // so its echo is still caught by the incoming filter.
                        rememberOutgoing(originalMessage, originalMessage);
                        sendToServer(client, originalMessage);
                        return;
                    }

                    // A null result falls back to the untranslated message; a non-null result is
                    // trimmed, so a reply of only spaces becomes blank and is dropped below.
                    String finalMessage = translated == null ? originalMessage : translated.trim();
                    if (finalMessage.isBlank()) {
                        sendLocal(class_2561.method_43471("text.saktranslatorchat.empty_translation"));
                        return;
                    }
                    // The chat packet holds at most 256 characters, so a longer translation is cut.
                    if (finalMessage.length() > 256) {
                        // For example a 300-character translation is sent as its first 256
                        // characters, and that shortened text is what gets remembered and
                        // previewed.
                        finalMessage = finalMessage.substring(0, 256);
                    }

                    // Recorded before the send, so the 15-second echo window starts now and holds
                    // the exact text the server will relay.
                    rememberOutgoing(originalMessage, finalMessage);

                    if (config.showPreview) {
                        sendLocal(class_2561.method_43469("text.saktranslatorchat.preview_original", originalMessage));
                        sendLocal(class_2561.method_43469("text.saktranslatorchat.preview_sent", finalMessage));
                    }

                    sendToServer(client, finalMessage);
                }));
    }

    /**
     * If client.method_1562() returns null, nothing is sent and no notice is shown. The finally
     * block clears the flag even when the send throws, so later typed messages are still
     * translated.
     */
    private static void sendToServer(class_310 client, String message) {
        if (client.method_1562() != null) {
            sendingTranslatedMessage.set(true);
            try {
                client.method_1562().method_45729(message);
            } finally {
                sendingTranslatedMessage.set(false);
            }
        }
    }

    // -------------------- Incoming: translate player chat and server messages --------------------

    private void registerIncomingTranslator() {
        // Player chat is translated only when translateIncomingChat is on, and only after passing
        // the shared ignore checks and the own-name check.
        ClientReceiveMessageEvents.CHAT.register((message, signedMessage, sender, params, receptionTimestamp) -> {
            if (!config.translateIncomingChat) return;
            if (message == null) return;

            class_310 client = class_310.method_1551();
            String raw = message.getString();
            if (shouldIgnoreIncoming(raw, false)) return;

            // Avoid translating messages sent by this player.
            if (client.field_1724 != null && sender != null && sender.name() != null) {
                // Names are compared ignoring case, so a sender "Player1" matches a local name
                // "player1" and that line is skipped.
                if (sender.name().equalsIgnoreCase(client.field_1724.method_5477().getString())) {
                    return;
                }
            }

            translateIncoming(raw, false);
        });

        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            if (!config.translateGameMessages) return;
            // The overlay flag is the Fabric GAME event's marker for messages shown outside the
            // chat list.
            if (overlay) return; // ignore action bar/status overlay messages
            if (message == null) return;

            String raw = message.getString();
            if (shouldIgnoreIncoming(raw, true)) return;
            // Game messages longer than 450 characters are skipped, so a 451-character message is
            // not translated.
            if (raw.length() > 450) return;

            translateIncoming(raw, true);
        });
    }

    /**
     * Returns true for null, blank, prefixed or recently sent text; the same checks apply to chat
     * and game messages.
     */
    private static boolean shouldIgnoreIncoming(String raw, boolean gameMessage) {
        if (raw == null || raw.isBlank()) return true;

        String clean = raw.trim();
        // Lines starting with any of these tags or the arrow, after trimming, are never sent for
        // translation.
        if (clean.startsWith("[Translator]") || clean.startsWith("[Original]") || clean.startsWith("[Enviado]") || clean.startsWith("[Sent]") || clean.startsWith("↳")) return true;

        // Small protection against translating the message that we just routed to the server.
        if (isProbablyOwnMessage(clean)) return true;

        return false;
    }

    /**
     * Matches only within 15000 ms of the last send and only while client.field_1724 is non-null.
     * For example, after player1 sends "oi" translated to "hi", an incoming "<player1> hi" is
     * lowercased, contains both "player1" and "hi", and so is ignored; a bare "hi" matches by
     * equality.
     */
    private static boolean isProbablyOwnMessage(String raw) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return false;
        long now = System.currentTimeMillis();
        // At 15001 ms after the last send the window has closed and every message is treated as
        // foreign.
        if (now - lastOutgoingAtMillis > 15000L) return false;

        String lowerRaw = raw.toLowerCase(Locale.ROOT);
        String lowerName = client.field_1724.method_5477().getString().toLowerCase(Locale.ROOT);
        String lowerTranslated = lastOutgoingTranslated == null ? "" : lastOutgoingTranslated.toLowerCase(Locale.ROOT).trim();
        String lowerOriginal = lastOutgoingOriginal == null ? "" : lastOutgoingOriginal.toLowerCase(Locale.ROOT).trim();

        // Blank remembered texts are skipped, because an empty string would be contained in every
        // line.
        if (!lowerTranslated.isBlank() && lowerRaw.equals(lowerTranslated)) return true;
        if (!lowerOriginal.isBlank() && lowerRaw.equals(lowerOriginal)) return true;
        // The containment branch needs the local name as well, so another player writing the same
        // words without that name is still translated.
        return lowerRaw.contains(lowerName) && ((!lowerTranslated.isBlank() && lowerRaw.contains(lowerTranslated)) || (!lowerOriginal.isBlank() && lowerRaw.contains(lowerOriginal)));
    }

    /**
     * Nulls are stored as empty strings, so isProbablyOwnMessage never has to handle a null
     * remembered text.
     */
    private static void rememberOutgoing(String original, String translated) {
        lastOutgoingOriginal = original == null ? "" : original.trim();
        lastOutgoingTranslated = translated == null ? "" : translated.trim();
        lastOutgoingAtMillis = System.currentTimeMillis();
    }

    private void translateIncoming(String rawMessage, boolean gameMessage) {
        class_310 client = class_310.method_1551();
        // The target is read once here, so the line shows the language that was asked for even if
        // readLanguage is changed before the reply arrives.
        String target = config.readLanguage;

        // Incoming text uses incomingSourceLanguage and readLanguage, separate from the outgoing
        // sourceLanguage and targetLanguage pair.
        translationClient.translate(rawMessage, config.incomingSourceLanguage, target, config)
                .whenComplete((translated, throwable) -> client.execute(() -> {
                    if (throwable != null) {
                        // Incoming failures are silent unless preview is on, so a failing provider
                        // does not flood chat on every received line.
                        if (config.showPreview) {
                            sendLocal(class_2561.method_43469("text.saktranslatorchat.incoming_failed", cleanError(throwable.getMessage())));
                        }
                        return;
                    }

                    String finalMessage = translated == null ? "" : translated.trim();
                    // A result equal to the input, ignoring case and outer spaces, adds nothing
                    // and is dropped; "ok" returned as "OK" shows no line.
                    if (finalMessage.isBlank() || finalMessage.equalsIgnoreCase(rawMessage.trim())) return;

                    // The label tells a translated server message apart from translated player
                    // chat.
                    class_2561 label = class_2561.method_43471(gameMessage ? "text.saktranslatorchat.label_server" : "text.saktranslatorchat.label_received");
                    // The translated line is added only when client.field_1705 is non-null;
                    // otherwise it is dropped.
                    if (client.field_1705 != null) {
                        // Show the translated line locally in the chat HUD.
                        client.field_1705.method_1743().method_1812(class_2561.method_43469("text.saktranslatorchat.incoming_line", label, target.toUpperCase(Locale.ROOT), finalMessage));
                    }
                }));
    }

    // -------------------- Client commands --------------------

    private void registerCommands() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(
                (LiteralArgumentBuilder) (Object) ClientCommandManager.literal("translator")
                        .executes(context -> status(context.getSource()))
                        .then(ClientCommandManager.literal("config")
                                .executes(context -> {
                                    // Opening the screen is scheduled through execute rather than
                                    // done directly inside the command callback.
                                    class_310.method_1551().execute(() -> class_310.method_1551().method_1507(new TranslatorConfigScreen(null)));
                                    return 1;
                                }))
                        .then(ClientCommandManager.literal("on")
                                .executes(context -> {
                                    // Each on or off branch changes one config flag, saves to disk
                                    // at once and confirms with a translatable feedback message.
                                    config.enabled = true;
                                    config.save();
                                    context.getSource().sendFeedback(class_2561.method_43471("command.saktranslatorchat.on"));
                                    return 1;
                                }))
                        .then(ClientCommandManager.literal("off")
                                .executes(context -> {
                                    config.enabled = false;
                                    config.save();
                                    context.getSource().sendFeedback(class_2561.method_43471("command.saktranslatorchat.off"));
                                    return 1;
                                }))
                        .then((LiteralArgumentBuilder) (Object) ClientCommandManager.literal("provider")
                                .then(ClientCommandManager.literal("mymemory")
                                        .executes(context -> setProvider(context.getSource(), "mymemory")))
                                .then(ClientCommandManager.literal("libretranslate")
                                        .executes(context -> setProvider(context.getSource(), "libretranslate"))))
                        .then(ClientCommandManager.literal("target")
                                .then(ClientCommandManager.argument("lang", StringArgumentType.word())
                                        .executes(context -> {
                                            String lang = StringArgumentType.getString(context, "lang").toLowerCase(Locale.ROOT);
                                            // "auto" is never stored as the outgoing target; it is
                                            // turned into "en", so "/translator target auto" saves
                                            // "en".
                                            config.targetLanguage = lang.equals("auto") ? "en" : lang;
                                            config.save();
                                            context.getSource().sendFeedback(class_2561.method_43469("command.saktranslatorchat.target", config.targetLanguage));
                                            return 1;
                                        })))
                        .then(ClientCommandManager.literal("source")
                                .then(ClientCommandManager.argument("lang", StringArgumentType.word())
                                        .executes(context -> {
                                            String lang = StringArgumentType.getString(context, "lang").toLowerCase(Locale.ROOT);
                                            // For the outgoing source, "auto" becomes "pt" instead
                                            // of being stored.
                                            config.sourceLanguage = lang.equals("auto") ? "pt" : lang;
                                            config.save();
                                            context.getSource().sendFeedback(class_2561.method_43469("command.saktranslatorchat.source", config.sourceLanguage));
                                            return 1;
                                        })))
                        .then((LiteralArgumentBuilder) (Object) ClientCommandManager.literal("incoming")
                                .then(ClientCommandManager.literal("on")
                                        .executes(context -> {
                                            // Only the stored flag changes here; the CHAT listener
                                            // reads it on every message, so the change takes
                                            // effect for the next line.
                                            config.translateIncomingChat = true;
                                            config.save();
                                            context.getSource().sendFeedback(class_2561.method_43471("command.saktranslatorchat.incoming_on"));
                                            return 1;
                                        }))
                                .then(ClientCommandManager.literal("off")
                                        .executes(context -> {
                                            config.translateIncomingChat = false;
                                            config.save();
                                            context.getSource().sendFeedback(class_2561.method_43471("command.saktranslatorchat.incoming_off"));
                                            return 1;
                                        })))
                        .then((LiteralArgumentBuilder) (Object) ClientCommandManager.literal("serverchat")
                                .then(ClientCommandManager.literal("on")
                                        .executes(context -> {
                                            config.translateGameMessages = true;
                                            config.save();
                                            context.getSource().sendFeedback(class_2561.method_43471("command.saktranslatorchat.serverchat_on"));
                                            return 1;
                                        }))
                                .then(ClientCommandManager.literal("off")
                                        .executes(context -> {
                                            config.translateGameMessages = false;
                                            config.save();
                                            context.getSource().sendFeedback(class_2561.method_43471("command.saktranslatorchat.serverchat_off"));
                                            return 1;
                                        })))
                        .then(ClientCommandManager.literal("read")
                                .then(ClientCommandManager.argument("lang", StringArgumentType.word())
                                        .executes(context -> {
                                            String lang = StringArgumentType.getString(context, "lang").toLowerCase(Locale.ROOT);
                                            // For the reading language, "auto" is stored as "pt".
                                            config.readLanguage = lang.equals("auto") ? "pt" : lang;
                                            config.save();
                                            context.getSource().sendFeedback(class_2561.method_43469("command.saktranslatorchat.read", config.readLanguage));
                                            return 1;
                                        })))
                        .then(ClientCommandManager.literal("incoming-source")
                                .then(ClientCommandManager.argument("lang", StringArgumentType.word())
                                        .executes(context -> {
                                            String lang = StringArgumentType.getString(context, "lang").toLowerCase(Locale.ROOT);
                                            // For the incoming source, "auto" is stored as "en",
                                            // so incoming text is then treated as English.
                                            config.incomingSourceLanguage = lang.equals("auto") ? "en" : lang;
                                            config.save();
                                            context.getSource().sendFeedback(class_2561.method_43469("command.saktranslatorchat.incoming_source", config.incomingSourceLanguage));
                                            return 1;
                                        })))
                        .then((LiteralArgumentBuilder) (Object) ClientCommandManager.literal("preview")
                                .then(ClientCommandManager.literal("on")
                                        .executes(context -> {
                                            config.showPreview = true;
                                            config.save();
                                            context.getSource().sendFeedback(class_2561.method_43471("command.saktranslatorchat.preview_on"));
                                            return 1;
                                        }))
                                .then(ClientCommandManager.literal("off")
                                        .executes(context -> {
                                            config.showPreview = false;
                                            config.save();
                                            context.getSource().sendFeedback(class_2561.method_43471("command.saktranslatorchat.preview_off"));
                                            return 1;
                                        })))
                        .then((LiteralArgumentBuilder) (Object) ClientCommandManager.literal("fail")
                                .then(ClientCommandManager.literal("block")
                                        .executes(context -> {
                                            // Block means a failed outgoing translation drops the
                                            // message instead of sending the original.
                                            config.sendOriginalOnFail = false;
                                            config.save();
                                            context.getSource().sendFeedback(class_2561.method_43471("command.saktranslatorchat.fail_block"));
                                            return 1;
                                        }))
                                .then(ClientCommandManager.literal("send")
                                        .executes(context -> {
                                            config.sendOriginalOnFail = true;
                                            config.save();
                                            context.getSource().sendFeedback(class_2561.method_43471("command.saktranslatorchat.fail_send"));
                                            return 1;
                                        })))
                        .then(ClientCommandManager.literal("libreurl")
                                .then(ClientCommandManager.argument("url", StringArgumentType.greedyString())
                                        .executes(context -> {
                                            // greedyString takes the rest of the command line,
                                            // spaces included, and only outer spaces are trimmed
                                            // here.
                                            String input = StringArgumentType.getString(context, "url").trim();
                                            config.libreTranslateUrl = input;
                                            // Setting a LibreTranslate address also switches the
                                            // provider to it, so the new address is used straight
                                            // away.
                                            config.provider = "libretranslate";
                                            config.save();
                                            context.getSource().sendFeedback(class_2561.method_43469("command.saktranslatorchat.libreurl", input));
                                            return 1;
                                        })))
        ));
    }

    /**
     * Stores the provider string as given; the command tree only passes "mymemory" or
     * "libretranslate". The feedback uses providerName for the display form.
     */
    private int setProvider(FabricClientCommandSource source, String provider) {
        config.provider = provider;
        config.save();
        source.sendFeedback(class_2561.method_43469("command.saktranslatorchat.provider", providerName()));
        return 1;
    }

    /**
     * Prints one feedback line per setting group from the current config, and always reports
     * success with 1.
     */
    private int status(FabricClientCommandSource source) {
        source.sendFeedback(class_2561.method_43471("command.saktranslatorchat.status_title"));
        source.sendFeedback(class_2561.method_43469("command.saktranslatorchat.status_enabled", config.enabled ? class_2561.method_43471("text.saktranslatorchat.on") : class_2561.method_43471("text.saktranslatorchat.off")));
        source.sendFeedback(class_2561.method_43469("command.saktranslatorchat.status_outgoing", config.sourceLanguage, config.targetLanguage));
        source.sendFeedback(class_2561.method_43469("command.saktranslatorchat.status_incoming", config.translateIncomingChat ? class_2561.method_43471("text.saktranslatorchat.on") : class_2561.method_43471("text.saktranslatorchat.off"), config.incomingSourceLanguage, config.readLanguage));
        source.sendFeedback(class_2561.method_43469("command.saktranslatorchat.status_provider", providerName()));
        source.sendFeedback(class_2561.method_43469("command.saktranslatorchat.status_preview", config.showPreview ? class_2561.method_43471("text.saktranslatorchat.on") : class_2561.method_43471("text.saktranslatorchat.off"), config.sendOriginalOnFail ? class_2561.method_43471("text.saktranslatorchat.send_original") : class_2561.method_43471("text.saktranslatorchat.block_original")));
        source.sendFeedback(class_2561.method_43471("command.saktranslatorchat.status_config"));
        return 1;
    }

    /**
     * Any provider other than "libretranslate", ignoring case, displays as "MyMemory", as does a
     * missing config; "LIBRETRANSLATE" displays as "LibreTranslate".
     */
    private static String providerName() {
        if (config == null || config.provider == null) return "MyMemory";
        return config.provider.equalsIgnoreCase("libretranslate") ? "LibreTranslate" : "MyMemory";
    }

    /**
     * Messages are shown only when client.field_1724 is non-null; at other times they are silently
     * dropped.
     */
    private static void sendLocal(class_2561 message) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null) {
            client.field_1724.method_7353(message, false);
        }
    }

    private static String cleanError(String message) {
        // A missing message is replaced with a fixed text, so the failure notice never shows a
        // blank reason.
        if (message == null || message.isBlank()) return "unknown error";
        // Line breaks become spaces so the reason stays on one chat line; "timeout\nretry" becomes
        // "timeout retry".
        return message.replace('\n', ' ').replace('\r', ' ');
    }
}
