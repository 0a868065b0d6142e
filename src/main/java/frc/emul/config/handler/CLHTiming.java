/*
 * Reads timing settings, taking fps or delay attributes according to the method named, and storing
 * the method only when it is one of the three handled.
 */
package frc.emul.config.handler;

import frc.emul.config.data.CfgItemTiming;
import frc.emul.vectrex.ui.Timing;

import org.xml.sax.Attributes;

public class CLHTiming extends ConfigLoaderHandler {

	public CLHTiming(CLHConfiguration parent) {
		super(parent);
	}


	/** (overrides) */
	@Override
	public void pushed(Attributes atts) {
		CfgItemTiming cit 	= getConfig().timing;
		Integer method 		= CfgItemTiming.getMethod(atts.getValue("method"));
		// A null method leaves every timing setting untouched.
		if (method == null) {
			return;
		}
		switch (method) {
			case Timing.FIXED_FPS:
				cit.useNano 	= this.loadBool(atts, "nanos", cit.useNano);
				cit.fps			= loadInt(atts, "fps", cit.fps);
				break;
			case Timing.FIXED_DELAY:
				cit.nsDelay 	= loadLong(atts, "delay", cit.nsDelay);
				break;
			// No timing takes no extra attributes but still sets the method.
			case Timing.NO_TIMING:
				break;
			// Returning here keeps cit.method unchanged for other values.
			default:
				return;
		}
		cit.method = method;
	}
}
