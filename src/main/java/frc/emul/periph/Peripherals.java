package frc.emul.periph;

import frc.emul.api.IDevice;
import frc.emul.api.IDeviceEvent;
import frc.emul.api.IDeviceEventManager;
import frc.emul.api.IDevicesListener;
import frc.emul.api.IDevicesManager;
import frc.emul.api.ILogger;
import frc.emul.api.ui.IDisplay;
import frc.emul.api.ui.IDisplayListener;
import frc.emul.config.Configuration;
import frc.emul.config.data.CfgItemPeripheral;
import frc.emul.periph.googles.Goggles;
import frc.emul.periph.joystick.JInputJoystick;
import frc.emul.periph.joystick.Joystick;
import frc.emul.periph.keyboard.PS2Keyboard;
import frc.emul.periph.misc.NullDevice;
import frc.emul.periph.vecvoice.VecVoice;
import frc.emul.psg.AY38912;
import frc.emul.psg.IVectrexAudio;
import frc.emul.util.AttributesMap;
import frc.emul.vectrex.ui.opengl.Display;
import frc.emul.via6522.I6522Core;
import frc.emul.via6522.I6522ExternalLines;
import frc.emul.via6522.I6522TimerListener;

import java.awt.Component;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 * Devices manager.
 * Manages the "ports" connecting devices.
 * 
 *  Provides (almost) all devices support
 */
public class Peripherals implements IDevicesManager, IDeviceEventManager, I6522TimerListener, IDisplayListener {

    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    //
    // Singleton
    //
    ////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    public static Peripherals INSTANCE;

    //////////////////////////////////////////////////////////////////////////// Constructor

    /**
     * CTOR : Set the ports configuration and get all needed interfaces
     * @param conf is the configuration to be applied
     * @param logger is the logger to be used
     * @param lines are the VIA external lines
     * @param core is the VIA core, whose timers are listened to
     * @param audio is the audio unit
     */
    public Peripherals(Configuration conf, ILogger logger, I6522ExternalLines lines, I6522Core core, IVectrexAudio audio) {
        // The most recently constructed instance wins.
        INSTANCE = this;

        // Initialize internals
        this.devListeners = new ArrayList<>();
        this.frameHandlers = new ArrayList<>();
        this.conf = conf;
        this.lines = lines;
        this.audio = audio;
        // The start of timer 2 is what ends a frame (see timerStarting).
        core.addTimerListener(this);
    }

    /**
     * Set the display
     * @param display is the display to be used
     */
    public synchronized void setDisplay(IDisplay display) {
        this.display = display;
        // This must be called before initialise, setPort or tick. setPort throws unless the
        // display is a Display, and tick dereferences it.
        this.display.addDisplayListener(this);
    }

    //////////////////////////////////////////////////////////////////////////// Generic methods

    /* (non-Javadoc)
     * @see frc.emul.api.IDevicesManager#initialise()
     */
    @Override
    public void initialise() {
        // Only ports 0 and 1 exist, so conf.portsDevices needs at least two entries.
        for(int port = 0; port <=1; port++) {
            final CfgItemPeripheral item = conf.portsDevices[port];
            setPort(port, createDevice(port, item.deviceID, item.attrs));
        }
        prepareNewFrame();
    }
    
    /* (non-Javadoc)
     * @see frc.emul.api.IDevicesManager#shutdown()
     */
    @Override
    public void shutdown() {
        for(int port = 0; port <=1; port++) {
            // Plugging NullDevice rewrites both configuration entries to "NULL" and marks the
            // configuration dirty if they differed.
            setPort(port, NullDevice.SHARED);
        }
    }
    
    /**
     * Warm start
     */
    public void reset() {
        // The latched rX, rY, rZ and rREF values are kept across a warm start.
        prepareNewFrame();
        psgReg = 0;
        xPos = 0;
        yPos = 0;
    }

    /**
     * The order is port-1 tick handler, then audio, then display; only the display's result is
     * returned.
     */
    public boolean tick(int cycles) {
        if (tickHandler != null)
            tickHandler.handleTick(cycles);
        audio.tick(cycles);
        return display.tick(cycles);
    }

