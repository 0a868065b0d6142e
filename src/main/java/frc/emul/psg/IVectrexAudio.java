package frc.emul.psg;

/**
 * This is the main interface to control the audio part of the Vectrex emulation.<br>
 * It encapsulates a PSG chip core with its audio output.<br>
 * <br>
 * The class implementing this interface is the one providing access to {@link IPsgCore}.<br>
 * 
 * @see IPsgCore
 * @see VectrexAudio
 */
public interface IVectrexAudio {

	/** Returns the instance of the PSG to be used */
	IPsgCore getPSG();

	
	/** Initialise audio output and flag the core as ready */
	void initialise();

	/** Update the emulator as per last user GUI changes */
	void updateSettings();

	/** Reset the whole audio part. */
	void reset();

	/** Frees the audio output resources */
	void shutdown();

	
	/** Advances the audio emulation by the given cycles */
	void tick(int cycles);

	/** Render current PSG state plus extra lines to the mixer output stream (fed from outside). */
	void frameUpdate();

	
	/** Returns the current sound enablement state */
	boolean isSoundEnabled();

	/** Sets the enablement of the main mixer output */
	void setSoundEnabled(boolean option);

	/** If supported, set/unset an extra line to the mixer */
	void setExtraLine(IExtraAudioLine extraLine);

	/** Queries if the given mixer line is muted */
	boolean isChannelMuted(int chIdx);

	/** Mutes/unmute the given mixer line */
	void setChannelMuted(int chIdx, boolean mute);

	/** Offer access to render the internal signal of the DAC */
	void outputDAC(int dacValue);
}
