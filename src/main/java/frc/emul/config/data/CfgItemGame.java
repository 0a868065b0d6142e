package frc.emul.config.data;

import java.io.File;
import java.net.URL;

/**
 * Represents a game entry in the applications configuration.
 * 
 * This class only keeps track of settings saved to disk.
 * 
 */
public class CfgItemGame implements IUnique
{
	// Persistence (phosphor remanence) model parameters.
	public Persistence	persistence;
	// Colors rendering parameters.
	public Shininess	shininess;

	// Overlay screen parameters.
	public CfgItemOverlay	overlay;

	// Game information.
	public CfgItemGameInfo	info;

	// System used for this game.
	public CfgItemRom		systemRom;
	// True if system know to be the default one.
	public boolean			systemRomDefault;
	// Optional game cartridge path.
	public String			cartridgePath;

	// Game ID and display name.
	public String	id;
	public String	name;
	// True if this is the selected game.
	public boolean	selected;
	// Item built from picked game.
	public boolean	picked;
	// Item built from loaded source file.
	public boolean	built;

	/**
	 * This is a non-static inner class, so each instance belongs to a game. Defaults are enabled
	 * with 20 history frames.
	 */
	public class Persistence
	{
		// On by default.
		public boolean				enabled			= true;
		// Number of stored display history frames.
		public int					history			= 20;

		public Persistence()
		{
		}
	}

	/**
	 * The default factors are 2.0 for normal and 1.5 for blurred.
	 */
	public class Shininess
	{
		public float	normal	= 2.0F;
		public float	blurred	= 1.5F;

		public Shininess()
		{
		}
	}

	/**
	 * The systemRom, cartridgePath, id and name fields start null. Configuration.createGame fills
	 * them in.
	 */
	public CfgItemGame()
	{
		persistence = new Persistence();
		shininess = new Shininess();
		overlay = new CfgItemOverlay();
		// Game information.
		info = new CfgItemGameInfo();
	}

	public String getID()
	{
		return id;
	}

	/**
	 * Get a name to display for a game.
	 * 
	 * @return the game name, padded with a space on each side.
	 */
	public String toString()
	{
		// The name "Pong" displays as " Pong ".
		return (" " + name + " ");
	}

	/**
	 * Indicates if a documentation path is defined.
	 * 
	 * @return True if a documentation path is defined.
	 */
	public boolean isDocAvailable()
	{
		// A path of only whitespace counts as missing. This differs from hasCartridge, which
		// rejects only the exact empty string.
		if ((info.docPath == null) || "".equals(info.docPath.trim())) {
			return false;
		}
		return true;
	}

	/**
	 * Indicates if a cartridge is used.
	 * 
	 * @return True is a cartridge is used, false if none or empty.
	 */
	public boolean hasCartridge()
	{
		if ((cartridgePath == null) || "".equals(cartridgePath)) {
			return false;
		}
		return true;
	}

	/**
	 * Get the game's own documentation, default null.
	 * 
	 * @return the game's documentation URL, null if none defined.
	 */
	public URL getDocURL()
	{
		try {
			// Any failure to build the URL is printed to stderr and returned as null, the same
			// result as having no document.
			return isDocAvailable() ? new File(info.docPath).toURL() : null;
		} catch (Exception e) {
			e.printStackTrace(System.err);
			return null;
		}
	}
}
