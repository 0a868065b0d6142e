package frc.emul.via6522;

/**
* Methods used to interract with a 6522 sub-interrupts listener.
*/
public interface I6522TimerListener {

	/**
	 * Occurs on new timer/clock start.
	 *
	 * @param type timer/clock type
	 * @param delay timer value
	 */
	void timerStarting(int type, int delay);

	/**
	 * Occurs on timer/clock timeout.
	 *
	 * @param type timer/clock type
	 */
	public void timerTimeout(int type);
}
