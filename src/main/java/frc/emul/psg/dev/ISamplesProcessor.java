package frc.emul.psg.dev;

/**
 * Definition of the operations supported by a generic samples processor.
 */
public interface ISamplesProcessor {

	/** Tags the start on the process of feeding a new chunk of samples */
	void startFeeding(int numSamples);

	/** Tags the end on the process of feeding a chunk of samples */
	void endFeeding(int numSamples);

	/**
	 * Processes a single sample with the values of the three channels (plus the mix output).
	 */
	void feedSample(int mixedValue, int channelA, int channelB, int channelC);
	

	/*******************************************************************************************************************
	 * 
	 * Configuration.
	 * 
	 *******************************************************************************************************************/
	
	/** Mutes the samples processing */
	void setMute(boolean mute);

	/** @return when the samples processing is muted for some reason */
	boolean isMute();
}
