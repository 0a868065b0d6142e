package frc.emul.via6522;

/**
 * Methods used to interract with VIA internal mechanisms.
 */
public interface I6522InternalLines {

	/**
	* IRQ state modification.
	*/
	void via_write_IRQ(boolean state);

	/**
	 * PA update.
	 */
	void via_write_PA(int data);

	/**
	 * PB update.
	 */
	void via_write_PB(int data);

	/**
	 * CA2 update.
	 */
	void via_write_CA2(boolean newState);

	/**
	 * CB1 update.
	 */
	void via_write_CB1(boolean newState);

	/**
	 * CB2 update.
	 */
	void via_write_CB2(boolean newState);

	/**
	 * Reads PA pins.
	 */
	int via_read_PA();

	/**
	 * Reads PB pins.
	 */
	int via_read_PB();

	/**
	 * Reads CA1 pin.
	 */
	boolean via_read_CA1();

	/**
	 * Reads CA2 pin.
	 */
	boolean via_read_CA2();

	/**
	 * Reads CB1 pin.
	 */
	boolean via_read_CB1();

	/**
	 * Read CB2 pin.
	 */
	boolean via_read_CB2();

	/**
	 * Listeners receive pin changes driven from outside the VIA, identified by the PORT_ and LINE_
	 * codes.
	 */
	void add6522Listener(I6522InternalListener listener);
	void remove6522Listener(I6522InternalListener listener);
}
