/*
 * Launches the emulator from the command line. main passes the arguments to run, which loads the
 * configuration file and reads an optional -game=value argument, then run(Configuration, String)
 * hands both to createEngine. createEngine picks the game, saves the configuration when needed,
 * builds the UI and a StandaloneEngine, and loads the ROMs. run then starts the VM, or returns
 * false when no engine exists.
 */
package frc.emul.standalone;

import frc.emul.api.engine.IEngine;
import frc.emul.config.ConfigConstants;
import frc.emul.config.ConfigLoader;
import frc.emul.config.Configuration;
import frc.emul.config.data.CfgItemGame;
import frc.emul.util.Utils;
import frc.emul.vectrex.swing.UIGameBuilder;
import frc.emul.vectrex.ui.VectrexUI;
import frc.emul.vectrex.ui.config.UIGameSelector;
import frc.input.JInputManager;

import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.UIManager;

public class VectrexEmulator {

	public static void main(String[] args) throws IOException {
		run(args);
	}

	/* ---------------------------------------------------------- */

	public static boolean run(String[] args) throws IOException {

		// Get the default configuration file
		String cfgFile = ConfigLoader.CONF_FILENAME;

		// Parse command line parameters
		String game = getStrParam(args, "-game");

		// Call Vectrex emulator
		return run(new ConfigLoader().load(cfgFile), game);
	}

	/* ---------------------------------------------------------- */

	public static boolean run(Configuration conf, String game) throws IOException {

		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		Thread.currentThread().setName("ParaJVE - Launcher");

		// Use the system look-and-feel
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception e) { /* Nothing */ }

		// Create Vectrex emulation engine...
		IEngine engine = createEngine(conf, game);
		// A null engine means no game was chosen or a build failed, so the dirty flag is cleared
		// and false is returned without starting the VM.
		if(engine != null) {
			// Go!
			System.out.println("Starting engine...");
			engine.runVM();
			return true;
		}

		conf.setDirty(false);
		return false;
	}

	/* ---------------------------------------------------------- */

	/** @see #main(String[]) */
	private static IEngine createEngine(Configuration conf, String game) throws IOException {
		File cartFile = null;
		CfgItemGame curgame = conf.getSelectedGame();
		// GAMEID_SELECTED reuses the configuration's current game; any other value, null included,
		// is passed to conf.getGame.
		CfgItemGame ngame = ConfigConstants.GAMEID_SELECTED.equals(game) ? conf.getSelectedGame() : conf.getGame(game);

		// Select the game to run
		if(ngame == null) {
			System.out.println("Opening game selector");

			// Changes made inside the selector mark the configuration dirty, so that it is saved
			// further down.
			UIGameSelector gsel = new UIGameSelector() { @Override public void configChanged() {conf.setDirty(true);}};
			ngame = gsel.chooseGame(null, conf);
			cartFile = gsel.getCartridgeFile();
			conf.options.display_fullscreen = gsel.isFullscreen();
		}
		else if(ngame.built) {
			// A built game is built first, as the selector does; a failed build starts no engine.
			JFrame owner = new JFrame();
			cartFile = new UIGameBuilder().buildGame(owner, Utils.getFile(ngame.cartridgePath));
			owner.dispose();
			if(cartFile == null)
				return null;
		}
		else if(ngame.cartridgePath != null)
			cartFile = Utils.getFile(ngame.cartridgePath);

		// The selector can return no game, in which case nothing is created.
		if(ngame == null)
			return null;

		// The games are compared by reference, so saving happens when settings changed or when a
		// game other than the stored one was picked.
		if(conf.isDirty() || (ngame != curgame)) {
			conf.setSelectedGame(ngame);
			conf.save();
		}

		// Set controllers' state
		JInputManager.ENABLED = ! conf.isControllersDisabled();

		// Create the proper UI instance
		System.out.println("Opening emulation UI");
		VectrexUI ui = new VectrexUI(conf, ngame.persistence.enabled);

		// Create engine
		System.out.println("Creating engine");
		IEngine engine = new StandaloneEngine(ui);

		// Load system ROM and cartridge
		System.out.println("Loading system [" + ngame.systemRom.path + "]");
		// The system ROM must be loaded before runVM, which otherwise throws
		// IllegalStateException; the cartridge is optional.
		engine.loadSystemROM(new File(ngame.systemRom.path));
		if(cartFile != null) {
			System.out.println("Loading cartridge [" + cartFile.getPath().replace('\\', '/') + "]");
			engine.loadCartridgeROM(cartFile);
		}

		return engine;
	}

	/* ---------------------------------------------------------- */

	/** @see #main(String[]) */
	private static final String getStrParam(String[] args, String name) {
		if(args != null) {
			name = name.toLowerCase() + "=";
			// Scans from the last argument back, so the last matching -name=value wins. The prefix
			// match ignores case but the value keeps its own case, e.g. "-GAME=Foo" yields "Foo".
			for(int i = args.length; i-- > 0; ) {
				if(args[i].toLowerCase().startsWith(name))
					return args[i].substring(name.length());
			}
		}
		return null;
	}

	/** @see #main(String[]) */
	private static final boolean getBoolParam(String[] args, String name, boolean defVal) {
		String strVal = getStrParam(args, name);
		// An absent parameter gives defVal; otherwise only "true", in any case, gives true.
		return strVal == null ? defVal : "true".equalsIgnoreCase(strVal);
	}

	/* ---------------------------------------------------------- */

}
