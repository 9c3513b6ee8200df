// Stand-in for the game and Fabric Loader's start: loads the mods, joins a world, and turns each typed line
// into what the player or the server does.
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_4185;

public final class Main {
	private static final Pattern CHAT = Pattern.compile("<([^>]+)> .*");
	private static final Pattern SCREEN_ACTION = Pattern.compile("(click|type) (\\d+) ?(.*)|esc");
	private static final CommandDispatcher<FabricClientCommandSource> DISPATCHER = new CommandDispatcher<>();

	public static void main(String[] args) throws Exception {
		boot(args.length > 0 ? args[0] : "Player");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			type(line);
		}
		// Translations still under way answer through execute().
		class_310.method_1551().awaitQuiet(3000);
		System.exit(0);
	}

	/** Handles a typed line on the client thread, then lets the tasks it queued (such as opening a screen) run first. */
	public static void type(String line) {
		onClient(() -> handle(line));
		onClient(() -> { });
	}

	/** Runs the task on the client thread and waits for it. */
	public static void onClient(Runnable task) {
		CompletableFuture.runAsync(task, class_310.method_1551()::execute).exceptionally(error -> {
			error.printStackTrace();
			return null;
		}).join();
	}

	/** Starts the game on its client thread. */
	public static void boot(String playerName) {
		onClient(() -> start(playerName));
	}

	/** Loads each mod's client entry point, joins a world as the named player and registers client commands. */
	private static void start(String playerName) {
		FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
		class_310.method_1551().join(playerName);
		ClientCommandRegistrationCallback.EVENT.invoker().register(DISPATCHER, null);
	}

	/** One typed line: a command, chat from another player, a server message, a screen action, or chat to send. */
	public static void handle(String line) {
		class_310 client = class_310.method_1551();
		Matcher chat = CHAT.matcher(line);
		Matcher action = SCREEN_ACTION.matcher(line);
		if (line.startsWith("/")) {
			try {
				DISPATCHER.execute(line.substring(1), client.field_1705.method_1743()::method_1812);
			} catch (CommandSyntaxException exception) {
				client.out.accept("error> " + exception.getMessage());
			}
		} else if (chat.matches()) {
			class_2561 message = class_2561.method_43470(line);
			client.field_1705.method_1743().method_1812(message);
			ClientReceiveMessageEvents.CHAT.invoker().onReceiveChatMessage(message, null, new GameProfile(chat.group(1)), null, Instant.now());
		} else if (line.startsWith("! ")) {
			class_2561 message = class_2561.method_43470(line.substring(2));
			client.field_1705.method_1743().method_1812(message);
			ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(message, false);
		} else if (client.screen != null && action.matches()) {
			if (action.group(1) == null) {
				client.screen.method_25419();
				return;
			}
			int index = Integer.parseInt(action.group(2));
			class_339 widget = index < client.screen.widgets.size() ? client.screen.widgets.get(index) : null;
			if (widget == null) {
				client.out.accept("error> no widget " + index);
			} else if (action.group(1).equals("click") && widget instanceof class_4185 button) {
				button.press();
			} else if (action.group(1).equals("type") && widget instanceof class_342 field) {
				field.method_1852(action.group(3));
			}
			if (client.screen != null) {
				client.showScreen();
			}
		} else if (ClientSendMessageEvents.ALLOW_CHAT.invoker().allowSendChatMessage(line)) {
			client.method_1562().method_45729(line);
		}
	}
}
