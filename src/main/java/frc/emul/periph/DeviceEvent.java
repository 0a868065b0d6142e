/*
 * Immutable record of one device event: the manager that raised it, the port, the device, a cause
 * and an optional message. Peripherals builds one for each unplug and plug in setPort and for each
 * reported error, then passes it to every devices listener. The three is- methods classify the
 * event only by its cause: poll failure counts as spontaneous and as an error, plug and unplug as
 * actions.
 */
package frc.emul.periph;

import frc.emul.api.IDevice;
import frc.emul.api.IDeviceEvent;
import frc.emul.api.IDevicesManager;

/**
 * Vectrex device event.
 */
public class DeviceEvent implements IDeviceEvent {
    
    private final IDevicesManager  manager;
    
    private final IDevice             device;
    private final int                 portID;
    private final Cause               cause;
    private final String              message;
    
    public DeviceEvent(IDevicesManager manager, int portID, IDevice device, Cause cause) {
        // The message is null here, so toString adds no "/msg=" part and getMessage returns null.
        this(manager, portID, device, cause, null);
    }

    public DeviceEvent(IDevicesManager manager, int portID, IDevice device, Cause cause, String message) {
        this.manager = manager;
        this.portID  = portID;
        this.device  = device;
        this.cause   = cause;
        this.message = message;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
        // For example, port 1 with cause ACTION_PLUG and no message yields "[port1/" + cause + "/"
        // + device + "]".
        return new StringBuilder("[port")
                    .append(portID).append("/")
                    .append(cause).append("/")
                    .append(device)
                    .append((message == null) ? "" : "/msg="+message)
                    .append("]")
                    .toString();
    }

    /* (non-Javadoc)
     * @see frc.emul.api.IDeviceEvent#getManager()
     */
    @Override
    public IDevicesManager getManager() {
        return manager;
    }
    
    /* (non-Javadoc)
     * @see frc.emul.api.IDeviceEvent#getPortID()
     */
    @Override
    public int getPortID() {
        return portID;
    }
    
    /* (non-Javadoc)
     * @see frc.emul.api.IDeviceEvent#getDevice()
     */
    @Override
    public IDevice getDevice() {
        return device;
    }
    
    /* (non-Javadoc)
     * @see frc.emul.api.IDeviceEvent#getCause()
     */
    @Override
    public Cause getCause() {
        return cause;
    }
    
    /* (non-Javadoc)
     * @see frc.emul.api.IDeviceEvent#getMessage()
     */
    @Override
    public String getMessage() {
        return message;
    }
    
    /* (non-Javadoc)
     * @see frc.emul.api.IDeviceEvent#isSpontaneous()
     */
    @Override
    public boolean isSpontaneous() {
        // A null cause makes this switch throw NullPointerException, as do the switches in isError
        // and isAction.
        switch (cause) {
        case ERROR_CONTROLLER_POLL_FAILURE:
            return true;
        default:
            return false;
        }
    }

    @Override
    public boolean isError() {
        switch (cause) {
        case ERROR_CONTROLLER_POLL_FAILURE:
            return true;
        default:
            return false;
        }
    }

    @Override
    public boolean isAction() {
        // Peripherals.setPort fires action events only with these two causes, so each of them
        // answers true here.
        switch (cause) {
        case ACTION_PLUG:
        case ACTION_UNPLUG:
            return true;
        default:
            return false;
        }
    }

}
