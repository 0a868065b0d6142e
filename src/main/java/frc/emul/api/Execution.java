package frc.emul.api;

/**
 * Possible execution status.
 */
public enum Execution {

	/**
	 * The order matches the EXEC_* codes in ISimulator, shifted by one because FATAL_ERR comes
	 * first.
	 */
	FATAL_ERR,
	ILLEGAL,
	NORMAL,
	NMI,
	FIRQ,
	IRQ,
	RESET,
	SYNC,
	CWAI,
	;
}
