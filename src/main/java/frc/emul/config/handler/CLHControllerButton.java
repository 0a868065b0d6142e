/*
 * Stores the id of one controller button into the buttonID array of the controller being built by
 * the enclosing CLHControllers handler.
 */
package frc.emul.config.handler;

import frc.emul.config.data.CfgItemController;

import org.xml.sax.Attributes;

/**
 * Controller button
 */
public class CLHControllerButton extends ConfigLoaderHandler {
    // ******************************************************************
    // Constructors
    // ******************************************************************
    
	/**
	 * Constructor
	 * @param parent
	 */
	public CLHControllerButton(CLHControllers parent) {
		super(parent);
	}

    // ******************************************************************
    // Parsing
    // ******************************************************************

	@Override
	public void pushed(Attributes att) {
        // Shortcuts
		CfgItemController ctrl = ((CLHControllers)getParent()).ctrl;
        String id = att.getValue("id");
        // The index is one-based, and the array length is passed to loadInt as its last argument.
        int idx = loadInt(att, "index", 0, 0, ctrl.buttonID.length);
        // A result of 0 or less throws. An id is demanded only after the index passes, and index 1
        // writes buttonID[0].
        if (idx > 0) {
        	if (id == null)
        		throw new RuntimeException("Empty button ID");
            ctrl.buttonID[idx-1] = id;
        }
        else
        	throw new RuntimeException("Invalid button index "+idx);
	}

}
