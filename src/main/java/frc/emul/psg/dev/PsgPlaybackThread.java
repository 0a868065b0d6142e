/*
 * Replays a list of recorded PSG register writes on its own thread, sleeping between writes so
 * their spacing follows the recorded timestamps divided by the speed factor, then calls
 * playbackCompleted however play ends.
 */
package frc.emul.psg.dev;

import frc.emul.psg.IPsgCore;

import java.util.List;

public class PsgPlaybackThread extends Thread {

	/** Registers to be played */
	private final List<PsgRecord> records;

	/** Core register */
	private final IPsgCore psg;

	/** Next fetching index */
	private int curIdx;

	/** Playback speed, as a multiplier */
	private final double speed;

	public PsgPlaybackThread(final double speed, final List<PsgRecord> records, final IPsgCore psg) {
		super();
		setName("PsgPlaybackThread");
		this.records = records;
		this.psg = psg;
		this.speed = speed;
	}

	@Override
	public void run() {
		try {
			if (records.size() > 0) {
				play();
			}
		} finally {
			playbackCompleted();
		}
	}
	
	private void play() {
		long lastWriteTS = records.get(0).getTime();
		while (curIdx < records.size()) {

			final PsgRecord pr = records.get(curIdx++);

			final long curWriteTS = pr.getTime();
			// Timestamps are in nanoseconds, so with speed 2 a 4,000,000 ns gap becomes 2,000,000
			// ns, which is a 2 ms sleep.
			long delay = (long) ((curWriteTS - lastWriteTS) / speed);

			// Subclasses can override isPaused to hold playback, checked every 100 ms.
			while (isPaused()) {
				try {
					Thread.sleep(100);
				} catch (final InterruptedException e) {
				}
			}

			// Gaps under one millisecond are not slept, so that write follows at once.
			if (delay >= 1000000) {
				try {
					Thread.sleep(delay / 1000000);
				} catch (final InterruptedException e) {
				}
			}

			lastWriteTS = curWriteTS;
			psg.writeRegister(pr.getReg(), pr.getData());
		}
	}

	public void playbackCompleted() {		
	}
	
	public boolean isPaused() {
		return false;
	}
}
