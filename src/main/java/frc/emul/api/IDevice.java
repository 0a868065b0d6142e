package frc.emul.api;

import frc.emul.config.Configuration;
import frc.emul.util.AttributesMap;

import java.awt.Component;
import java.awt.event.KeyEvent;

/**
 * A port may get a device plugged into.
 */
public interface IDevice {

	/**
	 * Get name. A name does not need to be unique.
	 */
	public String getName();

	/**
	 * Get ID. An ID uniquely identify a device type. The same ID may be shared by several instances
	 * of the same device type. ID is <em>case sensitive</em>.
	 */
	public String getID();

	/**
	 * Get device attributes. Attributes of the attached device for save-state.
	 */
	public AttributesMap getAttributes(); 

	/**
	 * Get state of the buttons.
	 */
	public int getButtonsState();

	/**
	 * Get analog value along X axis.
	 */
	public int getAnalogX();

	/**
	 * Get analog value along Y axis.
	 */
	public int getAnalogY();

	/**
	 * Apply changed configuration.
	 * 
	 * @param cfg new configuration.
	 * @param port port the device is attached to.
	 */
	public void applyConfiguration( Configuration cfg, int port );

	/**
	 * Plug the device.
	 * 
	 * @param comp UI component.
	 * @param port port the device is attached to.
	 */
	public void plug( Component comp, int port );

	/**
	 * Unplug the device.
	 * 
	 * @param comp UI component.
	 * @param port port the device is attached to.
	 */
	public void unplug( Component comp, int port );

	/**
	 * Check if the plugged in device consumes the key event.
	 */
	public boolean consumes( KeyEvent ke );
}
