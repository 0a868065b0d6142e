/*
 * Reads a peripheral element into the device slot of game port 1 or 2, validating its device id
 * and keeping its remaining attributes.
 */
package frc.emul.config.handler;

import frc.emul.config.data.CfgItemPeripheral;
import frc.emul.periph.Peripherals;
import frc.emul.util.AttributesMap;

import org.xml.sax.Attributes;

public class CLHPeripheral extends ConfigLoaderHandler {

	public CLHPeripheral(CLHPeripherals parent) {
		super(parent);
	}

	/** (overrides) */
	@Override
	public void pushed(Attributes atts) {
		String port = getAttribute(atts, "port", null);
		// Without a port, or with a port other than gameport1 or gameport2, nothing changes.
		if (port == null) {
			return;
		}
		if (port.equalsIgnoreCase("gameport1")) {
			readDevice(atts, 0);
		}
		if (port.equalsIgnoreCase("gameport2")) {
			readDevice(atts, 1);
		}
	}

	private final void readDevice(Attributes atts, int gameport) {
		CfgItemPeripheral cip = this.getConfig().portsDevices[gameport];

		// update the device part
		String deviceDef = cip.deviceID; // default
		// A missing device attribute offers the port's current id for validation.
		String deviceID =  Peripherals.getValidPeripheralID(gameport, getAttribute(atts, "device", deviceDef));
		cip.deviceID = deviceID;

		// copy the rest of attributes
		AttributesMap map = cip.attrs;
		// Clearing first drops attributes left by earlier elements for this port.
		map.clear();
		for (int i=0; i<atts.getLength(); i++) {
			String name = atts.getQName(i);
			if (!"port".equals(name) && !"device".equals(name)) {
				map.put(name, atts.getValue(i));
			}
		}
	}
}
