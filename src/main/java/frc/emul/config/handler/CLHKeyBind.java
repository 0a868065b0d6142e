/*
 * Handles one bind element by mapping its key to its id, prefixed with the enclosing mapping's id
 * and a dot when that id exists.
 */
package frc.emul.config.handler;

import org.xml.sax.Attributes;

public class CLHKeyBind extends ConfigLoaderHandler {

	private final String headerID;

	CLHKeyBind(CLHKeyMapping parent, String headerID) {
		super(parent);
		this.headerID = headerID;
	}

	@Override
	public void pushed(Attributes atts) {
		String id	= atts.getValue("id");
		String key	= atts.getValue("key");
		if (id != null && key != null) {
			getConfig().keyMapping.bind(headerID == null ? id : headerID + "." +id, key);
		}
	}
}
