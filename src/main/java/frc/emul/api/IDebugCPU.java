package frc.emul.api;

import java.util.List;

/**
 * Debug-enabled raw CPU interface. Inherits API from IRawCPU and adds commands useful for
 * debuggers, such as breakpoints and step() with parameters.
 */
public interface IDebugCPU extends IRawCPU {

	/**
	 * Step execution by a number of instructions.
	 * 
	 * @param nsteps number of steps.
	 */
	public void step( int nsteps );

	/**
	 * Add a breakpoint.
	 * 
	 * @param addr address to break at.
	 * @param step step mode of the breakpoint.
	 * @return breakpoint added.
	 */
	public IBreakpoint addBreakpoint( int addr, Step step );

	/**
	 * Get a list of currently active breakpoints.
	 */
	public List<IBreakpoint> getBreakpoints();

	/**
	 * Get an enumerator over breakpoints at a given address. The list could be empty.
	 * 
	 * @param addr address to list breakpoints at
	 * @param step step mode of breakpoints to list
	 */
	public IBreakpointEnum getBreakpoints( int addr, Step step );

	/**
	 * Create an enumerator over breakpoints within an address range.
	 */
	public IBreakpointEnum enumBreakpoints( int minAddr, int maxAddr );

	/**
	 * Remove a breakpoint.
	 * 
	 * @param bkpt breakpoint to remove.
	 */
	public void clearBreakpoint( IBreakpoint bkpt );

	/**
	 * Remove all breakpoints relative to a given address.
	 * 
	 * @param addr address where to remove breakpoints.
	 */
	public void clearBreakpoints( int addr );

	/**
	 * Remove all breakpoints.
	 */
	public void clearBreakpoints();

	/**
	 * Step mode specification.
	 */
	public enum Step {

		/**
		 * Step modes for debugger stepping; UNTIL_BKP runs until a breakpoint is hit.
		 */
		OVER,
		IN,
		OUT,
		UNTIL_BKP,
		;
	}
}
