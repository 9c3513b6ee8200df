// Stand-in for the game's widget: its label, drawn as a line of text.
package net.minecraft;

public abstract class class_339 {
	private class_2561 message;

	protected class_339(class_2561 message) {
		this.message = message;
	}

	public void method_25355(class_2561 message) {
		this.message = message;
	}

	/** What a player reads on it. */
	public String label() {
		return message.getString();
	}
}
