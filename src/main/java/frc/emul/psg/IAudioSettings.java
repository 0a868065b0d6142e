package frc.emul.psg;

/**
 * These are the settings open to user controlled audio options.<br>
 * Uses (e.g.) for the {@link IExtraAudioLine} interface, to mimic same audio settings.
 *
 * @see IVectrexAudio
 */
public interface IAudioSettings {

    /** @return A value from 0-1 with sound volume factor. */
    float getVolumeLevel();

    /** @return Clock rate of the PSG chip. */
    long getClockRate();

    /** @return Sampling rate to be output. */
    int getSampleRate();

    /** @return true if this channel is currently muted. */
    boolean isChannelAMuted();

    /** @return true if this channel is currently muted. */
    boolean isChannelBMuted();

    /** @return true if this channel is currently muted. */
    boolean isChannelCMuted();

    /** @return Rough amount of updates per second that will be feeding the audio lines. */
    int getUpdatesPerSecond();
}
