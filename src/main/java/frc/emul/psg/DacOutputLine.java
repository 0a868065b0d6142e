package frc.emul.psg;

import frc.emul.vectrex.Vectrex;

/**
 * This class manages the emulation of the sample output written directly through the 6522 port (DAC).<br>
 * The DAC outputs are buffered per sample, so that they can override the regular audio output, and the line goes
 * inactive once there are no new writes for a while.
 * 
 * @see VectrexAudio
 */
final class DacOutputLine {

  /** Trace on */
  private static final boolean TRACE = false;

  /** How many buffers worth of samples must pass before the signal is seen going into silence */
  private static final int UPDATES_COUNTDOWN = 6;

  // Audio state
  private int cyclesPerSample;
  private int volumeFactor;
  private int activityCountdown;
  private int[] buffer;

  // Processing state
  private boolean active;
  private int dacOutput;
  private int countdown;
  private int writeIdx;
  private int ellapsedCycles;
  private int discarded = -1;

  /**
   * Updates internal status for the given configuration.
   *
   * @param settings
   *          Audio settings from running app
   * @param audioBufferSize
   *          Size of the buffer to prepare (number of samples)
   */
  final void updateSettings(final IAudioSettings settings, final int audioBufferSize) {
    // CPU cycles per output sample
    cyclesPerSample = Vectrex.CPU_FREQUENCY / settings.getSampleRate();
    // Scale the 8-bit DAC values up to 16-bit samples
    volumeFactor = (int) (128 * settings.getVolumeLevel());
    // Counted down once per buffered sample, e.g. 6 × 735 = 4410 samples without a non-zero write
    // before the line goes inactive.
    activityCountdown = UPDATES_COUNTDOWN * audioBufferSize;
    writeIdx = 0;
    if (buffer == null || buffer.length != audioBufferSize) {
      buffer = new int[audioBufferSize];
    }
  }

  /** Stops buffering DAC outputs */
  final void deactivate() {
    active = false;
    writeIdx = 0;
    ellapsedCycles = 0;
  }


  /** Latches a new DAC output value. */
  final void outputDAC(final int dacValue) {
    // A zero write latches silence without refreshing the countdown, so a line fed only zeros
    // still runs out.
    if (dacValue == 0) {
      dacOutput = 0;
    } else {
      countdown = activityCountdown;
      // E.g. volume 1.0 gives factor 128, so a DAC value of 100 becomes 12800.
      dacOutput = dacValue * volumeFactor;
      active = true;
    }
  }

  /** Advances the given cycles, buffering the outputs as needed */
  final void tick(final int cycles) {
    if (active) {
      ellapsedCycles += cycles;
      // At 44100 Hz a sample is due every 36 cycles (1600000 / 44100, truncated).
      if (ellapsedCycles < cyclesPerSample) {
        return;
      }
      // Leftover cycles carry over; at most one sample is buffered per call.
      ellapsedCycles -= cyclesPerSample;
      countdown--;
      // Samples beyond the buffer capacity are dropped until override drains it.
      if (writeIdx < buffer.length) {
        buffer[writeIdx++] = dacOutput;
      }
    }
  }

  /**
   * Apply DAC buffer overrides to the given buffer.
   *
   * @param buffer
   *          Buffer to be affected
   * @param offset
   *          Position in the DAC buffer to copy from
   * @param space
   *          How much space is left in the target buffer
   */
  final void override(final int[] buffer, final int offset, final int space) {
    if (active) {
      // Goes inactive when nothing was buffered since the last override or the countdown ran out.
      if (writeIdx == 0 || countdown < 0) {
        deactivate();
      } else if (space >= writeIdx) {
        // Pending samples are placed so they end exactly at position space in the target.
        System.arraycopy(this.buffer, offset, buffer, space - writeIdx, writeIdx);
        writeIdx = 0;
      } else {
        System.arraycopy(this.buffer, offset, buffer, 0, space);
        writeIdx -= space;
        // The samples that did not fit are kept at the front for the next call.
        System.arraycopy(this.buffer, space, this.buffer, 0, writeIdx);
      }
    }
  }
}
