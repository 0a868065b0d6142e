package frc.emul.psg;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * A thin encapsulation of a PSG chip's audio line; one object per line.
 */
public class AudioLine {
    /**
     * Prints line details after each successful initialise.
     */
    private static final boolean TRACE = true;

    private final DacOutputLine dacOutput;
    private float sampleRate;
    private int samplesPU, updatesPS, bufferSize;
    private byte[] wave;
    private int[] buffer, extra;
    private int lineBufferSize;
    private SourceDataLine dataLine;

    private boolean mute;

    /**
     * Construct an AudioLine.
     * 
     * @param dacOutput the DAC output line.
     * @param settings  the settings to initialise from.
     */
    public AudioLine(DacOutputLine dacOutput, IAudioSettings settings) {
        this.dacOutput = dacOutput;
        updateSettings(settings);
    }

    /**
     * Updates the sample rate.
     * 
     * @param settings the new settings to update from.
     */
    public final void updateSettings(IAudioSettings settings) {

        int sampleRate = settings.getSampleRate();
        int updatesPerSecond = settings.getUpdatesPerSecond();
        // Two spare samples per update absorb rounding of sampleRate / updatesPerSecond; for
        // example 44100 / 50 + 2 = 884.
        int samplesPerUpdate = sampleRate / updatesPerSecond + 2;
        dacOutput.updateSettings(settings, samplesPerUpdate);

        // Check if update is actually needed
        if (sampleRate == (int) this.sampleRate && updatesPerSecond == updatesPS)
            return;

        // Reset line
        boolean active = getDataLine() != null;
        if (active)
            shutdown();

        // Create buffer for an entire time-period
        this.sampleRate = sampleRate;
        updatesPS = updatesPerSecond;
        samplesPU = samplesPerUpdate;
        // Two bytes per 16-bit mono sample.
        bufferSize = samplesPerUpdate * 2;
        buffer = new int[samplesPerUpdate];
        extra = new int[samplesPerUpdate];
        wave = new byte[bufferSize];

        // Line buffer matches the chip buffer
        lineBufferSize = bufferSize;

        // Restore line
        if (active)
            initialise();
    }

    /**
     * Checks if the Audio Line is in mute mode.
     * 
     * @return {@code true} if in mute mode, {@code false} otherwise.
     */
    public final boolean isMute() {
        return mute;
    }

    /**
     * Sets the Audio Line to mute mode.
     * 
     * @param mute {@code true} to set mute mode, {@code false} otherwise.
     */
    public final synchronized void setMute(boolean mute) {
        if (mute != this.mute) {
            // Muting releases the line completely; unmuting reopens it.
            this.mute = mute;
            if (mute) {
                if (getDataLine() != null)
                    shutdown();

            } else {
                if (getDataLine() == null)
                    initialise();
            }
        }
    }

    /**
     * Resets the line.
     */
    public final synchronized void reset() {

        dacOutput.deactivate();

        if (dataLine != null) {
            dataLine.stop();
            dataLine.flush();
            dataLine.start();
        }
    }

    /**
     * Initialises the line.
     * 
     * @return {@code true} if the line was initialised, {@code false} otherwise.
     */
    public final synchronized boolean initialise() {

        // Safeguard
        if (mute)
            return true;

        // Retrieve audio format
        AudioFormat audioFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, sampleRate, 16, 1, 2, sampleRate,
                true);

        // Check if the audio format is supported
        DataLine.Info info = new DataLine.Info(SourceDataLine.class, audioFormat, lineBufferSize);
        if (!AudioSystem.isLineSupported(info)) {
            System.err.println("Unsupported audio format: " + audioFormat);
            return false;
        }

        // Setup Audio System
        try {
            dataLine = (SourceDataLine) AudioSystem.getLine(info);
            dataLine.open(audioFormat, lineBufferSize);
        } catch (LineUnavailableException e) {
            System.err.println("Data Line not available for audio format: " + audioFormat);
            dataLine = null;
            return false;
        }

        // Start audio stream
        dataLine.start();

        // Report some details
        System.out.println("Audio Line initialised : " + audioFormat);
        if (TRACE) {
            System.out.println(" - Sample rate ...... " + sampleRate);
            System.out.println(" - Updates/Second ... " + updatesPS);
            System.out.println(" - Samples/Update ... " + samplesPU);
            System.out.println(" - Line Buffer ...... " + dataLine.getBufferSize() + " bytes");
            if (bufferSize != dataLine.getBufferSize()) {
                System.out.println(" - Chip Buffer ...... " + bufferSize + " bytes");
            }
        }

        return true;
    }

    /**
     * Gets the data line.
     * 
     * @return the data line, or {@code null} if the line has not been initialised.
     */
    public final SourceDataLine getDataLine() {
        return dataLine;
    }

    /**
     * Shuts down (releases) resources used by the sound line.
     */
    public final synchronized void shutdown() {
        if (dataLine != null) {
            System.out.println("Audio Line shutdown ...");
            if (dataLine.isRunning()) {
                dataLine.stop();
                dataLine.flush();
            }
            if (dataLine.isOpen()) {
                dataLine.close();
            }
            dataLine = null;
        }
    }

    /**
     * Renders audio samples to the line.
     * 
     * @param simTime   the time to simulate.
     * @param psgCore   the main PSG core to use for samples generation.
     * @param extraCore an optional extra audio core to use for samples
     *                  generation.
     */
    public final synchronized void render(float simTime, IPsgCore psgCore, IExtraAudioLine extraCore) {
        if (mute || dataLine == null)
            return;

        // Tap SourceDataLine to see how much of the buffer to use
        int minBufWrite = dataLine.available() / 2;

        // Buffer to render for time passed
        int waveSize = (int) (simTime * sampleRate);
        // Capped to the chip buffer (samplesPU), then to the free space in the line, so write
        // never blocks and the buffers never overflow.
        if (waveSize * 2 > bufferSize)
            waveSize = bufferSize >> 1;

        // Correct if buffer is getting full
        if (waveSize > minBufWrite)
            waveSize = minBufWrite;

        int i;

        // Get the samples from PSG
        psgCore.feed(buffer, 0, waveSize);
        // Runs after the PSG feed so the DAC can overwrite those samples.
        dacOutput.override(buffer, 0, waveSize);

        if (extraCore != null) {

            // Get the samples from the extra audio core
            extraCore.feed(extra, 0, waveSize);

            for (i = waveSize - 1; i >= 0; i--) {
                int a = buffer[i];
                int b = extra[i];
                // Each input is quartered, giving half of their average and leaving headroom for
                // both sources.
                int avg = ((a / 2) + (b / 2)) / 2;
                // High byte first for the big-endian format; the cast keeps the low 8 bits.
                wave[2 * i] = (byte) (avg >> 8);
                wave[2 * i + 1] = (byte) avg;
            }

        } else {

            for (i = waveSize - 1; i >= 0; i--) {
                int a = buffer[i];
                wave[2 * i] = (byte) (a >> 8);
                wave[2 * i + 1] = (byte) a;
            }
        }

        // Send the audio to the sound line
        dataLine.write(wave, 0, waveSize * 2);
    }
}
