/*
 * Drives the launcher wizard on a background thread while the test thread finds its dialogs. It
 * selects the running JVM's java binary in the file chooser and clicks the button of the next
 * dialog. It then checks that launcher.bat quotes that binary and the current class path and ends
 * by forwarding all arguments with %*.
 */
package frc.emul.launcher;

import static org.junit.jupiter.api.Assertions.assertTrue;

import frc.emul.vectrex.Gui;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class LauncherCreatorTest {

	@Test
	void writesALauncherForTheChosenJavaRuntime() throws Exception {
		final File launcher = new File("launcher.bat");
		launcher.deleteOnExit();
		// Running open on its own thread leaves the test thread free to find and operate the
		// dialogs the wizard shows.
		final Thread wizard = new Thread(() -> new LauncherCreator().open(null));
		wizard.start();

		final JDialog chooserDialog = Gui.waitFor(JDialog.class, d -> d.getTitle().startsWith("Launcher wizard"));
		final JFileChooser chooser = Gui.find(chooserDialog.getContentPane(), JFileChooser.class, c -> true);
		final File java = new File(System.getProperty("java.home"), "bin/java");
		// The chooser is changed on the event dispatch thread, as Swing requires for component
		// state.
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(java);
			chooser.approveSelection();
		});
		final JDialog written = Gui.waitFor(JDialog.class, d -> d.getTitle().equals("Launcher wizard"));
		final JButton ok = Gui.find(written.getContentPane(), JButton.class, b -> true);
		SwingUtilities.invokeAndWait(() -> ok.doClick(0));
		// The join is bounded, so the file is read after at most 5 seconds even if the wizard
		// thread has not ended.
		wizard.join(5000);

		final String line = Files.readString(launcher.toPath()).trim();
		launcher.delete();
		assertTrue(line.startsWith("\"" + java.getPath() + "\" -cp \"" + System.getProperty("java.class.path") + "\" "), line);
		assertTrue(line.endsWith(" %*"), line);
	}
}
