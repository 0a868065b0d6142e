/*
 * Dispatches the children of the configuration root to section handlers. The element name selects
 * the handler: authors, categories, controllers, debug, display, games, keymapping, peripherals,
 * sound, systems, timing and window. Each handler receives this instance as its parent, so it can
 * reach the shared configuration through the handler chain. Matching uses case-sensitive equals,
 * and an unrecognised name falls through to the base class. This level reads no attributes of its
 * own.
 */
package frc.emul.config.handler;

import org.xml.sax.Attributes;

/**
 * Root of the configuration
 */
public class CLHConfiguration extends ConfigLoaderHandler {
    // ******************************************************************
    // Constructors
    // ******************************************************************
    
	/**
	 * Constructor
	 * @param parent
	 */
	public CLHConfiguration(CLHRoot parent) {
		// The parent is the CLHRoot handler, which makes this the handler for the top
		// configuration element.
		super(parent);
	}

    // ******************************************************************
    // Base config
    // ******************************************************************

	@Override
	public ConfigLoaderHandler getChildHandler(String qName, Attributes att) {
        // Children handlers
        if (qName.equals("authors"))
        	return new CLHAuthors(this);
        else
        if (qName.equals("categories"))
        	return new CLHCategories(this);
        else
        if (qName.equals("controllers"))
        	return new CLHControllers(this);
        else
        if (qName.equals("debug"))
        	return new CLHDebug(this);
        else
        if (qName.equals("display"))
        	return new CLHDisplay(this);
        else
        if (qName.equals("games"))
        	return new CLHGames(this);
        else
        if (qName.equals("keymapping"))
        	return new CLHKeyMapping(this);
        else        	
        if (qName.equals("peripherals"))
        	return new CLHPeripherals(this);
        else
        if (qName.equals("sound"))
        	return new CLHSound(this);
        else
        if (qName.equals("systems"))
        	return new CLHSystemRoms(this);
        else
        if (qName.equals("timing"))
        	return new CLHTiming(this);
        else
        if (qName.equals("window"))
        	return new CLHWindow(this);
        else
        	return super.getChildHandler(qName, att);
	}
}
