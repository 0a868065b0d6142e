package frc.emul.psg.dev;

import frc.emul.util.Utils;

/**
 * The base functionality of a samples processor.
 * <p>
 * Upon setup, a threshold of 0 (the default value) will result in a flushing per batch of samples, while any positive
 * value will result in a flush for each specified amount of samples.
 */
public abstract class AbstractSamplesProcessor implements ISamplesProcessor {

  /** Accumulated sample values */
  protected int accuABC, accuA, accuB, accuC;
  /** Max sample values */
  protected int maxABC, maxA, maxB, maxC;

  /** Samples threshold for the buffering */
  private int threshold;

  /** Current number of accumulated samples */
  private int count;

  /*******************************************************************************************************************
   *
   * Basics.
   * 
   *******************************************************************************************************************/

  protected AbstractSamplesProcessor() {
    // Threshold 0: startFeeding clears and endFeeding flushes once per batch.
    setThreshold(0);
  }

  protected AbstractSamplesProcessor(final int threshold) {
    setThreshold(threshold);
  }

  public void setThreshold(final int threshold) {
    // Any threshold change discards the samples accumulated so far.
    count = 0;
    this.threshold = threshold;
    clear();
  }

  public int getThreshold() {
    return threshold;
  }

  /*******************************************************************************************************************
   *
   * Functionality.
   * 
   *******************************************************************************************************************/

  protected abstract void processData();

  @Override
  public void feedSample(final int abc, final int a, final int b, final int c) {
    // The mix must not exceed 0x7FFF; larger values throw, negative ones are accepted.
    if (abc > 0x7FFF) {
      throw new RuntimeException("Invalid sample value $" + Utils.HEX(8, abc) + " (A=" + Utils.HEX(8, a) + ", B="
          + Utils.HEX(8, b) + ", C=" + Utils.HEX(8, c) + ")");
    }

    // Register max values
    if (abc > maxABC) {
      maxABC = abc;
    }
    if (a > maxA) {
      maxA = a;
    }
    if (b > maxB) {
      maxB = b;
    }
    if (c > maxC) {
      maxC = c;
    }

    accuABC += abc;
    accuA += a;
    accuB += b;
    accuC += c;

    // Flush out required?
    if (threshold > 0) {
      // E.g. threshold 100 flushes the mean of every 100 samples and starts over; batch boundaries
      // are then ignored.
      if (++count >= threshold) {
        flush(count);
        clear();
      }
    }
  }

  @Override
  public void startFeeding(final int samplesCount) {
    if (threshold == 0) {
      clear();
    }
  }

  @Override
  public void endFeeding(final int samplesCount) {
    if (threshold == 0) {
      // The mean uses the caller's batch size, not the number of samples actually fed.
      flush(samplesCount);
    }
  }

  /**
   * Process the gathered samples.
   * <ul>
   * <li>Convert the running sum into a mean value.
   * <li>Call to {@link #processData()} to get that value processed.
   * </ul>
   *
   * @param samplesCount
   *          number of samples to be used to calculate the mean value that will be adopted
   */
  private void flush(final int samplesCount) {
    // With a count of 0 the sums reach processData undivided.
    if (samplesCount > 0) {
      // Integer division truncates, e.g. a sum of 10 over 4 samples gives 2.
      accuABC /= samplesCount;
      accuA /= samplesCount;
      accuB /= samplesCount;
      accuC /= samplesCount;
    }

    processData();
  }

  /**
   * Reinitialises values to the original ones.
   */
  private void clear() {
    accuABC = accuA = accuB = accuC = 0;
    maxABC = maxA = maxB = maxC = 0;
    count = 0;
  }
}