    public void step() {
        final int val_PB_old = lines.read_PB();
        // The byte cast sign-extends, so 0xFF becomes -1; the DAC and the comparison at the end
        // use this signed value.
        final byte val_PA = (byte)lines.read_PA();

        // PB bits 3-4 drive the PSG bus: 8 reads, 16 writes, 24 latches the register number, 0 is
        // idle.
        switch (val_PB_old & 0x18) {
            case 8 :  {
                int value;
                if (AY38912.REG_PORTA==psgReg) {
                    // Each port's buttons must fit in four bits, e.g. 0x5 and 0x3 give 0x35; wider
                    // values would spill port 0 into port 1's nibble.
                    value = ports[0].getButtonsState() | (ports[1].getButtonsState()<<4);
                } else {
                    value = audio.getPSG().readRegister(psgReg);
                }
                lines.write_PA(value);
                break;
            }

            case 16 :
                if (null != writeHandler) {
                    // The write handler sees the value before the PSG does.
                    writeHandler.handleWrite(psgReg, val_PA);
                }

                audio.getPSG().writeRegister(psgReg, val_PA);
                break;

            case 24 :
                // Only the low nibble is kept, so psgReg stays within 0..15.
                psgReg = val_PA & 0x0F;
                break;

            default:
        }

        int joyAxis;
        // PB bits 0-2 pick the mux channel. Even cases latch the DAC value, then deliberately fall
        // through to the odd case, which only selects the joystick axis to compare.
        switch (val_PB_old & 0x07) {
            case 0:
                rY = val_PA;
            case 1:
                joyAxis = getJoyX1();
                break;

            case 2:
                rREF = val_PA;
            case 3:
                joyAxis = getJoyY1();
                break;

            case 4:
                rZ = val_PA;
            case 5:
                joyAxis = getJoyX2();
                break;

            case 6:
                audio.outputDAC(val_PA);
            case 7:
                joyAxis = getJoyY2();
                break;

            default:
                return;
        }
        // rX always follows port A, whatever channel is selected.
        rX = val_PA;
        stepVectoring(val_PB_old);

        // Bit 5 reports whether the selected axis is at or above the DAC value, e.g. axis 10
        // against DAC -5 gives 32.
        lines.write_PB(joyAxis >= val_PA ? 32 : 0);
    }


    /**
     * This is the last per-step displacement while the ramp was active, replayed briefly after the
     * ramp toggles.
     */
    int lastDX, lastDY;
    boolean wasActiveRAMP;

    /**
     * These are per-frame duplicate markers for validateLine, reset to Integer.MAX_VALUE by
     * prepareNewFrame.
     */
    private int lastPointX, lastPointY;
    private int lastLineEndX, lastLineEndY;
    private int lastLineStartX, lastLineStartY;


    private void stepVectoring(int PB) {
        // The ramp is active while PB bit 7 is low.
        final boolean activeRamp = 0==(PB & 0x80);
        // This is true only on the first step after the ramp toggles.
        final boolean rampChanged = activeRamp^wasActiveRAMP;
        
        int dx, dy;
        final boolean read_CB2 = lines.read_CB2();
        final boolean read_CA2 = lines.read_CA2();

        // With CA2 low, the move is minus the current position, so the beam returns to the origin
        // in one step.
        if (read_CA2) {
            // With the ramp off, the beam stays still, except on the first step after stopping.
            // There it keeps moving at ramp_delay1 times the last step; the cast truncates toward
            // zero, e.g. 0.5 * -3 gives -1.
            if ( (PB & 0x80)!=0) {
                if (rampChanged && ramp_delay1!=0) {
                    dx = (int) (ramp_delay1*lastDX);
                    dy = (int) (ramp_delay1*lastDY);
                } else {
                    dx = 0;
                    dy = 0;
                }
            } else {
                // On the first active step, ramp_delay2 times the previous active step replaces
                // the register-derived velocity, when nonzero.
                if (rampChanged && ramp_delay2!=0) {
                    dx = (int) (ramp_delay2*lastDX);
                    dy = (int) (ramp_delay2*lastDY);
                } else {
                    dx = this.rX - rREF;
                    dy = this.rY - rREF;
                }
            }
        } else {
            dx = -xPos;
            dy = -yPos;
        }

        if (drawing) {
            // A line is one constant-velocity, constant-brightness segment. Blanking, any change,
            // or leaving the ±W2/±H2 box closes it.
            if (!read_CB2 || dx!=lineVX || dy!=lineVY || rZ!=lineZ || xPos<-W2 || yPos<-H2 || xPos>W2 || yPos>H2) {
                //------------------------------------------------ LIGNE A VALIDER
                validateLine();
                drawing = false;
            }
        }
        
        if (!drawing && read_CB2) {
            // A line can only start inside the box, before this step's move is applied.
            if (xPos>=-W2 && yPos>=-H2 && xPos<=W2 && yPos<=H2) {
                //------------------------------------------------ NOUVELLE LIGNE
                lineX0    = xPos;
                lineY0    = yPos;
                lineVX    = dx;
                lineVY    = dy;
                lineZ     = rZ;
                drawing  = true;
            }
        }

        xPos += dx;
        yPos += dy;
        // Steps with the ramp off leave lastDX and lastDY unchanged, so the delays always scale
        // the last active velocity.
        if (activeRamp) {
            lastDX = dx;
            lastDY = dy;
        }
        wasActiveRAMP = activeRamp;

        if (drawing) {
            lineX1 = xPos;
            lineY1 = yPos;
        }
    }
    
