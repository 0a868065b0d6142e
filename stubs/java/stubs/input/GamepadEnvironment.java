package stubs.input;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.java.games.input.AbstractComponent;
import net.java.games.input.AbstractController;
import net.java.games.input.Component;
import net.java.games.input.Controller;
import net.java.games.input.ControllerEnvironment;
import net.java.games.input.Event;
import net.java.games.input.Rumbler;

/**
 * Stand-in for a game controller: a JInput controller environment, which JInput creates itself
 * when its "jinput.plugins" system property names this class, with one gamepad: an X and a Y axis
 * and four buttons, at rest unless set() moves them.
 */
public class GamepadEnvironment extends ControllerEnvironment {

	private static final Map<Component.Identifier, Float> VALUES = new ConcurrentHashMap<Component.Identifier, Float>();

	private final Controller[] controllers = { new Gamepad() };

	/**
	 * Moves an axis (-1 to 1) or presses a button (1) or releases it (0), for a test or an example.
	 */
	public static void set(Component.Identifier id, float value) {
		VALUES.put(id, value);
	}

	@Override
	public Controller[] getControllers() {
		return controllers;
	}

	@Override
	public boolean isSupported() {
		return true;
	}

	private static final class Gamepad extends AbstractController {
		Gamepad() {
			super("Stand-in gamepad", new Component[] {
					new Part("X Axis", Component.Identifier.Axis.X), new Part("Y Axis", Component.Identifier.Axis.Y),
					new Part("Button 0", Component.Identifier.Button._0), new Part("Button 1", Component.Identifier.Button._1),
					new Part("Button 2", Component.Identifier.Button._2), new Part("Button 3", Component.Identifier.Button._3) },
					new Controller[0], new Rumbler[0]);
		}

		@Override
		public Type getType() {
			return Type.GAMEPAD;
		}

		/**
		 * Queues no events, unlike a JInput device plugin; set() values are seen only by polling.
		 */
		@Override
		protected boolean getNextDeviceEvent(Event event) {
			return false;
		}
	}

	private static final class Part extends AbstractComponent {
		Part(String name, Component.Identifier id) {
			super(name, id);
		}

		@Override
		public boolean isRelative() {
			return false;
		}

		@Override
		public boolean isAnalog() {
			return getIdentifier() instanceof Component.Identifier.Axis;
		}

		@Override
		protected float poll() {
			return VALUES.getOrDefault(getIdentifier(), 0f);
		}
	}
}
