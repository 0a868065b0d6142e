/*
 * Handles a mouse element inside a key mapping; its sensitivity child writes into the key
 * mapping's shared analog mouse sensitivity object, and other children are skipped.
 */
package frc.emul.config.handler;

import frc.emul.config.data.CfgItemSensitivity;

import org.xml.sax.Attributes;

public class CLHMouse extends ConfigLoaderHandler {

	public CLHMouse(CLHKeyMapping parent) {
		super(parent);
	}

	/** (overrides) */
	@Override
	public ConfigLoaderHandler getChildHandler(String name, Attributes atts) {
		CfgItemSensitivity cis = this.getConfig().keyMapping.analogMouseSensitivity;
		if (name.equals("sensitivity")) {
			return new CLHSensitivity(this, cis);
		}
		return super.getChildHandler(name, atts);
	}
}
