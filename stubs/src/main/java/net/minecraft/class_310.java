// Stand-in for the game client: its thread, the local player, the connection, the chat HUD and the open screen.
// What a player would see goes to out as lines marked "chat>", "sent>", "disconnected>" and "screen>".
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class class_310 {
	private static final class_310 INSTANCE = new class_310();

	private final ExecutorService thread = Executors.newSingleThreadExecutor(task -> new Thread(task, "Render thread"));
	private volatile long lastTaskAt = System.currentTimeMillis();
	private Connection connection;
	public Consumer<String> out = System.out::println;
	public Player field_1724;
	public Hud field_1705;
	public class_437 screen;

	public static class_310 method_1551() {
		return INSTANCE;
	}

	public void execute(Runnable task) {
		lastTaskAt = System.currentTimeMillis();
		thread.execute(() -> {
			task.run();
			lastTaskAt = System.currentTimeMillis();
		});
	}

	public Connection method_1562() {
		return connection;
	}

	public void method_1507(class_437 screen) {
		this.screen = screen;
		if (screen == null) {
			out.accept("screen> closed");
			return;
		}
		screen.open(400, 240, new class_327());
		showScreen();
	}

	/** Draws the open screen as lines of text. */
	public void showScreen() {
		class_332 context = new class_332();
		screen.method_25394(context, 0, 0, 0);
		context.lines.forEach(line -> out.accept("screen> " + line));
	}

	/** Joins a world as the named player. */
	public void join(String name) {
		field_1724 = new Player(class_2561.method_43470(name));
		field_1705 = new Hud();
		connection = new Connection();
	}

	/** Returns once no task has come or run for the given time. */
	public void awaitQuiet(long millis) throws InterruptedException {
		while (System.currentTimeMillis() - lastTaskAt < millis) {
			Thread.sleep(100);
		}
	}

	public class Player {
		private final class_2561 name;

		Player(class_2561 name) {
			this.name = name;
		}

		public class_2561 method_5477() {
			return name;
		}

		public void method_7353(class_2561 message, boolean overlay) {
			out.accept("chat> " + message.getString());
		}
	}

	public class Hud {
		private final ChatHud chat = new ChatHud();

		public ChatHud method_1743() {
			return chat;
		}
	}

	public class ChatHud {
		public void method_1812(class_2561 message) {
			out.accept("chat> " + message.getString());
		}
	}

	public class Connection {
		public void method_45729(String message) {
			// The chat packet holds at most 256 characters; the game can't encode longer text and drops the connection.
			if (message.length() > 256) {
				out.accept("disconnected> a chat message of " + message.length() + " characters is too long");
				return;
			}
			out.accept("sent> " + message);
		}
	}
}
