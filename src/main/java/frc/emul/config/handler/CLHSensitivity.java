/*
 * Updates the given sensitivity object from horizontal and vertical attributes, keeping an axis's
 * current value when its attribute is missing or unparsable.
 */
package frc.emul.config.handler;

import frc.emul.config.data.CfgItemSensitivity;

import org.xml.sax.Attributes;

public class CLHSensitivity extends ConfigLoaderHandler {

	private final CfgItemSensitivity cis;

	public CLHSensitivity(ConfigLoaderHandler parent, CfgItemSensitivity cis) {
		super(parent);
		this.cis = cis;
	}

	/** (overrides) */
	@Override
	public void pushed(Attributes atts) {
		cis.axisX	= loadFloat(atts,"horizontal",	cis.axisX);
		cis.axisY	= loadFloat(atts, "vertical",	cis.axisY);
	}
}
