/*
 * Reads a controller's direction element into the CfgItemController held by the parent
 * CLHControllers. The mode attribute chooses between a POV id, four digital button ids, or two
 * analog axis ids. Nested sensitivity and response elements are parsed by their own handlers into
 * the same controller's objects.
 */
package frc.emul.config.handler;

import frc.emul.config.data.CfgItemController;

import org.xml.sax.Attributes;

/**
 * Controller direction
 */
public class CLHControllerDirection extends ConfigLoaderHandler {

    // ******************************************************************
    // Constructors
    // ******************************************************************
    
	/**
	 * Constructor
	 * @param parent
	 */
	public CLHControllerDirection(CLHControllers parent) {
		super(parent);
	}

    // ******************************************************************
    // Parsing
    // ******************************************************************

	@Override
	public ConfigLoaderHandler getChildHandler(String qName, Attributes att) {
        // Children handlers
		CfgItemController ctrl = ((CLHControllers)getParent()).ctrl; 
        // Both children write into objects owned by the current controller, so they must be nested
        // inside this direction element.
        if (qName.equals("sensitivity"))
        	return new CLHSensitivity(this, ctrl.sensitivity);
        else
        if (qName.equals("response"))
        	return new CLHCurve(this, ctrl.response);
        else
        	return super.getChildHandler(qName, att);
	}

	@Override
	public void pushed(Attributes att) {
        // Shortcuts
		CfgItemController ctrl = ((CLHControllers)getParent()).ctrl;
				
        // Gets the direction mode
        String mode = att.getValue("mode");
        // Mode names are compared ignoring case, so "Axis" and "AXIS" are both accepted. A missing
        // or unrecognised mode throws.
        if (mode == null)
        	throw new RuntimeException("No controller direction mode specified!");
        
        // Force to POV mode
        if (mode.equalsIgnoreCase("POV")) {
        	ctrl.dirMode = CfgItemController.DirControl.POV;
        	// Absent ids become empty strings rather than null.
        	ctrl.povID = getAttribute(att, "id", "");
        }
        // Force to DIGITAL (buttons) mode
        else
        if (mode.equalsIgnoreCase("digital")) {
        	ctrl.dirMode = CfgItemController.DirControl.BTNS;
        	ctrl.leftID = getAttribute(att, "left", "");
        	ctrl.rightID = getAttribute(att, "right", "");
        	ctrl.upID = getAttribute(att, "up", "");
        	ctrl.downID = getAttribute(att, "down", "");
        }
        // Force to AXIS (analog pad) mode
        else
        if (mode.equalsIgnoreCase("axis")) {
        	ctrl.dirMode = CfgItemController.DirControl.AXIS;
        	String axisX = getAttribute(att, "horizontal", "");
        	String axisY = getAttribute(att, "vertical", "");
			// A leading "-" sets inversion and a leading "+" clears it; both are stripped. With no
			// sign the flag keeps its current value. For example, "-Y2" gives invertX true and
			// axisXID "Y2".
			if (axisX.startsWith("-")) {
				ctrl.invertX = true;
				axisX = axisX.substring(1);
			}
			else
			if (axisX.startsWith("+")) {
				ctrl.invertX = false;
				axisX = axisX.substring(1);
			}
        	ctrl.axisXID = axisX;
			// The vertical axis applies the same sign rule as the horizontal one.
			if (axisY.startsWith("-")) {
				ctrl.invertY = true;
				axisY = axisY.substring(1);
			}
			else
			if (axisY.startsWith("+")) {
				ctrl.invertY = false;
				axisY = axisY.substring(1);
			}
        	ctrl.axisYID = axisY;
        }
        // Invalid mode
        else
        	throw new RuntimeException("Unknown controller direction mode "+mode.toUpperCase());
	}
}
