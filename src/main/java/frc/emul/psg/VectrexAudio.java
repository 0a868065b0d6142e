package frc.emul.psg;

import frc.emul.api.ILogger;
import frc.emul.config.Configuration;
import frc.emul.config.data.DevOptions;
import frc.emul.psg.dev.TimedUpdater;
import frc.emul.psg.dev.ui.SamplesMonitor;
import frc.emul.via6522.I6522InternalLines;

/**
 * The class {@code VectrexAudio} encapsulates a PSG chip core with its audio output and its rendering techniques.<br>
 * 
 * It depends on the modules {@link IExtraAudioLine} and {@link AudioLine} to provide advanced services based on the
 * state observed on the bare {@link IPsgCore}.<br>
 * 
 * @see IVectrexAudio
 * @see IExtraAudioLine
 * @see AudioLine
 */
public final class VectrexAudio implements IVectrexAudio, IAudioSettings {

	/** The instance of the thread used to render sound to output */
	private TimedUpdater updater;

	/** Time of the latest audio frame update, in milliseconds; -1 until the first one */
	private long lastRenderMS = -1;

	/** Time of the latest audio frame update, in nanoseconds; -1 until the first one */
	private long lastRenderNS = -1;

	/** Sound chip clock frequency */
	private static final long CLOCK_FREQ = 1500000L;

	// State
	private Configuration conf;
	/**
	 * dacLine is shared: ticks and DAC writes go to it here, while line reads it when rendering.
	 */
	private DacOutputLine dacLine;
	private AudioLine line;
	private boolean[] mutedChannels;

	// Core
	private IPsgCore psg;

	// Parts
	private IExtraAudioLine extraLine;

	// Controls
	private boolean threaded;

	/**
	 * Basic constructor, initialising most of the audio related status.
	 */
	public VectrexAudio(final Configuration conf, final ILogger logger, final I6522InternalLines lines) {
		// One flag per PSG channel, indexes 0 to 2.
		mutedChannels = new boolean[3];
		threaded = DevOptions.useThreadedSoundRoutine;

		createCore(conf, logger, lines);
		if (DevOptions.monitorPSG) {
			// Needs the PSG created by createCore just above.
			SamplesMonitor.monitorPSG(getPSG());
		}
	}

	/**
	 * Used for internal testing purposes only.
	 */
	private VectrexAudio() {
		mutedChannels = new boolean[3];
		threaded = DevOptions.useThreadedSoundRoutine;
		// Test instances run with a default configuration and a null logger and null 6522 lines.
		createCore(new Configuration(), null, null);
	}

	/**
	 * Initialises the internal core state vars.
	 */
	private void createCore(final Configuration conf, final ILogger logger, final I6522InternalLines lines) {
		this.conf = conf;
		dacLine = new DacOutputLine();
		// dacLine must exist before AudioLine, which receives it.
		line = new AudioLine(dacLine, this);
		psg = new AY38912(logger, lines);

		// Runs last since it mutes both line and psg, which must exist by now.
		setSoundEnabled(conf.options.snd_enabled);
	}

	/**
	 * Used for internal testing purposes only.
	 */
	public static VectrexAudio createTestInstance() {
		return new VectrexAudio();
	}

	/*******************************************************************************************************************
	 * 
	 * Audio settings.
	 * 
	 *******************************************************************************************************************/

	/** @return the volume factor for this line [0-1] */
	@Override
	public float getVolumeLevel() {
		return conf.options.snd_volume;
	}

	/** @return the sampling rate that this line emulates */
	@Override
	public int getSampleRate() {
		return conf.options.snd_samplingFreq;
	}

	/** @return the rough amount of update calls incoming to feed this output lines per second */
	@Override
	public int getUpdatesPerSecond() {
		return 20;
	}

	/** @return The real PSG chip clock rate (may be used to compute output sampling rate) */
	@Override
	public long getClockRate() {
		return CLOCK_FREQ;
	}

	/** @return true if channel A is explicitly muted, regardless of the general audio enablement */
	@Override
	public boolean isChannelAMuted() {
		return mutedChannels[0];
	}

	/** @return true if channel B is explicitly muted, regardless of the general audio enablement */
	@Override
	public boolean isChannelBMuted() {
		return mutedChannels[1];
	}

	/** @return true if channel C is explicitly muted, regardless of the general audio enablement */
	@Override
	public boolean isChannelCMuted() {
		return mutedChannels[2];
	}

	/*******************************************************************************************************************
	 * 
	 * Audio access.
	 * 
	 *******************************************************************************************************************/

