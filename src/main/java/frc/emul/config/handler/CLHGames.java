package frc.emul.config.handler;

import frc.emul.config.Configuration;
import frc.emul.config.data.CfgItemGame;
import frc.emul.config.data.CfgItemGameInfo;

import java.io.File;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Handler for the games element: records which game ID is selected, adds the picked and built
 * games it finds, and picks the game index once the element closes.
 */
public class CLHGames extends ConfigLoaderHandler {

	private String selectedID;

	public CLHGames(CLHConfiguration parent) {
		super(parent);
	}

	/** (overrides) */
	@Override
	public void pushed(Attributes atts) {
		// Reset here so a missing or empty games element still leaves a valid index once popped.
		getConfig().gameIdx = 0;

		String attr = getAttribute(atts, "selected", DEFAULT_GAMEID);
		selectedID = attr;

		// The file must exist as a regular file, otherwise the entry is skipped without error.
		attr = getAttribute(atts, "picked", "");
		if (!"".equals(attr) && new File(attr).isFile()) {
			addGame(getConfig().createUserPickedGame(attr));
		}

		attr = getAttribute(atts, "source", "");
		if (!"".equals(attr) && new File(attr).isFile()) {
			addGame(getConfig().createUserBuiltGame(attr));
		}
	}

	/**
	 * Sets the game index to the last selected game, or to the first game
	 * if none is selected.
	 */
	@Override
	public void poped() {
		// Walks back from the last game and stops at index 0 without testing it, so with no
		// selected game, or only the first selected, the index ends at 0. With an empty list n
		// becomes -1.
		List<CfgItemGame> games = getConfig().games;
		int n = games.size();
		while (--n > 0) {
			if (games.get(n).selected) {
				break;
			}
		}
		getConfig().gameIdx = n;
	}

	/** (overrides) */
	@Override
	public ConfigLoaderHandler getChildHandler(String name, Attributes atts) {
		if (name.equals("game")) {
			return new CLHGame(this);
		}
		return super.getChildHandler(name, atts);
	}

	// ============================================================
	// <editor-fold defaultstate="collapsed" desc="util methods">

	/**
	 * Add a new game if it is neither picked nor built.
	 * Marks the game as selected when its ID matches the selected ID.
	 */
	void addGame(CfgItemGame game) {
		// The game is only added if neither picked nor built; null category and author are filled
		// from the configuration defaults first.
		Configuration cfg = this.getConfig();
		if (this.selectedID.equals(game.getID()))
			game.selected = true;

		if (!(game.picked || game.built   ))
		{
			CfgItemGameInfo info = game.info;
			if (info.category == null) {
				info.category = cfg.getDefaultCategory();
			}
			if (info.author == null) {
				info.author = cfg.getDefaultAuthor();
			}
			cfg.games.add(game);
		}
	}

	// </editor-fold>
}
