/*
 * Handles the system ROM list: resets the selected system to index 0 and keeps the default id for
 * the rom children to compare against.
 */
package frc.emul.config.handler;

import org.xml.sax.Attributes;

public class CLHSystemRoms extends ConfigLoaderHandler {
	String defaultID;

	public CLHSystemRoms(CLHConfiguration parent) {
		super(parent);
	}

	/** (overrides) */
	@Override
	public void pushed(Attributes atts) {
		getConfig().systemIdx = 0;
		defaultID = atts.getValue("default");
	}

	/** (overrides) */
	@Override
	public ConfigLoaderHandler getChildHandler(String name, Attributes atts) {
		if (name.equals("rom")) {
			return new CLHSystemRom(this);
		}
		return super.getChildHandler(name, atts);
	}
}
