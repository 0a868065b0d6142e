package frc.asm.api;

import java.io.PrintStream;

/**
 * External assembler feedback.
 */
public interface IAsmFeedback {

	/**
	 * Get an output stream for standard messages.
	 */
	public PrintStream getOutputStream();

	/**
	 * Get an output stream for error messages.
	 */
	public PrintStream getErrorStream();

	/**
	 * Notify completion.
	 */
	public void completed( boolean success );
}
