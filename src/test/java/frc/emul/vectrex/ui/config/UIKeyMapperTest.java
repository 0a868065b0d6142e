/*
 * Rebinds Joystick #1's up key from UP to W in the key mapping editor. It then checks that
 * applyConfig passes the edited configuration to the machine's joystick, where UP no longer moves
 * the Y axis and W pushes it to 127.
 */
package frc.emul.vectrex.ui.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import frc.emul.periph.joystick.Joystick;
import frc.emul.vectrex.Gui;
import frc.emul.vectrex.Machine;

import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class UIKeyMapperTest {

	@AfterAll
	static void close() {
		Machine.closeWindows();
	}

	@Test
	void reboundKeyReachesTheJoystickThroughApplyConfig() throws Exception {
		final Machine m = new Machine(Machine.load("CARTRIDGE"));
		// openSettingsEditor is run on its own thread, which is joined once the dialog is
		// disposed.
		final Thread editor = new Thread(() -> new UIKeyMapper().openSettingsEditor(null, m.conf));
		editor.start();
		final JDialog dlg = Gui.waitFor(JDialog.class, d -> "Key Mapping".equals(d.getTitle()));
		final JPanel joy1 = Gui.find(dlg, JPanel.class, p -> p.getBorder() instanceof TitledBorder && "Joystick #1".equals(((TitledBorder) p.getBorder()).getTitle()));
		JButton up = null;
		// Each direction's label is followed by its key button in the panel's component order.
		for (int i = 0; i < joy1.getComponentCount(); i++)
			if (joy1.getComponent(i) instanceof JLabel && ((JLabel) joy1.getComponent(i)).getText().startsWith("up "))
				up = (JButton) joy1.getComponent(i + 1);
		final JButton key = up;
		assertEquals("UP", key.getText());
		SwingUtilities.invokeAndWait(() -> {
			// After the click, the next key press becomes the button's binding, as its text W then
			// shows.
			key.doClick(0);
			key.dispatchEvent(new KeyEvent(key, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_W, 'w'));
		});
		assertEquals("W", key.getText());
		SwingUtilities.invokeAndWait(() -> dlg.dispose());
		editor.join(5000);

		// The editor wrote into m.conf itself, so applying that same object carries the W binding.
		UIKeyMapper.applyConfig(m.conf);
		final Joystick joystick = (Joystick) m.vectrex.getPeripherals().getPort(0);
		joystick.keyPressed(new KeyEvent(m.display.getCanvas(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
		assertEquals(0, joystick.getAnalogY());
		joystick.keyPressed(new KeyEvent(m.display.getCanvas(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_W, 'w'));
		assertEquals(127, joystick.getAnalogY());
	}
}
