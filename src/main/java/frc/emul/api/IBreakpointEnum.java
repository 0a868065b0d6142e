package frc.emul.api;

/**
 * Breakpoint enumeration API.
 */
public interface IBreakpointEnum {

	/**
	 * Check this before each getNext().
	 */
	boolean hasNext();

	/**
	 * Returns the next breakpoint; call it only while hasNext() is true.
	 */
	IBreakpoint getNext();
}
