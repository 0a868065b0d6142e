/*
 * Copies the display attributes into the shared options, using each option's current value as the
 * fallback for an absent attribute. The rotation is read first and stored last, after being
 * snapped to a multiple of 90 degrees.
 */
package frc.emul.config.handler;

import frc.emul.config.data.CfgItemOptions;

import org.xml.sax.Attributes;

/**
 * Display configuration
 */
public class CLHDisplay extends ConfigLoaderHandler {
    // ******************************************************************
    // Constructors
    // ******************************************************************
    
	/**
	 * Constructor
	 * @param parent
	 */
	public CLHDisplay(CLHConfiguration parent) {
		super(parent);
	}

    // ******************************************************************
    // Parsing
    // ******************************************************************

	@Override
	public void pushed(Attributes att) {
        // Shortcuts
        CfgItemOptions options = getConfig().options;
		
        // Gets the properties
        final int rot = loadInt(att, "rotation", options.display_rotation);
        options.display_antialiasing = loadBool(att, "aa", options.display_antialiasing);
        options.display_overlay = loadBool(att, "overlay", options.display_overlay);
        options.display_persistence = loadBool(att, "persistent", options.display_persistence);
        options.display_fullscreen = loadBool(att, "fullscreen", options.display_fullscreen);
        // Java's % keeps the sign of the dividend, so this snaps toward zero to a multiple of 90
        // in the range -270 to 270. For example, 450 gives 90 - 0 = 90, 135 gives 135 - 45 = 90,
        // and 359 gives 359 - 89 = 270.
        options.display_rotation = (rot % 360) - (rot % 90);
	}

}
