/*
 * Fills the overlay of the game being built by the parent CLHGame from the overlay element's
 * attributes. Each numeric or boolean field keeps its current value when its attribute is absent.
 */
package frc.emul.config.handler;

import frc.emul.config.data.CfgItemOverlay;

import org.xml.sax.Attributes;

/**
 * Game overlay
 */
public class CLHGameOverlay extends ConfigLoaderHandler {
    // ******************************************************************
    // Constructors
    // ******************************************************************
    
	/**
	 * Constructor
	 * @param parent
	 */
	public CLHGameOverlay(CLHGame parent) {
		super(parent);
	}

    // ******************************************************************
    // Parsing
    // ******************************************************************

	@Override
	public void pushed(Attributes att) {
        // Shortcuts
        CfgItemOverlay overlay = ((CLHGame)getParent()).game.overlay;
        
        // Gets the properties
        overlay.mipmap = loadBool(att, "mipmap", overlay.mipmap);
        // 0 and Integer.MAX_VALUE are passed to loadInt as the bounds for the pass count.
        overlay.passes = loadInt(att, "passes", overlay.passes, 0, Integer.MAX_VALUE);
        // Unlike the fields around it, the path is taken raw, so an absent attribute sets it to
        // null.
        overlay.path = att.getValue("path");
        overlay.tx = loadFloat(att, "tx", overlay.tx);
        overlay.ty = loadFloat(att, "ty", overlay.ty);
        overlay.sx = loadFloat(att, "sx", overlay.sx);
        overlay.sy = loadFloat(att, "sy", overlay.sy);
	}
}
