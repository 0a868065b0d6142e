package frc.emul.launcher;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Launcher wizard: lets the user choose the Java program of a JRE 1.5 or later, then writes a
 * Windows launcher (a batch file in the working directory) that starts the emulator with it.
 */
public class LauncherCreator
{
	/**
	 * Runs the wizard; returns when the launcher is written or the user cancelled.
	 *
	 * @param owner the parent window of the wizard's dialogs, may be null
	 */
	public void open(Window owner)
	{
		// The chooser opens in the home folder of the JRE running now, which holds that JRE's own
		// Java programs.
		final JFileChooser chooser = new JFileChooser(System.getProperty("java.home"));
		chooser.setDialogTitle("Launcher wizard - Choose the Java program (javaw.exe) of a JRE 1.5 or later");
		if (chooser.showOpenDialog(owner) != JFileChooser.APPROVE_OPTION)
			return;

		// The launcher's main is the bottom frame of the calling thread.
		final StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		final File launcher = new File("launcher.bat");
		try (PrintWriter pw = new PrintWriter(launcher))
		{
			// The paths are quoted so that spaces survive, and %* passes the batch file's
			// arguments on. The class path is this JVM's class path, so the launcher holds only
			// while those paths do.
			pw.println("\"" + chooser.getSelectedFile().getPath() + "\" -cp \"" + System.getProperty("java.class.path") + "\" " + stack[stack.length - 1].getClassName() + " %*");
		}
		catch (IOException e)
		{
			// On failure nothing is confirmed and the wizard ends here.
			LauncherUtils.displayError("The launcher wizard could not write " + launcher.getAbsolutePath() + " :\n" + e.getMessage());
			return;
		}
		JOptionPane.showMessageDialog(owner, "The launcher " + launcher.getAbsolutePath() + " is written:\nstart the emulator with it from now on.", "Launcher wizard", JOptionPane.INFORMATION_MESSAGE);
	}
}
