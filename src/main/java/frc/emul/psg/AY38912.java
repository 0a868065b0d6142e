/*
 * Emulates the AY-3-8912 sound generator in fixed point. writeImpl stores each register masked to
 * its width, logs the write to PsgRecording, and turns tone, noise and envelope periods into
 * counter lengths scaled by ticksPerSample. feed then spends STEP counter units per output sample,
 * advancing the three tone counters, the noise shift register and the envelope before mixing the
 * channels. updateSettings, reached through initialise, must run before any write or feed, because
 * it builds the volume table and ticksPerSample. A change in tick rate clears the registers
 * through reset.
 */
package frc.emul.psg;

import frc.emul.api.ILogger;
import frc.emul.psg.dev.ISamplesProcessor;
import frc.emul.psg.dev.PsgRecording;
import frc.emul.util.Utils;
import frc.emul.via6522.I6522InternalLines;

import java.io.PrintStream;

/**
 * General Instruments AY-3-8912 Programmable Sound Generator emulation.
 * <P>
 */
public class AY38912 implements IPsgCore {
    private final ILogger logger;

    /**
     * Top entry of the volume table at full level; with the sum and mixLev scaling in feed, each
     * mixed sample stays between 0 and this value.
     */
    public static final int MAX_OUTPUT = Short.MAX_VALUE;

    /**
     * Fixed-point unit: one output sample lasts STEP counter units, while one register period unit
     * lasts ticksPerSample counter units.
     */
    public static final int STEP = 1 << 12;

    // AY-3-8912 register addresses
    public static final int REG_AFINE = 0;
    public static final int REG_ACOARSE = 1;
    public static final int REG_BFINE = 2;
    public static final int REG_BCOARSE = 3;
    public static final int REG_CFINE = 4;
    public static final int REG_CCOARSE = 5;
    public static final int REG_NOISEPER = 6;
    public static final int REG_ENABLE = 7;
    public static final int REG_AVOL = 8;
    public static final int REG_BVOL = 9;
    public static final int REG_CVOL = 10;
    public static final int REG_EFINE = 11;
    public static final int REG_ECOARSE = 12;
    public static final int REG_ESHAPE = 13;
    public static final int REG_PORTA = 14;
    public static final int REG_PORTB = 15;

    // Mixer enable register bits, numbered from 1.
    public static final int ENABLE_BIT_TONE_A = 1;
    public static final int ENABLE_BIT_TONE_B = 2;
    public static final int ENABLE_BIT_TONE_C = 3;
    public static final int ENABLE_BIT_NOISE_A = 4;
    public static final int ENABLE_BIT_NOISE_B = 5;
    public static final int ENABLE_BIT_NOISE_C = 6;
    public static final int ENABLE_BIT_IOA = 7;
    public static final int ENABLE_BIT_IOB = 8;

    /**
     * Bit masks over REG_ENABLE. In feed, a set tone bit holds that channel's output high, and a
     * set noise bit lets its tone through whatever the noise output is.
     */
    public static final int ENABLE_TONE_A = 1;
    public static final int ENABLE_TONE_B = 2;
    public static final int ENABLE_TONE_C = 4;
    public static final int ENABLE_NOISE_A = 8;
    public static final int ENABLE_NOISE_B = 16;
    public static final int ENABLE_NOISE_C = 32;
    public static final int ENABLE_IOA = 64;
    public static final int ENABLE_IOB = 128;
    public static final int ENABLE_NOISE_ABC = ENABLE_NOISE_A | ENABLE_NOISE_B | ENABLE_NOISE_C;

    private ISamplesProcessor samplesProcessor;

    // Mute channels
    private boolean muteChannelA, muteChannelB, muteChannelC;

    // Volume lookup table and register values
    private int volume[] = new int[32];
    /**
     * Last value written to each register after masking; feed reads tone and volume modes from
     * here.
     */
    private int regs[] = new int[16];

    // Random number generator
    private int RNG;

    /**
     * Envelope step, counted down from 31; below zero it either holds at 0 or wraps to 31, and it
     * indexes the volume table.
     */
    private int countEnv;
    private int envelopeA;
    private int envelopeB;
    private int envelopeC;

