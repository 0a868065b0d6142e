package frc.emul.psg;

/**
 * An extra audio line that is mixed into the audio output.<br>
 * 
 * @see IVectrexAudio
 * @see VectrexAudio
 */
public interface IExtraAudioLine {

  /** Updates the line to the given audio settings. */
  void updateSettings(IAudioSettings settings);

  /** Feed/override the audio line with the given buffer. */
  void feed(int[] buffer, int initIdx, int endIdx);
}
