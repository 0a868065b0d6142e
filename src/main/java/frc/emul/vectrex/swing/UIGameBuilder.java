package frc.emul.vectrex.swing;

import frc.asm.AS09_DOS_FIXED;
import frc.asm.api.IAsmOptions;
import frc.asm.api.IAssembler;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Builds a Vectrex game ROM image from its source file.
 */
public class UIGameBuilder
{
	/**
	 * Assembles the source file and returns the ROM image file, or null on failure.
	 */
	public File buildGame(Component _parent, File _file)
	{
		// The window must be a JFrame or a JDialog, otherwise the glass-pane cast fails.
		Window w = (_parent instanceof Window) ? (Window)_parent : SwingUtilities.getWindowAncestor(_parent);
		Component glass = (w instanceof JFrame) ? ((JFrame)w).getGlassPane() : ((JDialog)w).getGlassPane();
		
		// The finally block restores the glass pane and the cursor on every path, including the
		// early return and any exception.
		try {
			// Modal mode (no interactivity during the build process)
			glass.setEnabled(false);
			w.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	
			// Builds the source binary
			IAssembler asm = new AS09_DOS_FIXED();
			IAsmOptions options = asm.getOptions(_file, null);
			File binFile = options.getOutputFile();
			try {
				// Deletes the destination file on exit and before the build process.
				binFile.deleteOnExit();
				// Deleting first means a leftover binary from an earlier build cannot pass the
				// isFile() check below.
				binFile.delete();
			} catch (Exception ex) {}
			// Success needs both the assembler's result and an output file that exists.
			boolean bOK = asm.assemble(options, null);
				
			if (bOK && binFile.isFile())
				return binFile;
	
			// Build failed: reports the error
			String sErrMsg = "Please check the source file for errors...<br>";
			if (!_file.isFile()) {
				sErrMsg = "The source file \"" + _file.getName() + "\" does not exist!<br>";
			} else {
				// This case is an assembler that reported success but produced no file.
				if (bOK)
					sErrMsg = "<br><center>No binary image could be found!<br>-- the builder may have crashed --</center>";
			}
			JOptionPane.showMessageDialog(
				_parent,
				"<html><b>Could not build the ROM image.</b><br>" + sErrMsg + "</html>",
				"ParaJVE - Building Error",
				JOptionPane.ERROR_MESSAGE);
		} finally {
			glass.setEnabled(true);
			w.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}

		// null is returned only after the error dialog has been shown.
		return null;
	}
}
