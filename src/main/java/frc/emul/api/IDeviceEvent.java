package frc.emul.api;

/**
 * Traced device event. It can be manager-initiated and straight-string errors, or can be
 * component-initiated events.
 */
public interface IDeviceEvent {

	/**
	 * The manager that created or traced this event.
	 */
	public IDevicesManager getManager();

	/**
	 * Which port was this event meant to be caught by.
	 */
	public int getPortID();

	/**
	 * Which device fired this event.
	 */
	public IDevice getDevice();

	/**
	 * Check if event is spontaneous.
	 */
	public boolean isSpontaneous();

	/**
	 * Check if event was initiated from an error condition.
	 */
	public boolean isError();

	/**
	 * Check if the event pertains to a plug or unplug operation.
	 */
	public boolean isAction();

	/**
	 * Action causes pair with isAction(); the ERROR_ causes pair with isError().
	 */
	public Cause getCause();

	/**
	 * Free text that explains the event, mostly set for errors.
	 */
	public String getMessage();

	/**
	 * All cases which can lead to an event.
	 */
	public enum Cause {

		/**
		 * Only the ACTION_ values describe plug or unplug operations; the rest are errors.
		 */
		ACTION_PLUG,									// Device plugged.
		ACTION_UNPLUG,									// Device unplugged.
		ERROR_CONTROLLER_POLL_FAILURE,					// Errors with polling.
		ERROR_CONTROLLER_NOT_CONNECTED,					// Error to signal a controller was not connected to a port.
		;
	}
}
