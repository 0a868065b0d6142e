package frc.emul.via6522;

/**
 * Methods used to interract with VIA internal mechanisms.
 */
public interface I6522InternalListener extends I6522Listener {

	/**
	 * PA and PB update.
	 */
	void externalPortWritten(int port, int data);

	/**
	 * CA (1 and 2) and CB (1 and 2) update.
	 */
	void externalLineWritten(int line, boolean state);
}
