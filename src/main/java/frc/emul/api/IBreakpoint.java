package frc.emul.api;

/**
 * Breakpoint API. A breakpoint can be setup to be triggered when any of read/write/execute 
 * access (to the type given by the <code>mode</code> field) is done to <code>address</code>.
 */
public interface IBreakpoint {

	public int getAddress();

	/**
	 * RW, RX and RWX cover combinations of the three single access modes.
	 */
	public Mode getMode();

	/**
	 * Changes the access mode of this breakpoint.
	 */
	public int setMode( Mode mode );

	/**
	 * Access modes a breakpoint can be triggered on.
	 */
	public enum Mode {

		READ,
		WRITE,
		EXECUTE,
		RW,
		RX,
		RWX,
		;
	}
}
