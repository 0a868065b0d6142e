package frc.emul.vectrex.ui;

import frc.emul.api.ui.IDisplay;
import frc.emul.api.ui.IUIContainer;
import frc.emul.api.ui.IVectrexUI;
import frc.emul.config.Configuration;
import frc.emul.vectrex.ui.opengl.Display;

/**
 * Plugin architecture for the user-interface.
 * 
 */
public class VectrexUI implements IVectrexUI
{
	/**
	 * Constructs the user-interface without an external container
	 * @param conf Configuration (if) to be used
	 * @param verbose Flag forwarded to the display
	 */
	public VectrexUI(Configuration conf, boolean verbose) {
		// A null container is passed on to the display.
		this(null, conf, verbose);
	}
	
	/**
	 * Constructs the user-interface on top of an external container
	 * @param ui Container to be used
	 * @param conf Configuration (if) to be used
	 * @param verbose Flag forwarded to the display
	 */
	public VectrexUI(IUIContainer ui, Configuration conf, boolean verbose) {
		this.conf = conf; 
		// The display receives this object before conf is used, so conf is assigned first.
		display = new Display(ui, this, verbose);
	}
	
	@Override public IDisplay getDisplay() { return display; }
	@Override public Configuration getConfig() { return conf; }

	private final Display display;
	private final Configuration conf;
}
