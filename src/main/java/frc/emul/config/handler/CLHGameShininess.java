/*
 * Reads the two shininess factors of the game being built by the parent CLHGame, with the current
 * values as fallbacks.
 */
package frc.emul.config.handler;

import frc.emul.config.data.CfgItemGame;

import org.xml.sax.Attributes;

/**
 * Game shininess
 */
public class CLHGameShininess extends ConfigLoaderHandler {
    // ******************************************************************
    // Constructors
    // ******************************************************************
    
	/**
	 * Constructor
	 * @param parent
	 */
	public CLHGameShininess(CLHGame parent) {
		super(parent);
	}

    // ******************************************************************
    // Parsing
    // ******************************************************************

	@Override
	public void pushed(Attributes att) {
        // Shortcuts
        CfgItemGame.Shininess sh = ((CLHGame)getParent()).game.shininess;
        // The lower bounds passed to loadFloat differ: 0.1 for the normal factor and 0.0 for the
        // blurred one.
        sh.normal = loadFloat(att, "normal", sh.normal, 0.1f, Float.MAX_VALUE);
        sh.blurred = loadFloat(att, "blurred", sh.blurred, 0.0f, Float.MAX_VALUE);
	}
}