    /**
     * A value of 0 disables the extrapolation after a ramp toggle.
     */
    public float ramp_delay1 = 0;
    public float ramp_delay2 = 0;

    public void frameCompleted() {
        // Notify frame-important peripherals
        if (!frameHandlers.isEmpty()) {
            // This is a quick way to see if current peripheral "ports" care about handling frame completion.
            // No need to use synchronously if no peripheral cares.
            synchronized (frameHandlers) {
                // Handlers run last-registered first.
                int i = frameHandlers.size();
                while (i-->0) {
                    frameHandlers.get(i).handleNewFrame();
                }
            }
        }

        // Manage vectoring
        prepareNewFrame();

        audio.frameUpdate();
    }

    public void timerStarting(int type, int timer2cycles) {
        // Timer 2 start marks the end of a frame
        if (2 == type) {
            // Only timer 2 ends the frame.
            display.frameCompleted();
        }
    }

    public void timerTimeout(int type) {
        // NOP
    }

    //////////////////////////////////////////////////////////////////////////// Devices manager specific

    private final IDevice[] ports = {NullDevice.SHARED, NullDevice.SHARED };
    private final List<IDevicesListener> devListeners;
    private final I6522ExternalLines    lines;
    private final Configuration             conf;
    private final IVectrexAudio             audio;
    private int rX, rY, rZ, rREF;
    private int xPos, yPos;
    private int psgReg;

    private IDisplay display;

    private int lineX0, lineX1;
    private int lineY0, lineY1;
    private int lineVX, lineVY;
    private int lineZ;
    private boolean drawing;

    /**
     * These are the half-extents in beam units. Dividing by W2f or H2f maps the box to -1..1, e.g.
     * xPos 8250 gives 0.5.
     */
    private static final int W2 = 16500;
    private static final int H2 = 20500;

    private static final float W2f = W2;
    private static final float H2f = H2;

    /**
     * "NULL" device ID.<br>
     * Constant to denote removed device.
     */
    public static final String ID_NULL     = "NULL";
    /**
     * "JOYSTICK" device ID.<br>
     *  Constant to denote the default Vectrex joystick(s).
     */
    public static final String ID_JOYSTICK = "JOYSTICK";
    /**
     * "CONTROLLER" device ID.<br>
     *  Constant to denote a modern generic controller.
     */
    public static final String ID_CONTROLLER = "CONTROLLER";
    /**
     * "KEYBOARD" device ID.<br>
     *  Constant to denote the IBM PS/2 keyboard "plug in" Vectrex keyboard adapter.
     */
    public static final String ID_KEYBOARD = "KEYBOARD";
    /**
     * "VECVOICE" device ID.<br>
     *  Constant to denote the SpeakJet owned by the Vectrex "VecVoice" software backup device.
     */
    public static final String ID_VECVOICE = "VECVOICE";
    /**
     * "3D-GOGGLES" device ID.<br>
     *  Constant to denote the pseudobinoculars for Vectrex aka "3D goggles".
     */
    public static final String ID_GOGGLES = "3D-GOGGLES";

