/*
 * Opens the game selector twice on the loaded configuration. Choosing CARTRIDGE and pressing Run
 * Game must return that configuration's own game object and set the cartridge file; Cancel must
 * return null.
 */
package frc.emul.vectrex.ui.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import frc.emul.config.Configuration;
import frc.emul.config.data.CfgItemGame;
import frc.emul.vectrex.Gui;
import frc.emul.vectrex.Machine;

import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class UIGameSelectorTest {

	@Test
	void returnsTheGameTheUserRunsAndNothingOnCancel() throws Exception {
		final Configuration conf = Machine.load();
		final UIGameSelector selector = new UIGameSelector();

		// chooseGame does not return until the dialog closes, so it runs on another thread while
		// this thread drives the dialog.
		CompletableFuture<CfgItemGame> chosen = CompletableFuture.supplyAsync(() -> selector.chooseGame(null, conf));
		JFrame dlg = Gui.waitFor(JFrame.class, f -> f.getTitle().endsWith("Game selection"));
		final JComboBox<?> games = Gui.find(dlg.getContentPane(), JComboBox.class, c -> true);
		final JButton run = Gui.find(dlg.getContentPane(), JButton.class, b -> b.getText().contains("Run Game"));
		// Swing components are changed on the event thread; doClick(0) presses the button without
		// holding it down.
		SwingUtilities.invokeAndWait(() -> {
			games.setSelectedItem(conf.getGame("CARTRIDGE"));
			run.doClick(0);
		});
		// The 10-second limit turns a dialog that never closes into a failure instead of a hung
		// test.
		assertSame(conf.getGame("CARTRIDGE"), chosen.get(10, TimeUnit.SECONDS));
		assertEquals(new File("stubs/roms/cartridge.bin"), selector.getCartridgeFile());

		chosen = CompletableFuture.supplyAsync(() -> selector.chooseGame(null, conf));
		dlg = Gui.waitFor(JFrame.class, f -> f.getTitle().endsWith("Game selection"));
		final JButton cancel = Gui.find(dlg.getContentPane(), JButton.class, b -> b.getText().equals("Cancel"));
		SwingUtilities.invokeAndWait(() -> cancel.doClick(0));
		assertNull(chosen.get(10, TimeUnit.SECONDS));
	}
}
