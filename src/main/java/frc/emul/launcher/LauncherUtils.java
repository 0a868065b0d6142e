package frc.emul.launcher;

import javax.swing.JOptionPane;

/**
 * A utility methods class for the emulator's launcher
 */
public class LauncherUtils
{
	/**
	 * Prints a fatal error message to a dialog window.
	 * 
	 * @param msg
	 *            the error message (shown dialog text)
	 */
	public static final void displayError(String msg)
	{
		// The null parent makes the dialog independent of any frame, centred on screen; the call
		// blocks until the user closes it.
		JOptionPane.showMessageDialog(null, msg, "Fatal Error", JOptionPane.ERROR_MESSAGE);
	}
}
