package frc.emul.config.handler;

import frc.emul.config.data.CfgItemTiming;

import org.xml.sax.Attributes;

public class CLHTiming extends ConfigLoaderHandler {

	public CLHTiming(CLHConfiguration parent) {
		super(parent);
	}


	/** (overrides) */
	@Override
	public void pushed(Attributes atts) {
		// An unknown method name leaves every timing field untouched.
		CfgItemTiming cit 	= getConfig().timing;
		Integer method 		= CfgItemTiming.getMethod(atts.getValue("method"));
		if (method == null) {
			return;
		}
		switch (method) {
			case  0:
				cit.useNano 	= this.loadBool(atts, "nanos", cit.useNano);
				cit.fps			= loadInt(atts, "fps", cit.fps);
				break;
			case  1:
				cit.nsDelay 	= loadLong(atts, "delay", cit.nsDelay);
				break;
			// Method 2 takes no extra attributes but still sets the method.
			case  2:
				break;
			default:
				return;
		}
		cit.method = method;
	}
}
