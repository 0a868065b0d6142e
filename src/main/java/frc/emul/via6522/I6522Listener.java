package frc.emul.via6522;

/**
 * Methods used to interract with VIA external or internal listeners.
 */
public interface I6522Listener {
	/**
	 * Port codes passed as the port argument of listener callbacks.
	 */
	public static final int PORT_A = 0;
	public static final int PORT_B = 1;

	/**
	 * Line codes passed as the line argument; LINE_IRQ lets the IRQ output be reported as a line
	 * too.
	 */
	public static final int LINE_CA1 = 0;
	public static final int LINE_CA2 = 1;
	public static final int LINE_CB1 = 2;
	public static final int LINE_CB2 = 3;
	public static final int LINE_IRQ = 4;
}
