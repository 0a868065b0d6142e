package frc.asm.api;

import java.io.File;

import javax.swing.JComponent;

/**
 * Call getOptions() first; a null result means the user cancelled, so assemble() must not be
 * called.
 */
public interface IAssembler {

	/**
	 * Display name of this assembler.
	 */
	public String getName();

	/**
	 * Get options for an assembly operation.  
	 * @param srcFile source file.
	 * @param uiContext optional UI context (owner/parent UI component) for modal UI.
	 * @return Options to process the source file, or null to cancel assembly.
	 */
	public IAsmOptions getOptions( File srcFile, JComponent uiContext );

	/**
	 * Process one assembler operation. 
	 * @param options options as returned from getOptions().
	 * @param feedback feedback collector.
	 * @return true if processing in async mode, false otherwise.
	 */
	public boolean assemble( IAsmOptions options, IAsmFeedback feedback );

	/**
	 * Abort any operation.
	 */
	public void abort();
}
