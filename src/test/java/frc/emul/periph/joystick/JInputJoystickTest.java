/*
 * Checks JInput-backed controllers. One test plugs the first controller of the default manager
 * into port 0 and moves the stub gamepad's X axis and button 0. It then reads the analog values
 * and button bits after a completed frame. The other test builds an eight-button controller from
 * JInput's abstract classes and checks which buttons its defaults map to fire and to directions.
 */
package frc.emul.periph.joystick;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import frc.emul.api.IDevice;
import frc.emul.config.data.CfgItemController;
import frc.emul.periph.Peripherals;
import frc.emul.util.AttributesMap;
import frc.emul.vectrex.Machine;
import frc.input.JInputController;
import frc.input.JInputManager;

import net.java.games.input.AbstractComponent;
import net.java.games.input.AbstractController;
import net.java.games.input.Component;
import net.java.games.input.Controller;
import net.java.games.input.Event;
import net.java.games.input.Rumbler;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import stubs.input.GamepadEnvironment;

class JInputJoystickTest {

	@AfterAll
	static void close() {
		// The stub gamepad state is static, so it is returned to rest for the tests that follow.
		GamepadEnvironment.set(Component.Identifier.Axis.X, 0f);
		GamepadEnvironment.set(Component.Identifier.Button._0, 0f);
		Machine.closeWindows();
	}

	@Test
	void controllerDrivesTheJoystickPortItIsPluggedIn() throws Exception {
		final Machine m = new Machine(Machine.load("CARTRIDGE"));
		// The stub gamepad is expected to be the first controller the manager lists.
		final JInputController gamepad = JInputManager.getDefaultManager().getControllers().get(0);
		final AttributesMap attrs = new AttributesMap();
		attrs.put(JInputJoystick.ATTR_CONTROLLER_ID, gamepad.getID());
		final Peripherals periph = (Peripherals) m.vectrex.getPeripherals();
		// The attribute names the controller this port's device follows.
		periph.setPort(0, Peripherals.ID_CONTROLLER, attrs);
		final IDevice port = periph.getPort(0);
		assertEquals("CONTROLLER", port.getID());

		GamepadEnvironment.set(Component.Identifier.Axis.X, 1f);
		GamepadEnvironment.set(Component.Identifier.Button._0, 1f);
		// The asserts follow a completed frame, at which the port picks up the new stick and
		// button state.
		periph.frameCompleted();
		// Full deflection of 1.0 reads 127, and the untouched Y axis reads 0.
		assertEquals(127, port.getAnalogX());
		assertEquals(0, port.getAnalogY());
		// The button bits are active low: holding button 0 clears bit 0 of $F, giving $E.
		assertEquals(0xE, port.getButtonsState());
	}

	@Test
	void aDeviceWithEightButtonsTakesItsDirectionsFromTheOtherFour() {
		final Component.Identifier.Button[] ids = { Component.Identifier.Button._0, Component.Identifier.Button._1,
				Component.Identifier.Button._2, Component.Identifier.Button._3, Component.Identifier.Button._4,
				Component.Identifier.Button._5, Component.Identifier.Button._6, Component.Identifier.Button._7 };
		final Component[] buttons = new Component[ids.length];
		for (int i = 0; i < ids.length; i++)
			buttons[i] = new AbstractComponent("Button " + i, ids[i]) {
				@Override
				public boolean isRelative() {
					return false;
				}

				@Override
				protected float poll() {
					return 0;
				}
			};
		// The controller has no sub-controllers or rumblers and never delivers an event.
		final JInputController pad = new JInputController(new AbstractController("Button pad", buttons, new Controller[0], new Rumbler[0]) {
			@Override
			protected boolean getNextDeviceEvent(Event event) {
				return false;
			}
		});
		final CfgItemController defaults = pad.getDefaults();
		final String[] id = new String[ids.length];
		for (int i = 0; i < ids.length; i++)
			id[i] = pad.getButtons().get(i).getID();
		// The first four buttons become the fire buttons in order, and the next four become left,
		// down, right and up.
		assertArrayEquals(new String[] { id[0], id[1], id[2], id[3] }, defaults.buttonID);
		assertArrayEquals(new String[] { id[4], id[5], id[6], id[7] }, new String[] { defaults.leftID, defaults.downID, defaults.rightID, defaults.upID });
		// An unknown ID yields a placeholder component, not null.
		assertEquals(" Fake Component ", pad.getNonNullComponent("gone").toString());
	}
}
