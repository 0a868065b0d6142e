package frc.emul.vectrex.ui;

import frc.emul.config.data.CfgItemTiming;

import java.security.InvalidParameterException;

/**
 * The different timing methods which can be applied to regulate the speed of
 * the emulator
 */
public class Timing
{
	/** FIXED FRAMES/SECOND method value */
	public static final int FIXED_FPS = 0;
	/** FIXED DELAY method value */
	public static final int FIXED_DELAY = 1;
	/** NO TIMING method value */
	public static final int NO_TIMING = 2;

	/** Current method */
	private int method = FIXED_FPS;
	/** Whether nanosecond are used */
	private boolean useNano;
	
	/** {@link #FIXED_FPS} frames per second */
	private int fps;
	/** {@link #FIXED_DELAY} nanoseconds */
	private long nsDelay;
	
	/** Instantiates default timing method */
	public Timing() {
		// The default is 60 fps, which sets nsDelay to 16666666 ns.
		setFPS(60, true);
	}

	/** Instantiates timing method based on the given configuration */
	public Timing(CfgItemTiming t) {
		this();
		load(t);
	}

	/* ************************************************************************
	 * 
	 * EXTERNAL API
	 *
	 * ************************************************************************
	 */
	/** Stores this settings in the configuration
	 * @param vt Configuration object to touch */
	public void store(CfgItemTiming vt) {
		// All fields are stored whatever the method, so switching methods later keeps the other
		// values.
		vt.method = method;
		vt.useNano = useNano;
		vt.fps = fps;
		vt.nsDelay = nsDelay;
	}
	
	/** Sets this settings based on the configuration
	 * @param vt Configuration object to respect */
	public void load(CfgItemTiming vt) {
		switch (vt.method) {
		case Timing.FIXED_FPS:
			setFPS(vt.fps, vt.useNano);
			break;
			
		case Timing.FIXED_DELAY:
			setNanosDelay(vt.nsDelay);
			break;
			
		case Timing.NO_TIMING:
			break;
			
		default:
			// An unknown method leaves the current settings unchanged, and no exception is thrown.
			return;
		}
		// The method is applied only after its values have been set.
		method = vt.method;
	}

	/** Set current method
	 * @param method {@link #FIXED_FPS}, {@link #FIXED_DELAY} or {@link #NO_TIMING} */
	public void setMethod(int method) {
		// The value is stored before it is checked, so an invalid method stays set even though an
		// exception is thrown.
		this.method = method;
		switch (method) {
		case Timing.FIXED_FPS:
		case Timing.FIXED_DELAY:
		case Timing.NO_TIMING:
			break;
			
		default:			
			throw new InvalidParameterException("Unknown timing method : " + method);			
		}
	}
	
	/** Provides the current method */
	public int getMethod() { return method; }
	
	/** Defines FIXED_FPS values
	 * @param fps Frames per seconds
	 * @param nano Tells whether nanosecond timing has to be used */
	public void setFPS(int fps, boolean nano) { 
		useNano = true;
		// Values of zero or below are clamped to 1, which also keeps the division below from
		// dividing by zero.
		this.fps = Math.max(1, fps); 
		// For example, 50 fps gives 20000000 ns; the integer division truncates, so 60 fps gives
		// 16666666.
		nsDelay = 1000000000L / this.fps;
		useNano = nano;
	}
	
	/** Provides FIXED_FPS FPS value set */
	public int getFPS() { return fps; }
	
	/** Defines FIXED_DELAY values. [1E-9s]
	 * @param ns Necessary delay between two frames */
	public void setNanosDelay(long ns) { nsDelay = ns; }

	/** Defines FIXED_DELAY values. [1E-3s]
	 * @param ms Necessary delay between two frames */
	public void setMillisDelay(long ms) { nsDelay = ms * 1000000; }
	
	/** Provides FIXED_DELAY NS delay set */
	public long getNanosDelay() { return nsDelay; }

	/** Provides FIXED_DELAY MS delay set */
	public long getMillisDelay() { return nsDelay / 1000000; }
	
	/** true if nanosecond timing precision is used, false if milliseconds */
	public boolean isNanoResolution() { return useNano; }
}
