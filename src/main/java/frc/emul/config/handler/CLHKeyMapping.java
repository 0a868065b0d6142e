/*
 * Reads a key-mapping element's id and routes bind, joystick, device and mouse children to their
 * handlers; other children are skipped.
 */
package frc.emul.config.handler;

import org.xml.sax.Attributes;

public class CLHKeyMapping extends ConfigLoaderHandler {
	String id;

	CLHKeyMapping(CLHConfiguration parent) {
		super(parent);
	}

	/** (overrides) */
	@Override
	public void pushed(Attributes atts) {
		id = atts.getValue("id");
	}

	/** (overrides) */
	@Override
	public ConfigLoaderHandler getChildHandler(String name, Attributes atts) {
		if (name.equals("bind")) {
			return new CLHKeyBind(this, id);
		}
		if (name.equals("joystick")) {
			// Joystick and device elements get a fresh mapping handler with this one's parent, so
			// their binds use their own id as prefix.
			return new CLHKeyMapping((CLHConfiguration) getParent());
		}
		if (name.equals("device")) {
			return new CLHKeyMapping((CLHConfiguration) getParent());
		}
		if (name.equals("mouse")) {
			return new CLHMouse(this);
		}
		return super.getChildHandler(name, atts);
	}
}
