package frc.emul.periph.googles;

import frc.emul.periph.Peripherals;
import frc.emul.periph.misc.AbstractDevice;

/**
 * Stand-in for the 3D imager goggles of the second game port: the spinning colour wheel is not
 * rebuilt. It plugs and unplugs and answers its buttons as idle.
 */
public class Goggles extends AbstractDevice {
	/**
	 * The name shown for this device.
	 */
	public final static String NAME = "3D Goggles";

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public String getID() {
		// The device's identifier comes from Peripherals.
		return Peripherals.ID_GOGGLES;
	}
}
