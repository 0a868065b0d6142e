package frc.emul.periph.misc;

import frc.emul.api.IDevicesManager;
import frc.emul.config.Configuration;
import frc.emul.periph.IPeripheral;
import frc.emul.util.AttributesMap;

import java.awt.Component;
import java.awt.event.KeyEvent;

/**
 * Base for peripherals: no analog axes, idle buttons, consumes no keys, no attributes, nothing to
 * do when plugged or unplugged, and ignores configuration until a subclass overrides these.
 */
public abstract class AbstractDevice implements IPeripheral {
	private IDevicesManager mgr;

	@Override
	public String toString() {
		return getName();
	}

	@Override
	public int getAnalogX() {
		return 0;
	}

	@Override
	public int getAnalogY() {
		return 0;
	}

	@Override
	public int getButtonsState() {
		return 0xf;
	}

	@Override
	public void plug(Component comp, int port) {
	}

	@Override
	public void unplug(Component comp, int port) {
	}

	@Override
	public boolean consumes(KeyEvent e) {
		return false;
	}
	
	public AttributesMap getAttributes() {
		return null;
	}
	
	@Override
	public void applyConfiguration(Configuration cfg, int joyIdx) {
		
	}

	/**
	 * Returns the device to its power-on state; nothing to do by default.
	 */
	public void reset() {
	}

	@Override
	public void setManager(IDevicesManager mgr) {
		this.mgr = mgr;
	}

	/**
	 * Null until setManager has been called; subclasses must allow for that.
	 */
	protected IDevicesManager getManager() {
		return mgr;
	}
}
