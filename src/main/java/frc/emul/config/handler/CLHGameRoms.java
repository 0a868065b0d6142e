/*
 * Sets the cartridge path and system ROM of the game being built by the parent CLHGame.
 * systemRomDefault records whether the configuration's default system ROM had to be used.
 */
package frc.emul.config.handler;

import frc.emul.config.data.CfgItemGame;

import org.xml.sax.Attributes;

/**
 * Game ROMs
 */
public class CLHGameRoms extends ConfigLoaderHandler {
    // ******************************************************************
    // Constructors
    // ******************************************************************
    
	/**
	 * Constructor
	 * @param parent
	 */
	public CLHGameRoms(CLHGame parent) {
		super(parent);
	}

    // ******************************************************************
    // Parsing
    // ******************************************************************

	@Override
	public void pushed(Attributes att) {
        // Gets the properties
        String romID = att.getValue("system");
        String rom = att.getValue("cartridge");
        
        // Resolve the ROM 
        CfgItemGame game = ((CLHGame)getParent()).game;
        game.cartridgePath = rom;
        // A missing system id or ID_ROM_DEFAULT asks for the default; any other id is looked up
        // among the loaded system ROMs.
        if (romID == null || romID.equals(ID_ROM_DEFAULT))
        	game.systemRom = null;
        else
        	game.systemRom = getConfig().getSystemRom(romID);
        // This branch also catches an id that was not found, so an unknown system id falls back to
        // the default rather than failing.
        if (game.systemRom == null) {
        	game.systemRomDefault = true;
        	game.systemRom = getConfig().getDefaultSystemRom();
        }
        else {
        	game.systemRomDefault = false;
        }
	}
}
