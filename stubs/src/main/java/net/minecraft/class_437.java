// Stand-in for the game's screen: size, text renderer, title and widgets; drawing goes to a class_332.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_437 {
	protected final class_2561 field_22785;
	public int field_22789;
	public int field_22790;
	protected class_327 field_22793;
	public final List<class_339> widgets = new ArrayList<>();

	protected class_437(class_2561 title) {
		field_22785 = title;
	}

	/** What the game does as the screen opens: sizes it, then runs its init. */
	public void open(int width, int height, class_327 renderer) {
		widgets.clear();
		field_22789 = width;
		field_22790 = height;
		field_22793 = renderer;
		method_25426();
	}

	protected void method_25426() {
	}

	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		for (int i = 0; i < widgets.size(); i++) {
			context.lines.add("[" + i + "] " + widgets.get(i).label());
		}
	}

	public void method_25419() {
		class_310.method_1551().method_1507(null);
	}

	protected <T extends class_339> T method_37063(T widget) {
		widgets.add(widget);
		return widget;
	}
}
