/*
 * Bottom handler of the stack: a top element named configuration gets the configuration handler,
 * and any other is skipped with its contents.
 */
package frc.emul.config.handler;

import org.xml.sax.Attributes;

public class CLHRoot extends ConfigLoaderHandler {

	public CLHRoot(ConfigLoaderContext ctx) {
		super(ctx);
	}

	/** (overrides) */
	@Override
	public ConfigLoaderHandler getChildHandler(String name, Attributes atts) {
		if (name.equals("configuration")) {
			return new CLHConfiguration(this);
		}
		return super.getChildHandler(name, atts);
	}
}
