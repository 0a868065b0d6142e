/*
 * Updates the configured window rectangle from height, width, y and x, keeping the current value
 * for any attribute that is missing or not an integer.
 */
package frc.emul.config.handler;

import java.awt.Rectangle;

import org.xml.sax.Attributes;

public class CLHWindow extends ConfigLoaderHandler {

	public CLHWindow(CLHConfiguration parent) {
		super(parent);
	}

	/** (overrides) */
	@Override
	public void pushed(Attributes atts) {
		Rectangle rect = getConfig().window;
		rect.height	= this.loadInt(atts, "height",	rect.height);
		rect.width	= this.loadInt(atts, "width",	rect.width);
		rect.y		= this.loadInt(atts, "y",		rect.y);
		rect.x		= this.loadInt(atts, "x",		rect.x);
	}
}
