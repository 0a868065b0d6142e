package frc.emul.config.data;

import frc.emul.vectrex.ui.Timing;

/**
 * Represents the timing options of the applications configuration.
 * 
 * This class only keeps track of settings saved to disk.
 * 
 * @see Timing
 */
public class CfgItemTiming
{
	public int		method;
	public int		fps;
	public long		nsDelay;
	public boolean useNano;

	// Timing methods.
	private static final String MTH_FIXED_FPS = "FPS";
	private static final String MTH_FIXED_DELAY = "DELAY";
	private static final String MTH_NO_TIMING = "NONE";

	/**
	 * The defaults are whatever a new Timing stores into this item.
	 */
	public CfgItemTiming()
	{
	    new Timing().store(this);
	}

	/**
	 * Get the coded timing method ID (NONE, fixed FPS, fixed delay).
	 * 
	 * @return Same ID used to deserialize the configuration.
	 */
	public String getMethodID()
	{
		// Method codes are 0 for fixed FPS, 1 for fixed delay and 2 for no timing, and getMethod
		// is the inverse. Any other value gives "undefined", which getMethod maps to null.
		switch (method) {
			case Timing.FIXED_FPS:
				return MTH_FIXED_FPS;
			case Timing.FIXED_DELAY:
				return MTH_FIXED_DELAY;
			case Timing.NO_TIMING:
				return MTH_NO_TIMING;
		}
		return "undefined";
	}

	public static Integer getMethod(String methodID)
	{
		// Matching ignores case. A null or unknown ID returns null.
		if (methodID != null) {
			methodID = methodID.toUpperCase();
			if (methodID.equals(MTH_FIXED_DELAY)) {
				return new Integer(Timing.FIXED_DELAY);
			}
			if (methodID.equals(MTH_FIXED_FPS)) {
				return new Integer(Timing.FIXED_FPS);
			}
			if (methodID.equals(MTH_NO_TIMING)) {
				return new Integer(Timing.NO_TIMING);
			}
		}
		return null;
	}
}