    /**
     * Counter units per register period unit, set by updateSettings; for example a 44100 Hz sample
     * rate and a 1 MHz clock give 4096 * 44100 / 125000 = 1445 after truncation.
     */
    private int ticksPerSample;
    private int periodA, periodB, periodC, periodE, periodN;
    private int countA, countB, countC, countE, countN;
    private int volA, volB, volC, volE;
    private boolean outputA, outputB, outputC;
    /**
     * Noise output as a bit mask: it starts at 0xff and is inverted with ~ on each noise flip, so
     * its low byte is either all ones or all zeros when ORed into the gates.
     */
    private int outputN;
    /**
     * Envelope mode from REG_ESHAPE: attack makes the level rise, alternate flips attack at each
     * cycle end, hold stops at the end, and holding is true once stopped.
     */
    private boolean attack, hold, holding, alternate;
    private boolean mute;

    /**
     * Creates an AY-3-8912 emulation core.
     * 
     * @param logger    the logger.
     * @param vialLines the internal lines of the 6522 VIA.
     */
    public AY38912(ILogger logger, I6522InternalLines vialLines) {
        this.logger = logger;
    }

    /**
     * Gets the associated Logger.
     * 
     * @return the Logger.
     */
    public ILogger getLogger() {
        return logger;
    }

    /**
     * Gets the Samples Processor.
     * 
     * @return the Samples Processor.
     */
    public ISamplesProcessor getSamplesProcessor() {
        return samplesProcessor;
    }

    /**
     * Sets the Samples Processor.
     * 
     * @param samplesProcessor the Samples Processor to set.
     */
    public synchronized void setSamplesProcessor(ISamplesProcessor samplesProcessor) {
        this.samplesProcessor = samplesProcessor;
        // Passes the current mute state on, so a newly attached processor starts in step with the
        // core.
        if (samplesProcessor != null)
            samplesProcessor.setMute(isMute());
    }

    @Override
    public final boolean isMute() {
        return mute;
    }

    @Override
    public final synchronized void setMute(boolean newMute) {
        if (newMute != mute) {
            if (samplesProcessor != null)
                samplesProcessor.setMute(newMute);
            mute = newMute;
            // A mute change puts the tone and envelope counters and tone outputs back to their
            // start, so unmuting begins from a fresh phase.
            resetFeeder();
        }
    }

    @Override
    public void initialise(IAudioSettings settings) {
        updateSettings(settings);
    }

    @Override
    public void updateSettings(IAudioSettings settings) {
        // Generate the Level/Volume lookup table
        initMixerTable(volume, settings.getVolumeLevel(), MAX_OUTPUT);

        // Check which channels to mute
        muteChannelA = settings.isChannelAMuted();
        muteChannelB = settings.isChannelBMuted();
        muteChannelC = settings.isChannelCMuted();

        // Reset only if the tick rate changed
        int prevTicksPerSample = ticksPerSample;
        ticksPerSample = (int) (STEP * settings.getSampleRate() / (settings.getClockRate() / 8d));
        // The first call, with ticksPerSample still 0, or any change in tick rate resets, since
        // every stored period was scaled by the old rate; reset zeroes the sound registers rather
        // than rescaling them.
        if (prevTicksPerSample == 0 || prevTicksPerSample != ticksPerSample)
            reset();
    }

    /**
     * Seeds the noise register with 1: from 0 it would stay 0 forever, since bit 0 clear means no
     * XOR and the shift keeps zero.
     */
    @Override
    public void reset() {

        // Reset transient feeder variables
        resetFeeder();

        // Reset Noise Generator
        RNG = 1;

        // Three passes of zero writes over registers 0 to 13, leaving both port registers as they
        // were; each write is also logged to PsgRecording.
        for (int retry = 0; retry++ < 3;)
            for (int reg = 0; reg < REG_PORTA; reg++)
                writeImpl(reg, 0x00);
    }

    private void resetFeeder() {
        // All bits set, so every channel's noise gate starts open until the first noise flip.
        outputN = 0xff;
        outputC = false;
        outputB = false;
        outputA = false;
        countE = 0;
        countC = 0;
        countB = 0;
        countA = 0;
    }

