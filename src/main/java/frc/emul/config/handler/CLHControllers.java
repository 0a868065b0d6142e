/*
 * One class serves both the controllers section and each controller element inside it; rootLevel
 * tells the two apart. At section level it reads the enabled flag and creates a nested instance
 * for each controller element. A nested instance builds a CfgItemController in pushed, lets its
 * direction and button children fill it, and hands it to the configuration in poped.
 */
package frc.emul.config.handler;

import frc.emul.config.data.CfgItemController;

import org.xml.sax.Attributes;

/**
 * Controllers
 */
public class CLHControllers extends ConfigLoaderHandler
{
	// ******************************************************************
	// Protected properties
	// ******************************************************************
	final boolean rootLevel;
	/**
	 * Set only on nested instances; the child handlers read it through their parent.
	 */
	CfgItemController ctrl;
	
	// ******************************************************************
	// Constructors
	// ******************************************************************
	
	/**
	 * Constructor
	 * @param parent Parent handler
	 */
	CLHControllers(CLHConfiguration parent) {
		super(parent);
		rootLevel = true;
	}

	/**
	 * Constructor
	 * @param parent Parent handler
	 */
	private CLHControllers(CLHControllers parent) {
		super(parent);
		rootLevel = false;
	}
	
	// ******************************************************************
	// Parsing
	// ******************************************************************

	@Override
	public void pushed(Attributes att) {
		// Controllers are only ever disabled here: an enabled attribute that is true or missing
		// changes nothing.
		if (rootLevel) {
	        // Gets the property of this "controllers" section
			if (!loadBool(att, "enabled",true))
				getConfig().setControllersDisabled(true);
		}
		else {
	        // Shortcuts
	        String id = att.getValue("id");
			if (id == null)
	        	throw new RuntimeException("Empty controller ID");
			// The id is checked for presence only; this handler does not check it for duplicates.
			ctrl = new CfgItemController(id);
		}
	}

	@Override
	public void poped() {
		// The controller is added only when its element closes, after all children have filled it.
		if (!rootLevel)
			getConfig().addController(ctrl);
	}
	
	@Override
	public ConfigLoaderHandler getChildHandler(String qName, Attributes att) {
		// Section level accepts only controller elements, and a controller accepts only direction
		// and button elements; anything else goes to the base class.
		if (rootLevel) {
	        // Controller loader
	        if (qName.equals("controller"))
	        	return new CLHControllers(this);
		}
		else {
            if (qName.equals("direction"))
            	return new CLHControllerDirection(this);
            else
            if (qName.equals("button"))
            	return new CLHControllerButton(this);
		}
        return super.getChildHandler(qName, att);
	}
}
