package frc.emul.config.handler;

import frc.emul.config.data.CfgItemGame;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Game
 */
public class CLHGame extends ConfigLoaderHandler
{
	// ******************************************************************
	// Protected properties
	// ******************************************************************
	CfgItemGame game;
	
	// ******************************************************************
	// Constructors
	// ******************************************************************
	
	/**
	 * Constructor
	 * @param parent Parent handler
	 */
	public CLHGame(CLHGames parent) {
		super(parent);
	}

	// ******************************************************************
	// Parsing
	// ******************************************************************

	@Override
	public void pushed(Attributes att)
	{
        // Shortcuts
        List<CfgItemGame> games = this.getConfig().games;
		// A fresh game per element. It is only added to the list on pop.
		game = new CfgItemGame();
	
		// Gets the attributes
        game.id = makeUniqueID(getAttribute(att, "id", "GAME"), games);
        // The game is not yet in the list, so the number is the count of earlier games plus one,
        // e.g. "Game #3" for the third.
        game.name = getAttribute(att, "name", "Game #"+(games.size() + 1));

        // Check that the selected identifier is not a reserved name
        for (int i = RESERVED_GAMEIDS.length; i-- > 0; )
        	if (RESERVED_GAMEIDS[i].equals(game.id)) {
        		// A reserved ID is made unique against the games and itself, e.g. "SOURCE_1". The
        		// result is not checked against the reserved list again.
        		final List<Object> taken = new ArrayList<Object>(games);
        		taken.add(game);
        		game.id = makeUniqueID(game.id, taken);
        		break;
        	}
	}

	/**
	 * Added on pop so that roms, overlay, persistence, shininess and info have filled the game
	 * first.
	 */
	@Override
	public void poped() {
		// Adds the game
		((CLHGames)getParent()).addGame(game);
	}
	
	@Override
	public ConfigLoaderHandler getChildHandler(String qName, Attributes att) {
        // Game loader
        if (qName.equals("roms"))
        	return new CLHGameRoms(this);
        else
        if (qName.equals("overlay"))
        	return new CLHGameOverlay(this);
        else
        if (qName.equals("persistence"))
        	return new CLHGamePersistence(this);
        else
        if (qName.equals("shininess"))
        	return new CLHGameShininess(this);
        else
        if (qName.equals("info"))
        	return new CLHGameInfo(this);
        else
        	return super.getChildHandler(qName, att);
	}

}
