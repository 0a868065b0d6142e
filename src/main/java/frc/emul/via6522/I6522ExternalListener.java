package frc.emul.via6522;

/**
 * Methods used to interract with VIA external pins.
 */
public interface I6522ExternalListener extends I6522Listener {

	/**
	 * Modifications on PA and PB pins.
	 */
	void internalPortWritten(int port, int value);

	/**
	 * Modifications on CA (1 and 2) and CB (1 and 2) pins.
	 */
	void internalLineWritten(int line, boolean value);
}
