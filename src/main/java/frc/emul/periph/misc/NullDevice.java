/*
 * A single shared placeholder for an empty device slot. It reports the name "Empty" and the null
 * peripheral ID, and returns null attributes, zero on both axes and 0xf for the buttons. It
 * ignores plugging, configuration and keys.
 */
package frc.emul.periph.misc;

import frc.emul.api.IDevice;
import frc.emul.config.Configuration;
import frc.emul.periph.Peripherals;
import frc.emul.util.AttributesMap;

import java.awt.Component;
import java.awt.event.KeyEvent;

public final class NullDevice implements IDevice {
	public static final NullDevice SHARED = new NullDevice();

	public final static String NAME = "Empty";

	/**
	 * Private, so SHARED is the only instance that can exist.
	 */
	private NullDevice() {
	}

	@Override
	public final String toString() {
		return getName();
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public String getID() {
		return Peripherals.ID_NULL;
	}
	
	@Override
	public AttributesMap getAttributes() {
		return null;
	}
	
	@Override
	public void applyConfiguration(Configuration cfg, int joyIdx) {
	}

	@Override
	public void plug(Component comp, int idx) {
	}

	@Override
	public void unplug(Component comp, int idx) {
	}

	@Override
	public boolean consumes(KeyEvent e) {
		return false;
	}

	@Override
	public int getButtonsState() {
		// Same idle value AbstractDevice returns for its buttons.
		return 0xf;
	}

	@Override
	public int getAnalogX() {
		return 0;
	}

	@Override
	public int getAnalogY() {
		return 0;
	}
}
