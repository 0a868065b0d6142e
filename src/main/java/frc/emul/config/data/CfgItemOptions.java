package frc.emul.config.data;

/**
 * Represents part of the options item in the applications configuration.
 * 
 * This class only keeps track of settings saved to disk.
 * 
 */
public class CfgItemOptions
{
	// Base sound sampling frequency.
	public static final int SAMPLING_FREQ_BASE = 11025;

	// Default display settings.
	public boolean display_antialiasing = true;
	public boolean display_overlay = true;
	public boolean display_persistence = true;
	/**
	 * Fields with no initializer default to false or 0, so the display starts windowed with
	 * rotation 0.
	 */
	public boolean display_fullscreen;
	// Rotation done on the whole display screen.
	public int display_rotation;

	// Default console behavior.
	public boolean debugMode;
	public boolean showFps;

	// Sound default settings.
	public int	   snd_samplingFreq;
	public boolean snd_useNano;
	public float  snd_volume = 1.0f;
	public boolean snd_enabled = true;

	public CfgItemOptions()
	{
	}
}