    @Override
    public void writeRegister(int address, int value) {
        writeImpl(address, value);
    }

    @Override
    public int readRegister(int address) {
        return regs[address];
    }

    @Override
    public final synchronized void dump(PrintStream out) {
        // Names are in register-address order, so index i labels regs[i] in the printout.
        String[] chipRegStrs = { "REG_AFINE", "REG_ACOARSE", "REG_BFINE", "REG_BCOARSE", "REG_CFINE", "REG_CCOARSE",
                "REG_NOISEPER", "REG_ENABLE", "REG_AVOL", "REG_BVOL", "REG_CVOL", "REG_EFINE", "REG_ECOARSE",
                "REG_ESHAPE", "REG_PORTA", "REG_PORTB" };

        for (int i = 0; i < chipRegStrs.length; i++)
            out.println("Reg #" + i + "\t= $" + Utils.HEX(2, regs[i]) + " (%" + Utils.bin(8, regs[i]) + ")\t// "
                    + chipRegStrs[i]);
    }

    /**
     * Generates {@code length} samples into the buffer, starting at
     * {@code offset}.
     */
    @Override
    public synchronized void feed(int buffer[], int offset, int length) {
        // A muted core leaves the buffer untouched and does not call the samples processor.
        if (mute)
            return;

        if (samplesProcessor != null)
            samplesProcessor.startFeeding(length);

        int out, ampA, ampB, ampC;
        int[] vols = volume;

        // Counter time this call consumes; pushing a positive counter forward by it keeps that
        // counter from expiring during the call.
        int count = length * STEP;
        // A channel's tone is summed only while its noise bit is set here, coming either from
        // REG_ENABLE or from a high noise output.
        int noiseGates = regs[REG_ENABLE] | outputN;

        // Divisor that brings the mix back to one channel's range: STEP per unmuted channel,
        // forced to 1 when all three are muted so it never divides by zero.
        int mixLev = (STEP * 3);
        int envelopeCntA = 1;
        int envelopeCntB = 1;
        int envelopeCntC = 1;

        if (muteChannelA) {
            envelopeCntA = 0;
            mixLev -= STEP;
        }
        if (muteChannelB) {
            envelopeCntB = 0;
            mixLev -= STEP;
        }
        if (muteChannelC) {
            envelopeCntC = 0;
            mixLev -= STEP;
        }
        if (mixLev == 0)
            mixLev = 1;

        // A zero tone period with the tone bit clear and a fixed volume silences the channel for
        // this call; for example period 0/0, enable 0 and volume 0x0F give amplitude 0.
        if (((regs[REG_AFINE] | regs[REG_ACOARSE]) == 0) && ((regs[REG_ENABLE] & ENABLE_TONE_A) == 0)
                && ((regs[REG_AVOL] & 16) == 0))
            envelopeCntA = 0;

        if (((regs[REG_BFINE] | regs[REG_BCOARSE]) == 0) && ((regs[REG_ENABLE] & ENABLE_TONE_B) == 0)
                && ((regs[REG_BVOL] & 16) == 0))
            envelopeCntB = 0;

        if (((regs[REG_CFINE] | regs[REG_CCOARSE]) == 0) && ((regs[REG_ENABLE] & ENABLE_TONE_C) == 0)
                && ((regs[REG_CVOL] & 16) == 0))
            envelopeCntC = 0;

        ampA = volA * envelopeCntA;
        ampB = volB * envelopeCntB;
        ampC = volC * envelopeCntC;

        // A set tone bit holds outputA high and parks countA past this call, giving a steady level
        // at the channel's volume; with the bit clear, a fixed volume of 0 also parks the counter.
        if ((regs[REG_ENABLE] & ENABLE_TONE_A) != 0) {
            if (countA <= count)
                countA += count;
            outputA = true;
        } else {
            if (regs[REG_AVOL] == 0 && countA <= count)
                countA += count;
        }

        if ((regs[REG_ENABLE] & ENABLE_TONE_B) != 0) {
            if (countB <= count)
                countB += count;
            outputB = true;
        } else {
            if (regs[REG_BVOL] == 0 && countB <= count)
                countB += count;
        }

        if ((regs[REG_ENABLE] & ENABLE_TONE_C) != 0) {
            if (countC <= count)
                countC += count;
            outputC = true;
        } else {
            if (regs[REG_CVOL] == 0 && countC <= count)
                countC += count;
        }

        // With all three noise bits set, no channel is gated by noise, so the shift register is
        // parked for this call.
        if ((regs[REG_ENABLE] & ENABLE_NOISE_ABC) == ENABLE_NOISE_ABC) {
            if (countN <= count)
                countN += count;
        }

        int remaining = length;
        while (remaining != 0) {

            int sum_a = 0, sum_b = 0, sum_c = 0;

            // mixAmp is the part of the sample still to simulate; each pass runs up to the next
            // noise event, so the gates stay fixed within a slice.
            int mixAmp = STEP;
            int left;
            do {
                left = (countN < mixAmp) ? countN : mixAmp;

                if ((noiseGates & ENABLE_NOISE_A) != 0) {

                    // sum_a collects the units the tone was high in this slice: add the time to
                    // the next toggle, walk the toggles, then subtract the overshoot. Example:
                    // period 1000, countA 300, output high, slice 4096 give highs of 300, 1000 and
                    // 796, so 2096, with countA ending at 204.
                    if (outputA)
                        sum_a += countA;
                    countA -= left;
                    while (countA <= 0) {
                        countA += periodA;
                        if (countA > 0) {
                            if ((outputA = !outputA))
                                sum_a += periodA;
                            break;
                        }
                        // Still not positive: two toggles fit here, leaving the state unchanged,
                        // and one of the two half-periods was high.
                        countA += periodA;
                        sum_a += periodA;
                    }
                    if (outputA)
                        sum_a -= countA;
                } else {

                    // Gate closed: the counter and phase still advance, but nothing is summed;
                    // channels B and C below repeat both paths with their own fields.
                    countA -= left;
                    while (countA <= 0) {
                        countA += periodA;
                        if (countA > 0) {
                            outputA = !outputA;
                            break;
                        }
                        countA += periodA;
                    }
                }

                if ((noiseGates & ENABLE_NOISE_B) != 0) {

                    if (outputB)
                        sum_b += countB;
                    countB -= left;
                    while (countB <= 0) {
                        countB += periodB;
                        if (countB > 0) {
                            if ((outputB = !outputB))
                                sum_b += periodB;
                            break;
                        }
                        countB += periodB;
                        sum_b += periodB;
                    }
                    if (outputB)
                        sum_b -= countB;
                } else {

                    countB -= left;
                    while (countB <= 0) {
                        countB += periodB;
                        if (countB > 0) {
                            outputB = !outputB;
                            break;
                        }
                        countB += periodB;
                    }
                }

                if ((noiseGates & ENABLE_NOISE_C) != 0) {

                    if (outputC)
                        sum_c += countC;
                    countC -= left;
                    while (countC <= 0) {
                        countC += periodC;
                        if (countC > 0) {
                            if ((outputC = !outputC))
                                sum_c += periodC;
                            break;
                        }
                        countC += periodC;
                        sum_c += periodC;
                    }
                    if (outputC)
                        sum_c -= countC;
                } else {

                    countC -= left;
                    while (countC <= 0) {
                        countC += periodC;
                        if (countC > 0) {
                            outputC = !outputC;
                            break;
                        }
                        countC += periodC;
                    }
                }

                countN -= left;
                if (countN <= 0) {

                    // outputN flips only when RNG's two low bits differ, since (RNG + 1) & 2 is
                    // nonzero just for 01 and 10; the gate mask is rebuilt from it.
                    if (((RNG + 1) & 2) != 0)
                        noiseGates = (outputN = ~outputN) | regs[REG_ENABLE];

                    // Feedback: when the low bit is 1, the register is XORed with the 0x24000 mask
                    // before the right shift.
                    if ((RNG & 1) != 0)
                        RNG ^= 0x24000;

                    RNG >>= 1;
                    countN += periodN;
                }

            } while ((mixAmp -= left) > 0);

            // While holding, the envelope level and channel amplitudes stay as they are.
            if (!holding) {

                countE -= STEP;
                if (countE <= 0) {

                    // Several envelope steps can pass in one sample when periodE is shorter than
                    // STEP, each one adding a periodE.
                    do {
                        countEnv--;
                        countE += periodE;
                    } while (countE <= 0);

                    // Past the end, hold pins countEnv to 0; otherwise countEnv wraps, e.g. -1 &
                    // 0x1f = 31, and -1 has bit 0x20 set, so an alternating envelope flips. While
                    // attacking the index is reversed: countEnv 31 reads vols[0] and 0 reads
                    // vols[31].
                    if (countEnv < 0) {

                        if (hold) {
                            if (alternate)
                                attack = !attack;
                            holding = true;
                            countEnv = 0;
                        } else {

                            // Env past end && !hold
                            if (alternate && (countEnv & 0x20) != 0)
                                attack = !attack;

                            // Reset Env counter to within bounds
                            countEnv &= 0x1f;
                        }
                    }

                    // Update envelope value
                    volE = vols[attack ? countEnv ^ 31 : countEnv];

                    // Only channels in envelope mode take the new level, and muted channels keep
                    // multiplier 0.
                    if (envelopeA != 0)
                        ampA = (volA = volE) * envelopeCntA;
                    if (envelopeB != 0)
                        ampB = (volB = volE) * envelopeCntB;
                    if (envelopeC != 0)
                        ampC = (volC = volE) * envelopeCntC;
                }
            }

            // Each sum is at most STEP and each amplitude at most MAX_OUTPUT, so dividing by
            // mixLev keeps out within 0 to MAX_OUTPUT; the processor gets each channel divided by
            // STEP into the same range.
            int mix = ((sum_a * ampA) + (sum_b * ampB) + (sum_c * ampC));
            out = mix / mixLev;
            if (samplesProcessor != null)
                samplesProcessor.feedSample(out, (sum_a * ampA) / STEP, (sum_b * ampB) / STEP, (sum_c * ampC) / STEP);

            buffer[offset++] = out;
            remaining--;
        }

        if (samplesProcessor != null)
            samplesProcessor.endFeeding(length);
    }

