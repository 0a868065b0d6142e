package frc.emul.config.handler;

import frc.emul.config.data.CfgItemOptions;
import frc.emul.config.data.DevOptions;

import org.xml.sax.Attributes;

/**
 * Debug options
 */
public class CLHDebug extends ConfigLoaderHandler {
    // ******************************************************************
    // Constructors
    // ******************************************************************
    
	/**
	 * Constructor
	 * @param parent
	 */
	public CLHDebug(CLHConfiguration parent) {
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
        options.debugMode = loadBool(att, "debugFeatures", options.debugMode);
        // Missing attributes keep the current values.
        options.showFps = loadBool(att, "showFps", options.showFps);
        
        // Only enables development mode (never disables it), then loads
        // the development properties file
        if (loadBool(att, "devMode", false)) {
        	DevOptions.devMode = true;
        	// devMode is set before loading. Each debug element with devMode true loads the
        	// properties file again, with verbose output. A false value never clears devMode.
        	DevOptions.load(getConfig().getDevPropertiesFile(), true);
        }
	}
}
