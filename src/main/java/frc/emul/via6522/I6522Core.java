package frc.emul.via6522;

/**
 * Common methods for all 6522 emulations.
 */
public interface I6522Core {
	/**
	 * Makes one VIA step.
	 */
	void step();

	/**
	 * Returns the VIA to its power-on state.
	 */
	void reset();

	/**
	 * Listeners are told when a timer starts and when it times out.
	 */
	void addTimerListener(I6522TimerListener listener);
	void removeTimerListener(I6522TimerListener listener);
}
