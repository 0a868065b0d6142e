package frc.emul.api;

/**
 * Receives events from an IDevicesManager; action and error events come through separate
 * callbacks.
 */
public interface IDevicesListener {

	/**
	 * An outward action has been performed by a device in the manager.
	 * 
	 * @param event the traced event.
	 */
	public void deviceAction( IDeviceEvent event );

	/**
	 * A device in the manager has met some exceptions. Exceptions are wrapped in
	 * device event as errors.
	 * 
	 * @param event exception-aware event.
	 */
	public void deviceError( IDeviceEvent event );
}
