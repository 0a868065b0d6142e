package frc.emul.psg;

import frc.emul.psg.dev.ISamplesProcessor;

import java.io.PrintStream;

/**
 * This is the main interface to control the emulation of the PSG chip.<br>
 * 
 * It offers writes and reads of the chip registers, requests for the PSG audio output into a buffer, as well as
 * control of some details of it such as the output settings and the muting.<br>
 *
 * @see VectrexAudio
 */
public interface IPsgCore {
    /** The PSG chip must be initialised with the current settings */
    void initialise(IAudioSettings settings);

    /** Update the output settings of the PSG chip according to the current user settings */
    void updateSettings(IAudioSettings settings);

    /** @return true if the PSG chip outputs are muted */
    boolean isMute();

    /** Mute the PSG chip outputs */
    void setMute(boolean on);

    /** Feed the buffer with the next chunk of samples that the PSG chip has generated */
    void feed(int[] samplesBuffer, int offset, int lenght);

    /** Reset the PSG chip internal state */
    void reset();

    /** Latch the passed value onto the chip register */
    void writeRegister(int reg, int data);


    /** Read the value of the chip register */
    int readRegister(int reg);

    /** Print the chip registers */
    void dump(PrintStream out);

    /** Returns the chip samples processor instance */
    ISamplesProcessor getSamplesProcessor();

    /** Sets a chip samples processor instance */
    void setSamplesProcessor(ISamplesProcessor samplesProcessor);
}
