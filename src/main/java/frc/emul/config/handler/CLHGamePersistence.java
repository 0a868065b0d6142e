/*
 * Reads the persistence attributes of the game being built by the parent CLHGame, with the current
 * values as fallbacks.
 */
package frc.emul.config.handler;

import frc.emul.config.data.CfgItemGame;

import org.xml.sax.Attributes;

/**
 * Game persistence
 */
public class CLHGamePersistence extends ConfigLoaderHandler {
    // ******************************************************************
    // Constructors
    // ******************************************************************
    
	/**
	 * Constructor
	 * @param parent
	 */
	public CLHGamePersistence(CLHGame parent) {
		super(parent);
	}

    // ******************************************************************
    // Parsing
    // ******************************************************************

	@Override
	public void pushed(Attributes att) {
        // Shortcuts
        CfgItemGame.Persistence pers = ((CLHGame)getParent()).game.persistence;
        // 0 and Integer.MAX_VALUE are passed to loadInt as the bounds for the history length.
        pers.history = loadInt(att, "history", pers.history, 0, Integer.MAX_VALUE);
        pers.enabled = loadBool(att, "enabled", pers.enabled);
	}
}
