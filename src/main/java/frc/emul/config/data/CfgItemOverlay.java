package frc.emul.config.data;

/**
 * Represents an overlay screen configuration used in the applications configuration.
 * 
 * This class only keeps track of settings saved to disk.
 * 
 */
public class CfgItemOverlay
{
	// Default parameters: no translation, unit scale, no processing pass.
	public static final float	DEFAULT_SX = 1.0f;
	public static final float	DEFAULT_SY = 1.0f;
	public static final float	DEFAULT_TX = 0.0f;
	public static final float	DEFAULT_TY = 0.0f;
	public static final int		DEFAULT_NBR_PASSES = 0;

	// Overlay translation and scaling parameters.
	public float			tx = DEFAULT_TX;
	public float			ty = DEFAULT_TY;
	public float			sx = DEFAULT_SX;
	public float			sy = DEFAULT_SY;

	// Number of processing passes.
	public int	passes = DEFAULT_NBR_PASSES;

	// Mipmap setting, enabled by default.
	public boolean	mipmap = true;

	// Path of the picture to use for the overlay screen.
	public String path;

	public CfgItemOverlay()
	{
	}

	/**
	 * Default only if mipmap is on, no overlay path is set, and every pass, offset and scale value
	 * exactly equals its DEFAULT_ constant. The floats are compared exactly.
	 */
	public boolean isDefault()
	{
		if (mipmap && !hasOverlay()) {
			if ((passes == DEFAULT_NBR_PASSES) && (tx == DEFAULT_TX) && (ty == DEFAULT_TY)
					&& (sx == DEFAULT_SX) && (sy == DEFAULT_SY)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Indicates if an overlay image path is defined.
	 * 
	 * @return True if an overlay path is defined, false if none or empty.
	 */
	public boolean hasOverlay()
	{
		// A path of only whitespace counts as no overlay.
		if ((path == null) || "".equals(path.trim())) {
			return false;
		}
		return true;
	}
}