    //////////////////////////////////////////////////////////////////////////// Peripheral handlers

    private final List<IPeripheral.FrameHandler> frameHandlers;
    /**
     * These come only from the device in port 1; frame handlers come from either port.
     */
    private IPeripheral.WriteHandler writeHandler;
    private IPeripheral.TickHandler tickHandler;

    //////////////////////////////////////////////////////////////////////////// Generic methods
        
    /* (non-Javadoc)
     * @see frc.emul.api.IDevicesManager#addDevicesListener(frc.emul.api.IDevicesListener)
     */
    @Override
    public final void addDevicesListener(IDevicesListener listener) {
        devListeners.add(listener);
    }
    
    /* (non-Javadoc)
     * @see frc.emul.api.IDevicesManager#removeDevicesListener(frc.emul.api.IDevicesListener)
     */
    @Override
    public final void removeDevicesListener(IDevicesListener listener) {
        // This removes only the first occurrence of a listener added twice.
        devListeners.remove(listener);
    }

    /* (non-Javadoc)
     * @see frc.emul.api.IDevicesManager#getPort(int)
     */
    @Override
    public final IDevice getPort(int portID) {
        // portID must be 0 or 1, otherwise ArrayIndexOutOfBoundsException is thrown.
        return ports[portID];
    }
    
    /* (non-Javadoc)
     * @see frc.emul.api.IDevicesManager#applyConfiguration(frc.emul.config.Configuration)
     */
    @Override
    public final void applyConfiguration(Configuration configuration) {
        // This reconfigures the plugged devices without replacing them.
        ports[0].applyConfiguration(configuration, 0);
        ports[1].applyConfiguration(configuration, 1);
    }
    
    /**
     * Synchronize the configuration from the given port
     * @param port is the port to be checked
     * @param configuration is configuration to be synchronized
     */
    private void synchronizeConfigurationPeriph(int port, Configuration configuration) {
        final CfgItemPeripheral item = configuration.portsDevices[port];
        // The configuration is rewritten from the plugged device when they differ. For example, an
        // unknown ID falls back to JOYSTICK, which is then stored and marked dirty.
        if (!comparePort(port, item.deviceID, item.attrs)) {
            configuration.setDirty(true);
            item.deviceID = ports[port].getID();
            item.attrs    = ports[port].getAttributes();
        }
    }
    
    public boolean comparePort(int portID, String deviceID, AttributesMap attributes) {
        // A null deviceID never matches, so it always leads to replacement.
        if (!ports[portID].getID().equals(deviceID) || !AttributesMap.compare(attributes, ports[portID].getAttributes()))
            return false;

        return true;
    }

    /* (non-Javadoc)
     * @see frc.emul.api.IDevicesManager#setPort(int, java.lang.String, frc.emul.util.AttributesMap)
     */
    @Override
    public final void setPort(int portID, String deviceID, AttributesMap attributes) {
        // An identical ID and attributes cause no unplug/plug events.
        if (!comparePort(portID, deviceID, attributes)) {
            setPort(portID, createDevice(portID, deviceID, attributes));
        }
    }

