package frc.emul.api;

import frc.emul.config.Configuration;
import frc.emul.util.AttributesMap;

/**
 * Manage ports and devices plugged into them. Each port has an identifier starting from 0.
 */
public interface IDevicesManager {

	/**
	 * Plug the configured devices into the ports.
	 */
	public void initialise();

	/**
	 * Setup devices from configuration.
	 */
	public void applyConfiguration( Configuration cfg );

	/**
	 * Add a device listener.
	 * 
	 * @param dl the listener.
	 */
	public void addDevicesListener( IDevicesListener dl );

	/**
	 * Remove a device listener.
	 * 
	 * @param dl the listener.
	 */
	public void removeDevicesListener( IDevicesListener dl );

	/**
	 * Get device attached to a port.
	 * 
	 * @param port the port. Starting index is 0.
	 * @return the device attached.
	 */
	public IDevice getPort( int port );

	/**
	 * Attach a device to a port.
	 * 
	 * @param port the port. Starting index is 0.
	 * @param device the device to attach.
	 */
	public void setPort( int port, IDevice device );

	/**
	 * Attach a device to a port.
	 * 
	 * @param port the port. Starting index is 0.
	 * @param deviceId the device ID.
	 * @param attrs the device's attributes (for save-states).
	 */
	public void setPort( int port, String deviceId, AttributesMap attrs );

	/**
	 * Compare a port with a requested ID and attributes.
	 * 
	 * @param port the port, 0-based.
	 * @param deviceId the device ID.
	 * @param attrs the device's attributes.
	 * @return true if matched or false otherwise.
	 */
	public boolean comparePort( int port, String deviceId, AttributesMap attrs );

	/**
	 * Close down the devices manager and any attached device.
	 */
	public void shutdown();
}
