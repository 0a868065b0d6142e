/*
 * Reports device errors, addressed either by device or by port number.
 */
package frc.emul.api;

public interface IDeviceEventManager {

	public void fireErrorEvent( IDevice device, IDeviceEvent.Cause cause, String msg );

	public void fireErrorEvent( int port, IDeviceEvent.Cause cause, String msg );
}