    @Override
    public final void setPort(int portID, IDevice device) {
        // Get producer to be used for sending key events back
        if (!(display instanceof Display)) {
            // A null display throws NullPointerException from getClass instead.
            throw new InvalidParameterException("Not an instance of Display : "+display.getClass());
        }
        final Component eventProducer = ((Display)display).getEventProducer();

        final IDevice oldDevice = ports[portID];
        final IDevice newDevice = (device != null)
                                    ? device
                                    : NullDevice.SHARED;
        // The 1-based label is used only in console messages.
        final String portLabel = Integer.toString(portID+1);

        // Unplug old device
        if(!ID_NULL.equals(oldDevice.getID()))
            System.out.println("Removing "+oldDevice.toString()+" from port "+portLabel);
        // Remove old device from peripheral handlers
        synchronized (frameHandlers) {
            // The old device is removed before unplugging so it gets no further frame callbacks.
            frameHandlers.remove(oldDevice);
        }
        // Unplug and warn
        oldDevice.unplug(eventProducer, portID);
        // Both events fire even for NullDevice. ports[portID] is assigned afterwards, so listeners
        // calling getPort during these events still see the old device.
        fireActionEvent(new DeviceEvent(this, portID, oldDevice, IDeviceEvent.Cause.ACTION_UNPLUG));
        
        // Plug new device
        if(!ID_NULL.equals(newDevice.getID()))
            System.out.println("Pluging "+newDevice.toString()+" in port "+portLabel);
        newDevice.plug(eventProducer, portID);
        fireActionEvent(new DeviceEvent(this, portID, newDevice, IDeviceEvent.Cause.ACTION_PLUG));
        
        // Assign new device
        ports[portID] = newDevice;
        
        // Synchronize configuration
        synchronizeConfigurationPeriph(portID, conf);
        // Prepare handlers
        if (1 == portID) {
            // This is recomputed only when port 1 changes; a device without the interface clears
            // the handler.
            writeHandler = (newDevice instanceof IPeripheral.WriteHandler) ? (IPeripheral.WriteHandler)newDevice : null;
            tickHandler = (newDevice instanceof IPeripheral.TickHandler) ? (IPeripheral.TickHandler)newDevice : null;
        }
        if (newDevice instanceof IPeripheral.FrameHandler) {
            synchronized (frameHandlers) {
                frameHandlers.add((IPeripheral.FrameHandler) newDevice);
            }
        }
    }
    
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Fire an error.
     * @param device is the device that signaled the error
     * @param cause is the error cause
     * @param message is an optional string detailing the error
     */
    public void fireErrorEvent(IDevice device, IDeviceEvent.Cause cause, String message) {
        int portID;

        // The match is by identity; port 0 wins if the same instance sits in both ports. Any other
        // device throws.
        if (device == getPort(0))
            portID = 0;
        else
            if (device == getPort(1))
                portID = 1;
            else
                throw new IllegalArgumentException("### Spurious Error Event for device \""+device+"\" : "+cause+" ("+message+")");

        fireErrorEvent(portID, cause, message);
    }
    
    /**
     * Fire an error.
     * @param portID  is the port to be used
     * @param cause is the error cause
     * @param message is an optional string detailing the error
     */
    public void fireErrorEvent(int portID, IDeviceEvent.Cause cause, String message) {
        // The event names whatever device is currently plugged in that port.
        fireErrorEvent(new DeviceEvent(this, portID, ports[portID], cause, message));
    }

    /**
     * Internal method to notify all Vectrex devices listeners.
     * Fire a "device action event".<br>
     * "Device action" simply represent a device change thru the devices management system.
     * @param event is the device event to be fired
     */
    private void fireActionEvent(IDeviceEvent event) {
        // Iteration runs in reverse, so a listener removing itself during its callback does not
        // make the next listener be skipped.
        for(int i=devListeners.size(); i-->0; )
            devListeners.get(i).deviceAction(event);
    }
    
    /**
     * Internal method to notify all Vectrex devices listeners.
     * Fire an "device error error"
     * @param event is the device event to be fired
     */
    private void fireErrorEvent(IDeviceEvent event) {
        for(int i=devListeners.size(); i-->0; )
            devListeners.get(i).deviceError(event);
    }
    
    ////////////////////////////////////////////////////////////////////////////
    
    /**
     * Check if a peripheral ID is valid.
     * @param portID is the port number
     * @param peripheralID is the peripheral ID
     * @return <code>true</code> if peripheral ID is valid for the target system
     */
    public static final boolean isValidPeripheralID(int portID, String peripheralID) {
        // NULL, JOYSTICK and CONTROLLER are accepted on any port. The other three need a nonzero
        // port; a null ID gives false.
        if (ID_NULL.equals(peripheralID))
            return true;
        
        if (ID_JOYSTICK.equals(peripheralID))
            return true;

        if (ID_CONTROLLER.equals(peripheralID))
            return true;

        if (portID != 0) {
            if (ID_KEYBOARD.equals(peripheralID))
                return true;

            if (ID_VECVOICE.equals(peripheralID))
                return true;

            if (ID_GOGGLES.equals(peripheralID))
                return true;
        }

        return false;
    }
    
