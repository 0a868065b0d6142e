package frc.emul.via6522;

/**
 * Methods used to interract with VIA external pins.
 */
public interface I6522ExternalLines {

	/**
	* Reads IRQ state.
	*/
	boolean read_IRQ();

	/**
	* Modifies PA.
	*/
	void write_PA(int port_a_data);

	/**
	* Modifies PB.
	*/
	void write_PB(int port_b_data);

	/**
	* Modifies CA1.
	*/
	void write_CA1(boolean state);

	/**
	 * Modifies CA2.
	 */
	void write_CA2(boolean state);

	/**
	 * Modifies CB1.
	 */
	void write_CB1(boolean state);

	/**
	 * Modifies CB2.
	 */
	void write_CB2(boolean state);

	/**
	 * Reads PA pins.
	 */
	int read_PA();

	/**
	 * Reads PB pins.
	 */
	int read_PB();

	/**
	 * Reads CA2 pin.
	 */
	boolean read_CA2();

	/**
	 * Reads CB1 pin.
	 */
	boolean read_CB1();

	/**
	 * Read CB2 pin.
	 */
	boolean read_CB2();

	/**
	 * Listeners receive pin changes made from inside the VIA, identified by the PORT_ and LINE_
	 * codes.
	 */
	void add6522Listener(I6522ExternalListener listener);
	void remove6522Listener(I6522ExternalListener listener);
}
