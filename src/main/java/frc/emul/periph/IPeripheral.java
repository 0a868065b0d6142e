package frc.emul.periph;

import frc.emul.api.IDevice;
import frc.emul.api.IDevicesManager;

/**
 * Peripheral interface.
 */
public interface IPeripheral extends IDevice {
    
    // Peripheral interfaces
    
    public interface FrameHandler {
        
        /**
         * This is called once per completed frame for each FrameHandler plugged in either port.
         */
        public void handleNewFrame();
        
    }
    
    public interface TickHandler {
        
        /**
         * Only the device in port 1 receives ticks.
         */
        public void handleTick(int cycles);
        
    }
    
    public interface WriteHandler {

        /**
         * The register is 0..15; the value is the signed port A byte, -128..127.
         */
        public void handleWrite(int register, int value);
        
    }
    
    // Methods

    /**
     * Set the devices manager.
     * @param manager is the devices manager
     */
    public void setManager(IDevicesManager manager);
    
}