    /**
     * Check if a peripheral ID is valid, replacing by default one if no.
     * @param portID is the port number
     * @param peripheralID is the peripheral ID
     * @return corresponding peripheral ID or default one ID it is not valid
     */
    public static final String getValidPeripheralID(int portID, String peripheralID) {
        // For example, (0, "KEYBOARD") yields "JOYSTICK".
        if (isValidPeripheralID(portID, peripheralID))
            return peripheralID;
        else
            return ID_JOYSTICK;
    }
    
    /**
     * Create Vectrex device.
     * @param portID is the assigned controller port number
     * @param id is the device ID
     * @param attrs are the device attributes
     * @return the requested device
     */
    private IDevice createDevice(int portID, String id, AttributesMap attrs) {
        IDevice device = null;

        if (ID_NULL.equals(id))
            device = NullDevice.SHARED;
        else
        if (ID_JOYSTICK.equals(id))
            device = new Joystick();
        else
        if (ID_KEYBOARD.equals(id))
            device = new PS2Keyboard();
        else
        if (ID_VECVOICE.equals(id))
            device = new VecVoice(audio);
        else
        if (ID_GOGGLES.equals(id))
            device = new Goggles();
        else
        if (ID_CONTROLLER.equals(id)) {
            device = JInputJoystick.createDevice(portID, this, attrs);
        }
        else
            System.out.println("*** WARNING : Unknown peripheral ID \""+id+"\"");
        
        if (device == null) {
            // getValidPeripheralID with a null ID always returns JOYSTICK, so the recursion stops
            // after one level.
            device = createDevice(portID, getValidPeripheralID(portID, null), null);
        }
        
        // The manager is set before applyConfiguration runs.
        if (device instanceof IPeripheral)
            ((IPeripheral)device).setManager(this);
        
        device.applyConfiguration(conf, portID);
        
        return device;
    }
    
    //////////////////////////////////////////////////////////////////////////// Analog stuff
    
    private final int getJoyX1() {
        return ports[0].getAnalogX();
    }

    private final int getJoyY1() {
        return ports[0].getAnalogY();
    }

    private final int getJoyX2() {
        return ports[1].getAnalogX();
    }

    private final int getJoyY2() {
        return ports[1].getAnalogY();
    }

    //////////////////////////////////////////////////////////////////////////// Line validation

    private void validateLine()
    {

        // Lines with zero or negative brightness are dropped.
        if (lineZ>0) {

               // A zero-length line becomes a point. It is skipped if it coincides with the last
               // line's start, the last line's end, or the last point.
               if (lineX0==lineX1 && lineY0==lineY1)
            {
                    if (lineX0==lastLineEndX && lineY0==lastLineEndY)
                    return;

                if (lineX0==lastLineStartX && lineY0==lastLineStartY)
                    return;

                if (lineX0==lastPointX && lineY0==lastPointY)
                    return;

                lastPointX = lineX0;
                lastPointY = lineY0;

                display.addPoint(lineX0/W2f, lineY0/H2f, lineZ);
            }
            else
            {
                display.addLine(lineX0/W2f, lineY0/H2f, lineX1/W2f, lineY1/H2f, lineZ);
                // The line covers a point drawn at either of its ends, so that point is removed.
                if (lineX0==lastPointX && lineY0==lastPointY) {
                    display.removeLastPoint();
                    lastPointX = lastPointY = Integer.MAX_VALUE;
                } else {
                    if (lineX1==lastPointX && lineY1==lastPointY) {
                        display.removeLastPoint();
                        lastPointX = lastPointY = Integer.MAX_VALUE;
                    }
                }

                lastLineStartX = lineX0;
                lastLineStartY = lineY0;
                lastLineEndX = lineX1;
                lastLineEndY = lineY1;
            }
        }

    }

    //////////////////////////////////////////////////////////////////////////// Vectoring management

    private final void prepareNewFrame() {
        // Line starts never fall outside ±16500/±20500, so these markers cannot match until real
        // values are stored.
        lastPointX = lastPointY = Integer.MAX_VALUE;
        lastLineEndX = lastLineEndY = Integer.MAX_VALUE;
        lastLineStartX = lastLineStartY = Integer.MAX_VALUE;
    }

}
