package frc.emul.periph.joystick;

import static org.junit.jupiter.api.Assertions.assertEquals;

import frc.emul.api.IDevice;
import frc.emul.periph.Peripherals;
import frc.emul.util.AttributesMap;
import frc.emul.vectrex.Machine;
import frc.input.JInputController;
import frc.input.JInputManager;

import net.java.games.input.Component;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import stubs.input.GamepadEnvironment;

class JInputJoystickTest {

	@AfterAll
	static void close() {
		GamepadEnvironment.set(Component.Identifier.Axis.X, 0f);
		GamepadEnvironment.set(Component.Identifier.Button._0, 0f);
		Machine.closeWindows();
	}

	@Test
	void controllerDrivesTheJoystickPortItIsPluggedIn() throws Exception {
		final Machine m = new Machine(Machine.load("CARTRIDGE"));
		final JInputController gamepad = JInputManager.getDefaultManager().getControllers().get(0);
		final AttributesMap attrs = new AttributesMap();
		attrs.put(JInputJoystick.ATTR_CONTROLLER_ID, gamepad.getID());
		final Peripherals periph = (Peripherals) m.vectrex.getPeripherals();
		periph.setPort(0, Peripherals.ID_CONTROLLER, attrs);
		final IDevice port = periph.getPort(0);
		assertEquals("CONTROLLER", port.getID());

		GamepadEnvironment.set(Component.Identifier.Axis.X, 1f);
		GamepadEnvironment.set(Component.Identifier.Button._0, 1f);
		periph.frameCompleted();
		assertEquals(127, port.getAnalogX());
		assertEquals(0, port.getAnalogY());
		assertEquals(0xE, port.getButtonsState());
	}
}
