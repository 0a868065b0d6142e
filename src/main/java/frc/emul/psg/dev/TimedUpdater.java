package frc.emul.psg.dev;

/**
 * A {@code Thread} which runs a supplied {@link #update()} method at the specified intervals of refresh rate.
 */
public abstract class TimedUpdater extends Thread {

	/** Delay between update calls, in nanoseconds */
	private final long delay;

	/** Stop request */
	private volatile boolean stop;

	/** Implements the target update logic */
	public abstract void update();


	/**
	 * Class constructor.
	 */
	public TimedUpdater(final double updatesPerSec) {
		setName("TimedUpdater");
		// E.g. 60 updates per second gives 16,666,666 ns.
		delay = (long) (1000000000d / updatesPerSec);
	}

	public final void shutdown() {
		stop = true;
	}

	/**
	 * Thread main method. Execute the updater method at the selected rate.
	 */
	@Override
	public final void run() {
		try {
			long lastUpdate = System.nanoTime();

			while (!stop) {
				if (isPaused()) {
					try {
						Thread.sleep(100);
					} catch (final InterruptedException e) {
					}
					continue;
				}

				// Nanoseconds left until the next update.
				final long waitNS = (delay - (System.nanoTime() - lastUpdate));

				// Under 1 ms left busy-loops; once overdue the schedule restarts from now instead
				// of catching up.
				if (waitNS > 1000000) {
					try {
						Thread.sleep(waitNS / 1000000);
					} catch (final InterruptedException e) {
					}
				} else if (waitNS < 0) {
					lastUpdate = System.nanoTime();
					continue; // No wait at all
				} else {
					continue;
				}

				// Advancing by delay rather than to now keeps sleep overrun from adding drift.
				lastUpdate += delay;
				update();
			}

		} finally {
			updaterCompleted();
		}
	}

	public void updaterCompleted() {
	}

	public boolean isPaused() {
		return false;
	}
}