	/**
	 * Returns an interface to the current PSG instance
	 */
	@Override
	public final IPsgCore getPSG() {
		return psg;
	}

	/** @return true if the audio is globally enabled */
	@Override
	public final boolean isSoundEnabled() {
		// Enablement is read back from the PSG mute state; setSoundEnabled keeps line and psg in
		// step.
		return !psg.isMute();
	}

	/** Sets the global muting of the audio */
	@Override
	public final void setSoundEnabled(final boolean enablement) {
		line.setMute(!enablement);
		psg.setMute(!enablement);
	}

	/** If supported, set/unset an extra line to the mixer */
	@Override
	public final void setExtraLine(final IExtraAudioLine extraLine) {
		if (extraLine != null) {
			// Settings are applied before the line is stored, so a stored line has already been
			// configured.
			extraLine.updateSettings(this);
		}
		this.extraLine = extraLine;
	}

	/**
	 * @return Returns true if this channel is currently muted.
	 */
	@Override
	public final boolean isChannelMuted(final int chIdx) {
		return mutedChannels[chIdx];
	}

	/** Mutes/unmute the given mixer line */
	@Override
	public final void setChannelMuted(final int chIdx, final boolean mute) {
		// Only an actual change pushes settings to the PSG; an index outside 0 to 2 throws.
		if (mute != isChannelMuted(chIdx)) {
			mutedChannels[chIdx] = mute;
			psg.updateSettings(this);
		}
	}

	/*******************************************************************************************************************
	 * 
	 * Lifecycle management.
	 * 
	 *******************************************************************************************************************/


	/** Initialise audio output and flag the core as ready */
	@Override
	public final synchronized void initialise() {
		psg.initialise(this);
		line.initialise();
	}

	/** Update the emulator as per last user GUI changes */
	@Override
	public final synchronized void updateSettings() {
		psg.updateSettings(this);
		line.updateSettings(this);
		if (extraLine != null) {
			extraLine.updateSettings(this);
		}
	}

	/** Reset the whole audio part. */
	@Override
	public final synchronized void reset() {
		line.reset();
		psg.reset();
	}

	/** Frees the audio output resources */
	@Override
	public final synchronized void shutdown() {
		line.shutdown();
	}

	/*******************************************************************************************************************
	 * 
	 * Audio rendering.
	 * 
	 *******************************************************************************************************************/

	/** Update each frame */
	@Override
	public final void frameUpdate() {
		if (threaded) {
			// In threaded mode no render thread starts while sound is disabled.
			if (!isSoundEnabled()) {
				return;
			}

			// Handle sound engine in a separate thread
			if (updater != null) {
				return;
			}

			// Renders 60 times per second; the audio is reset when the thread ends.
			updater = new TimedUpdater(60.0) {
				@Override
				public void update() {
					render();
				}

				@Override
				public void updaterCompleted() {
					reset();
				}
			};
			updater.setPriority(Thread.MAX_PRIORITY);
			updater.start();
		} else {
			// Without the thread, rendering happens once per frameUpdate call on the caller's
			// thread.
			render();
		}
	}


	/** Render lines */
	public final void render() {
		if (conf.options.snd_useNano) {
			renderNS();
		} else {
			renderMS();
		}
	}

	/** Render lines, using milliseconds timereference */
	private final void renderMS() {
		final long currentMS = System.currentTimeMillis();
		final float ellapsedMS = (currentMS - lastRenderMS);
		// The line receives the milliseconds elapsed since the previous render.
		if (lastRenderMS >= 0) {
			line.render(ellapsedMS, psg, extraLine);
		}
		lastRenderMS = currentMS;
	}

	/** Render lines, using nanoseconds timereference */
	private final void renderNS() {
		final long currentNS = System.nanoTime();
		final double ellapsedNS = (currentNS - lastRenderNS);
		if (lastRenderNS >= 0) {
			// Nanoseconds to fractional milliseconds, e.g. 16,666,667 ns gives 16.67 ms.
			line.render((float) (ellapsedNS / 1000000), psg, extraLine);
		}
		lastRenderNS = currentNS;
	}

	/** Advances the DAC line by the given cycles. */
	@Override
	public final void tick(final int cycles) {
		// Only the DAC line is clocked here; PSG samples are produced during render.
		dacLine.tick(cycles);
	}

	/** Latches a new DAC output value. */
	@Override
	public final void outputDAC(final int dacValue) {
		dacLine.outputDAC(dacValue);
	}

}
