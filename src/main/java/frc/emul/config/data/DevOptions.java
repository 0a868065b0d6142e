package frc.emul.config.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Properties;

/**
 * Development options, stored in a properties file. 
 */
public class DevOptions {
	// ******************************************************************
	// Constants
	// ******************************************************************
	public static final transient int VERSION_VAL = 5;
	/**
	 * VERSION_KEY is written into the file with the field values. On load, a stored value
	 * different from VERSION_VAL, or no value at all, makes the file be rewritten. The constants
	 * and state flags are marked transient so the reflective load and save skip them.
	 */
	public static final transient String VERSION_KEY = "VERSION";
	
	public static final transient String PROPS_FILENAME = "development.properties"; 

	// ******************************************************************
	// Fields
	// ******************************************************************
	/** Is this object already loaded and initialized ? */
	public static transient boolean loaded;
	
	/** Is the development mode enabled ? */
	public static transient boolean devMode = false;
	/** Should MAME's PSG dump be monitored to show stats ? */
	public static boolean monitorPSG = false;
	/** Should audio sound be updated in its own thread ? */
	public static boolean useThreadedSoundRoutine;
	/** Should the overlay adjustment dialog opening automatically ? */
	public static boolean openOverlayAdjustmentDialog = false;
	/** Should the external FPS counter be displayed ? */
	public static boolean showExternalFPS;
	/** Should the mainframe's "developer" menu be displayed ? */
	public static boolean showDevMenuItems;
	/** Should the tested dual-overlay be enabled ? */
	public static boolean loadAlternateOverlay = false;
	/** Should anti-aliasing be used in our dialogs ? */
	public static boolean useAntiAliasingInDebugTools;
	
	/** Are informative messages printed to <code>System.out</code> ? */
	private static transient boolean verbose = false;

	// ******************************************************************
	// Constructors
	// ******************************************************************
	
	private DevOptions() {
		super();
	}
	
	// ******************************************************************
	// Helpers
	// ******************************************************************
	/**
	 * When the value is modified (for editing purpose), it is
	 * then necessary to initialize the class, otherwise, developent
	 * properties will never be loaded.
	 */
	public static void ensureLoaded() {
		// Reads data/development.properties from the working directory, without verbose output.
		// Because load sets loaded first, this reads the file at most once, even if that read
		// failed.
		if (!loaded)
			load(new File("data", PROPS_FILENAME), false);
	}
	
	/**
	 * Specifies a development properties file to be loaded. Errors are
	 * reported to <code>System.err</code>.
	 * 
	 * @param file the properties file.
	 * @param vbose Are informative messages printed to <code>System.out</code>
	 */
	public static synchronized void load(File file, boolean vbose) {
		// Set before any I/O, so a missing or unreadable file still counts as loaded and is not
		// retried by ensureLoaded.
		loaded = true;
		verbose = vbose;
		
		InputStream in = null;
		boolean updateFile = false;
		try {
			// A path that exists but is not a regular file takes the else branch and is treated as
			// missing.
			if (file.isFile()) {
				// Loads properties
				updateFile = load(in = new FileInputStream(file));
				
				// Warns about conversion need
				if (updateFile) {
					if (vbose) System.out.println("Warning : dev properties file version mismatch, updating content in [" + file.getPath() + "]");
				}
			}
			else {
				// Warns about default creation
				if (vbose) System.out.println("Warning : no dev properties file found, creating one with defaults at [" + file.getPath() + "]");
				// With no file, the current static values become the written defaults.
				updateFile = true;
			}
		}
		catch (Exception e) {
			// If reading fails partway, fields already assigned keep their new values. updateFile
			// stays false, so the unreadable file is not overwritten.
			System.err.println("Warning: Exception while loading dev-mode properties (" + file.getPath() + ")");
			e.printStackTrace(System.err);
		}
		finally {
			if (in != null) try{in.close();} catch(Exception e2) {/*ignore*/};
		}
		
		// Writes the file back when missing or outdated
		if (updateFile) {
			try {
				save(file);
			}
			catch (Exception e) {
				System.err.println("Warning: Exception while saving dev-mode properties (" + file.getPath() + ")");
				e.printStackTrace(System.err);
			}
		}
	}

	/**
	 * Saves the development properties to the given file.
	 * 
	 * @param file
	 */
	public static void save(File file) {
		OutputStream out = null;
		try {
			save(out = new FileOutputStream(file));
		}
		catch (Exception e) {
			System.err.println("Warning: Exception while saving dev-mode properties (" + file.getPath() + ")");
			e.printStackTrace(System.err);
		}
		finally {
			if (out != null) try{out.close();} catch(Exception e2) {/*ignore*/};
		}
	}
	
	// ******************************************************************
	// File helpers
	// ******************************************************************
	/**
	 * Specifies file to load. Note that errors may or may not be thrown.
	 * 
	 * @param in Input stream.
	 * @return Does this file needs to be patched ?
	 */
	private static boolean load(InputStream in) throws Exception {
		// Printed even when verbose is off.
		System.out.println("Loading development properties...");
		
		// Property keys are the field names themselves, so renaming a non-transient field drops
		// its stored value. Only fields of the types handled below can be read back.
		Field[] fields = DevOptions.class.getDeclaredFields();
		Properties props = new Properties();
		props.load(in);
		for (Field field : fields) {
			if (Modifier.isTransient(field.getModifiers())) continue;
			
			String name = field.getName();
			String valStr = props.getProperty(name);
			// A missing or empty value leaves the field at its current value.
			if (valStr == null || "".equals(valStr))
				continue;
			
			Object val = null;
			// Boolean.valueOf gives false for any text other than "true", ignoring case. A
			// malformed number throws, which skips the remaining fields and the version check.
			Class type = field.getType();
			
			// Extracts all types of simple values
			if (type.equals(String.class))
				val = valStr;
			else
			if (type.equals(boolean.class))
				val = Boolean.valueOf(valStr);
			else
			if (type.equals(int.class))
				val = new Integer(valStr);
			else
			if (type.equals(float.class))
				val = new Float(valStr);
			else
			if (type.equals(double.class))
				val = new Double(valStr);
			else {
				System.err.println("Warning: Unknown type [" + type + "] for development property \"" + name + "\"");
				continue;
			}
			
			// Place value
			if (verbose) System.out.println("* " + name + " <-- " + val.toString());
			// Static field, so the instance is null. Only public fields can be set this way
			// without an access error.
			field.set(null, val);
		}

		String fileVers = props.getProperty(VERSION_KEY);
		// True when the stored version is missing or differs, e.g. "4" against 5.
		return !Integer.toString(VERSION_VAL).equals(fileVers);
	}

	/**
	 * Specifies file to save. Note that errors will be thrown.
	 * 
	 * @param out Output stream.
	 */
	private static void save(OutputStream out) throws Exception {
		Field field;
		Field[] fields = DevOptions.class.getDeclaredFields();
		Properties props = new Properties();
		for (int i = 0; i < fields.length;i++) {
			field = fields[i];
			if (Modifier.isTransient(field.getModifiers())) continue;
			
			Object val = field.get(null);
			// Null values are written as "", which load skips, so the field comes back at its
			// default.
			props.put(field.getName(), val == null ? "" : val.toString());
		}
		// Put after the fields so the version entry always reflects this code.
		props.put(VERSION_KEY, Integer.toString(VERSION_VAL));
		props.store(out, " ParaJVE's development properties - Not to be edited manually");
	}
}
