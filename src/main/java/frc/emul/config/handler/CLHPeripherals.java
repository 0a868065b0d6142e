/*
 * Handles the peripherals container, giving each peripheral child its own handler and skipping any
 * other child.
 */
package frc.emul.config.handler;

import org.xml.sax.Attributes;

public class CLHPeripherals extends ConfigLoaderHandler {

	public CLHPeripherals(CLHConfiguration parent) {
		super(parent);
	}

	/** (overrides) */
	@Override
	public ConfigLoaderHandler getChildHandler(String name, Attributes atts) {
		if (name.equals("peripheral")) {
			return new CLHPeripheral(this);
		}
		return super.getChildHandler(name, atts);
	}
}