    /**
     * Clamps level to 0..1, sets entry 31 to level * max, then divides by 10^0.075 (1.5 dB) per
     * index down to 1, leaving entry 0 at zero. At level 1, entry 31 is 32767 and entry 30 about
     * 27570.
     */
    private static void initMixerTable(int mix[], float level, int max) {
        level = Math.min(1f, Math.max(0f, level));
        double curr = max, attdB = Math.pow(10, 0.075);
        mix[31] = (int) (level * curr);
        for (int i = 31; --i > 0;)
            mix[i] = (int) (level * (curr /= attdB) + 0.5);
    }

    private synchronized void writeImpl(int reg, int data) {
        // Each write is logged first, including reset's zero writes and register numbers that no
        // case handles.
        PsgRecording.INSTANCE.addRecord(reg, data);
        switch (reg) {

        case REG_PORTA:
        case REG_PORTB:
            regs[reg] = data;
            break;

        case REG_AFINE:
        case REG_ACOARSE:

            // Coarse keeps 4 bits and fine 8, giving a 12-bit period; for example fine 0xFE and
            // coarse 0x11 give 0xFE + 256 * 1 = 510 units.
            if (reg == REG_ACOARSE)
                data &= 15;

            regs[reg] = data & 255;
            int prev_a = periodA;
            periodA = (regs[REG_AFINE] + 256 * regs[REG_ACOARSE]) * ticksPerSample;
            // A zero period counts as one unit, so the toggle loops in feed can never spin on a
            // zero period.
            if (periodA == 0)
                periodA = ticksPerSample;

            // Shifting the counter by the period change keeps the time already spent in the
            // current half-period; a result of 0 or below becomes 1, so feed never starts with an
            // expired counter.
            countA += (periodA - prev_a);
            if (countA <= 0)
                countA = 1;

            break;

        case REG_BFINE:
        case REG_BCOARSE:

            if (reg == REG_BCOARSE)
                data &= 15;
            regs[reg] = data & 255;

            int prev_b = periodB;
            periodB = (regs[REG_BFINE] + 256 * regs[REG_BCOARSE]) * ticksPerSample;
            if (periodB == 0)
                periodB = ticksPerSample;

            countB += (periodB - prev_b);
            if (countB <= 0)
                countB = 1;

            break;

        case REG_CFINE:
        case REG_CCOARSE:

            if (reg == REG_CCOARSE)
                data &= 15;
            regs[reg] = data & 255;

            int prev_c = periodC;
            periodC = (regs[REG_CFINE] + 256 * regs[REG_CCOARSE]) * ticksPerSample;
            if (periodC == 0)
                periodC = ticksPerSample;

            countC += (periodC - prev_c);
            if (countC <= 0)
                countC = 1;

            break;

        case REG_NOISEPER:

            // Noise period keeps 5 bits, 0 to 31 units, and 0 again counts as one unit.
            data &= 31;
            regs[REG_NOISEPER] = data;

            int prev_n = periodN;
            periodN = data * ticksPerSample;
            if (periodN == 0)
                periodN = ticksPerSample;

            countN += (periodN - prev_n);
            if (countN <= 0)
                countN = 1;

            break;

        // Stored as written; feed reads its tone and noise bits at the start of each call.
        case REG_ENABLE:

            regs[REG_ENABLE] = data;
            break;

        case REG_AVOL:

            // Bit 4 selects envelope mode with the current volE; otherwise the 4-bit level maps to
            // table index (level << 1) + 1, e.g. 15 to 31 and 8 to 17, while 0 stays at entry 0.
            data &= 0x1f;
            regs[REG_AVOL] = data;

            envelopeA = data & 0x10;
            // Envelope is used if enabled, else Vol set from table.

            volA = envelopeA != 0 ? volE // Use envelope volume.
                    : volume[data != 0 ? (data << 1) + 1 : 0];
            break;

        case REG_BVOL:

            data &= 0x1f;
            regs[REG_BVOL] = data;

            envelopeB = data & 0x10;
            volB = envelopeB != 0 ? volE // use envelope volume.
                    : volume[data != 0 ? (data << 1) + 1 : 0];
            break;

        case REG_CVOL:

            data &= 0x1f;
            regs[REG_CVOL] = data;

            envelopeC = data & 0x10;
            volC = envelopeC != 0 ? volE // use envelope volume.
                    : volume[data != 0 ? (data << 1) + 1 : 0];
            break;

        case REG_EFINE:
        case REG_ECOARSE:

            regs[reg] = data;
            int prev_e = periodE;
            periodE = (regs[REG_EFINE] + 256 * regs[REG_ECOARSE]) * ticksPerSample;
            // A zero envelope period becomes half a unit.
            if (periodE == 0)
                periodE = ticksPerSample / 2;

            countE += (periodE - prev_e);
            if (countE <= 0)
                countE = 1;

            break;

        case REG_ESHAPE:

            data &= 0x0f;
            regs[REG_ESHAPE] = data;

            // Writing the shape restarts the envelope at step 31 with a full period and clears
            // holding; bit 2 picks a rising start at vols[0] or a falling one at vols[31].
            countEnv = 31;
            countE = periodE;
            holding = false;

            if ((data & 4) != 0) {
                attack = true;
                volE = volume[0];
            } else {
                attack = false;
                volE = volume[31];
            }

            if (envelopeA != 0)
                volA = volE; // use envelope volume.
            if (envelopeB != 0)
                volB = volE; // use envelope volume.
            if (envelopeC != 0)
                volC = volE; // use envelope volume.

            // With bit 3 clear, hold is set and alternate equals attack, so a rising ramp flips to
            // falling at the end and both cases hold at vols[0]. With bit 3 set, bit 1 alternates
            // and bit 0 holds; shape 0x0B falls, flips at the end and holds at vols[31].
            if ((data & 8) == 0) {
                alternate = attack;
                hold = true;
            } else {
                alternate = (data & 2) != 0;
                hold = (data & 1) != 0;

            }
            break;
        }
    }
}
