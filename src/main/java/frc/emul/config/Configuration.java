package frc.emul.config;

import frc.emul.config.data.CfgItemAuthor;
import frc.emul.config.data.CfgItemCategory;
import frc.emul.config.data.CfgItemController;
import frc.emul.config.data.CfgItemGame;
import frc.emul.config.data.CfgItemKeymapping;
import frc.emul.config.data.CfgItemOptions;
import frc.emul.config.data.CfgItemPeripheral;
import frc.emul.config.data.CfgItemRom;
import frc.emul.config.data.CfgItemTiming;
import frc.emul.periph.Peripherals;

import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Represents the application configuration.
 * 
 * This class only keeps track of settings saved to disk.
 * 
 */
public class Configuration
{
	public CfgItemKeymapping	keyMapping;
	public CfgItemTiming		timing;
	public CfgItemOptions		options;

	// Game-controllers configurations, each controller being identified by
	// its ID.
	private List<CfgItemController>	controllers;
	// Lists of categories, authors, system roms and games.
	public List<CfgItemCategory>	categories;
	public List<CfgItemAuthor>		authors;
	public List<CfgItemRom>			systems;
	public List<CfgItemGame>		games;

	// Indexes of the default choices, at first list's positions by default.
	public int						categoryIdx;
	public int						authorIdx;
	public int						systemIdx;
	public int						gameIdx;

	// Boolean used to disable controllers and return key and mouse device
	// driver.
	private boolean					controllersDisabled;

	// Vectrex peripheral devices used for port #1 and #2
	public CfgItemPeripheral[]		portsDevices;

	// Dirty state of configuration.
	private boolean					dirty;

	// Configurator main-window size and position.
	public Rectangle				window;

	// Filename of the config file.
	public String					filename;

	/**
	 * All lists start empty and every default index is 0, so the getDefault methods return null
	 * until the lists are filled.
	 */
	public Configuration()
	{
		keyMapping = new CfgItemKeymapping();
		timing = new CfgItemTiming();
		options = new CfgItemOptions();
		controllers = new ArrayList<CfgItemController>();
		categories = new ArrayList<CfgItemCategory>();
		authors = new ArrayList<CfgItemAuthor>();
		systems = new ArrayList<CfgItemRom>();
		games = new ArrayList<CfgItemGame>();

		// Default indexes in the lists.
		categoryIdx = 0;
		authorIdx = 0;
		systemIdx = 0;
		gameIdx = 0;

		// Default peripherals for the first two ports.
		portsDevices = new CfgItemPeripheral[2];
		// Ports 0 and 1 get their default device IDs from Peripherals, with no ID requested
		// (null).
		portsDevices[0] = new CfgItemPeripheral(Peripherals.getValidPeripheralID(0, null));
		portsDevices[1] = new CfgItemPeripheral(Peripherals.getValidPeripheralID(1, null));

		// Default configurator main-window size and position.
		window = new Rectangle(100, 10, 500, 695);
	}

	/**
	 * Save this Configuration to disk, using its internal filename.
	 * 
	 * @return true if saved correctly.
	 */
	public boolean save()
	{
		System.out.println("Saving configuration [" + filename + "]");
		// The dirty flag is cleared only when ConfigSaver reports success. On failure it stays set
		// and a warning dialog is shown, so the changes are still flagged as unsaved.
		boolean status = ConfigSaver.save(this, filename);
		if (status) {
			setDirty(false);
		}
		else {
			JOptionPane.showMessageDialog(null, "Failed to save the configuration", "ParaJVE - Saving Error...",
					JOptionPane.WARNING_MESSAGE);
		}
		return status;
	}

	/**
	 * Get the file used to store development configurations.
	 * This properties file will be located in the configuration file directory.
	 * 
	 * @return The file used to store the development only configurations.
	 */
	public File getDevPropertiesFile()
	{
		// Throws instead of picking a location when no filename has been set.
		if (filename == null) {
			throw new RuntimeException("No conf filename defined!");
		}
		// The properties file sits beside the config file: "cfg/main.xml" gives
		// "cfg/development.properties". A filename with no parent directory resolves to
		// "development.properties" alone.
		return new File(new File(filename).getParentFile(), "development.properties");
	}

	/**
	 * Indicate if controllers are disabled.
	 * 
	 * @return true if controllers must be disabled (no plugin controller and
	 *         return default mouse and keyboard driver.
	 */
	public boolean isControllersDisabled()
	{
		return controllersDisabled;
	}

	/**
	 * Set it at true to disable controllers.
	 */
	public void setControllersDisabled(boolean disabled)
	{
		controllersDisabled = disabled;
	}

	/**
	 * Indicate is the configuration is "dirty" (has been changed, but not
	 * yet saved to disk). 
	 * 
	 * @return true if the configuration is "dirty".
	 */
	public boolean isDirty()
	{
		return dirty;
	}

