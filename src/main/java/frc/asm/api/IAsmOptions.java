package frc.asm.api;

import java.io.File;

/**
 * Options produced by an assembler's getOptions() and passed back unchanged to its assemble().
 */
public interface IAsmOptions {

	public File getSourceFile();

	public File getOutputFile();

	/**
	 * Get max allotted processing time.
	 */
	public long getProcessingTimeout();
}
