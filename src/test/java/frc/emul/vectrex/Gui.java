package frc.emul.vectrex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.function.Predicate;

/**
 * Test helper: finds the windows and components a user would click.
 */
public final class Gui {

	private Gui() {
	}

	/** Waits for a showing window. */
	public static <T extends Window> T waitFor(Class<T> type, Predicate<T> test) throws InterruptedException {
		// 100 tries 100 ms apart: about 10 seconds before giving up.
		for (int tries = 0; tries < 100; tries++) {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing() && test.test(type.cast(w)))
					return type.cast(w);
			Thread.sleep(100);
		}
		throw new IllegalStateException("No such window");
	}

	/** Finds a component in a container's tree, depth first. */
	public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
		// Children are tried in order and each subtree before the next sibling; the first match
		// wins, and null means none.
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && test.test(type.cast(c)))
				return type.cast(c);
			if (c instanceof Container) {
				final T found = find((Container) c, type, test);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