	/**
	 * Set the dirty state of the configuration.
	 * @param state
	 */
	public void setDirty(boolean state)
	{
		dirty = state;
	}

	/**
	 * Get all controllers configuration items.
	 * 
	 * @return Several CfgItemController 
	 */
	public CfgItemController[] getControllers()
	{
		// Returns a new array on each call, so changing the array leaves the list as it is. The
		// items themselves are shared.
		return controllers.toArray(new CfgItemController[controllers.size()]);
	}

	/**
	 * Linear, case-sensitive search that returns the first match or null. Every stored controller
	 * needs a non-null ID.
	 */
	public CfgItemController getController(String controllerID)
	{
		Iterator<CfgItemController> iter = controllers.iterator();
		while (iter.hasNext()) {
			CfgItemController cfgJoy = iter.next();
			if (cfgJoy.getID().equals(controllerID)) {
				return cfgJoy;
			}
		}
		return null;
	}

	/**
	 * Scans from the end and removes only the last controller with this ID. Returns false if none
	 * matched.
	 */
	public boolean removeController(String controllerID)
	{
		int i = controllers.size();
		while (i-- > 0) {
			CfgItemController cfgJoy = controllers.get(i);
			if (cfgJoy.getID().equals(controllerID)) {
				controllers.remove(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * Because every add first removes the same ID, the list holds at most one entry per ID. Adding
	 * one again moves it to the end.
	 */
	public void addController(CfgItemController itemController)
	{
		// Remove any previous configuration and add it to the end of the stack
		// of controller configurations.
		removeController(itemController.getID());
		controllers.add(itemController);
	}

	/**
	 * Get the category matching the given ID.
	 * 
	 * @param catID Category ID to search.
	 * 
	 * @return The CfgItemCategory, or null if not-found.
	 */
	public CfgItemCategory getCategory(String catID)
	{
		Iterator<CfgItemCategory> iter = categories.iterator();
		while (iter.hasNext()) {
			CfgItemCategory cat = iter.next();
			// Every category needs a non-null id. The first exact match wins.
			if (cat.id.equals(catID)) {
				return cat;
			}
		}
		return null;
	}

	/**
	 * Get the default configured or first category or null.
	 * 
	 * @return the default category, null if no category defined.
	 */
	public CfgItemCategory getDefaultCategory()
	{
		// Expects categoryIdx to be non-negative. An index past the end falls back to the first
		// item, and an empty list gives null.
		if (categoryIdx < categories.size()) {
			return categories.get(categoryIdx);
		}
		else if (!categories.isEmpty()) {
			return categories.get(0);
		}
		return null;
	}

	/**
	 * Get the author matching the given ID.
	 * 
	 * @param authorId Author ID to search.
	 * 
	 * @return CfgItemAuthor, or null if not-found.
	 */
	public CfgItemAuthor getAuthor(String authorId)
	{
		Iterator<CfgItemAuthor> iter = authors.iterator();
		while (iter.hasNext()) {
			CfgItemAuthor author = iter.next();
			if (author.id.equals(authorId)) {
				return author;
			}
		}
		return null;
	}

	/**
	 * Get the default configured or first author or null.
	 * 
	 * @return the default author or first one of the list (undefined), else null (list is empty).
	 */
	public CfgItemAuthor getDefaultAuthor()
	{
		// Same fallback as getDefaultCategory: an index out of range gives the first author, and
		// an empty list gives null.
		if (authorIdx < authors.size()) {
			return authors.get(authorIdx);
		}
		else if (!authors.isEmpty()) {
			return authors.get(0);
		}
		return null;
	}

	/**
	 * Get the system-rom matching the given ID.
	 * 
	 * @param systemID System ID to search.
	 * 
	 * @return CfgItemRom, or null if not-found.
	 */
	public CfgItemRom getSystemRom(String systemID)
	{
		Iterator<CfgItemRom> iter = systems.iterator();
		while (iter.hasNext()) {
			CfgItemRom system = iter.next();
			if (system.id.equals(systemID)) {
				return system;
			}
		}
		return null;
	}

	/**
	 * Get the default configured or first system or null.
	 * 
	 * @return the default system or first one of the list, else null (list is empty).
	 */
	public CfgItemRom getDefaultSystemRom()
	{
		// Same fallback as getDefaultCategory, applied to the system ROMs.
		if (systemIdx < systems.size()) {
			return systems.get(systemIdx);
		}
		else if (!systems.isEmpty()) {
			return systems.get(0);
		}
		return null;
	}

	/**
	 * Set the given game as the default selected game.
	 * 
	 * @param game The game to return to next request of the default game.
	 */
	public void setSelectedGame(CfgItemGame game)
	{
		// Remove 'selected' state from previous game.
		CfgItemGame lastSelectedGame = getSelectedGame();
		// Needs at least one game in the list, since the previous selection is dereferenced.
		// Clearing before setting keeps the flag on when the same game is selected again.
		lastSelectedGame.selected = false;

		// Set as selected the given game.
		game.selected = true;
		// The game must already be in games, because indexOf returns -1 otherwise.
		gameIdx = games.indexOf(game);
	}

	/**
	 * Get the game matching the given ID.
	 * 
	 * @param gameID
	 * 
	 * @return The found game reference, or null if not found.
	 */
	public CfgItemGame getGame(String gameID)
	{
		// A null ID returns null without comparing.
		if (gameID != null) {
			Iterator<CfgItemGame> iter = games.iterator();
			while (iter.hasNext()) {
				CfgItemGame game = iter.next();
				if (game.id.equals(gameID)) {
					return game;
				}
			}
		}
		return null;
	}

	/**
	 * Get the game selected as default game.
	 * 
	 * @return The selected game, or the first if none selected, or null if
	 *         none.
	 */
	public CfgItemGame getSelectedGame()
	{
		// Selection comes from gameIdx, not from the games' selected flags.
		if (gameIdx < games.size()) {
			return games.get(gameIdx);
		}
		else if (!games.isEmpty()) {
			return games.get(0);
		}
		return null;
	}

	/**
	 * Get the picked game reference.
	 * 
	 * @return The game picked by the user, null if none.
	 */
	public CfgItemGame getPickedGame()
	{
		return getGame(ConfigConstants.GAMEID_PICKED);
	}

	/**
	 * Get the built game reference.
	 * 
	 * @return The game built by the user, null if none.
	 */
	public CfgItemGame getBuiltGame()
	{
		return getGame(ConfigConstants.GAMEID_SOURCE);
	}

	/**
	 * Create the user picked game, with as base:
	 * - the existing picked game, if any
	 * - the given cartridge.
	 * 
	 * @param cartridge The user picked cartridge.
	 * 
	 * @return The created CfgItemGame (still needs to be loaded).
	 */
	public CfgItemGame createUserPickedGame(String cartridge)
	{
		// Reuses any existing "PICKED" entry. Otherwise a new one is inserted at index 0, so it
		// heads the list.
		CfgItemGame gamePicked = createGame(getPickedGame(), cartridge, ConfigConstants.GAMEID_PICKED, 0);
		gamePicked.picked = true;
		// Prefixes the name built by createGame, for example "ROM < game.bin >".
		gamePicked.name = "ROM " + gamePicked.name;
		return gamePicked;
	}

	/**
	 * Create the user built game, from a source path.
	 * 
	 * @param source The source path.
	 * 
	 * @return The created CfgItemGame BUILT (still needs to be loaded).
	 */
	public CfgItemGame createUserBuiltGame(String source)
	{
		// Reuses any existing "SOURCE" entry. Otherwise a new one is inserted at index 0.
		CfgItemGame gameBuilt = createGame(getBuiltGame(), source, ConfigConstants.GAMEID_SOURCE, 0);
		gameBuilt.built = true;
		gameBuilt.name = "SOURCE " + gameBuilt.name;
		return gameBuilt;
	}

	/**
	 * Create a normal game in game list, with as base the given path to cartridge.
	 * 
	 * @param id The game id
	 * @param name The game name.
	 * @param cartridge The game cartridge path.
	 * 
	 * @return The created CfgItemGame (still needs to be loaded later).
	 */
	public CfgItemGame createStandardGame(String id, String name, String cartridge)
	{
		// Passing -1 appends a new item at the end of the list, unlike the user games, which are
		// inserted at 0.
		CfgItemGame gameStandard = createGame(null, cartridge, id, -1);
		gameStandard.name = name;
		return gameStandard;
	}

	/**
	 * Create the new game item in the games list.
	 * 
	 * @param gameSrc The existing game item to reuse, or null to create a new one.
	 * @param cartridge The game cartridge path.
	 * @param id The game ID.
	 * @param gameIndex The index in the game list (appended if <0).
	 * 
	 * @return The new created game item.
	 */
	private CfgItemGame createGame(CfgItemGame gameSrc, String cartridge, String id, int gameIndex)
	{
		// A reused item keeps its list position and its other fields. Only the cartridge, id,
		// system ROM and name are overwritten below.
		CfgItemGame newGame = gameSrc;
		if (newGame == null) {
			newGame = new CfgItemGame();
			if (gameIndex >= 0) {
				// A selected game at or after the insertion point moves down with the list.
				if (gameIndex <= gameIdx && gameIdx < games.size()) gameIdx++;
				games.add(gameIndex, newGame);
			}
			else {
				games.add(newGame);
			}
		}

		// Process some fields of the new game item.
		// (Remaining fields will be loaded later).
		newGame.cartridgePath = cartridge;
		newGame.id = id;
		// This may be null when no system ROMs are configured.
		newGame.systemRom = getDefaultSystemRom();
		// Only the file name is kept, so "/roms/mine.bin" becomes "< mine.bin >". The cartridge
		// must not be null, since new File rejects null.
		newGame.name = "< " + new File(cartridge).getName() + " >";

		return newGame;
	}
}
