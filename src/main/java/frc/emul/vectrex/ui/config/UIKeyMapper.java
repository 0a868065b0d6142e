package frc.emul.vectrex.ui.config;

import frc.emul.config.Configuration;
import frc.emul.config.data.CfgItemJoystick;
import frc.emul.config.data.CfgItemKey;
import frc.emul.config.data.CfgItemKeymapping;
import frc.emul.periph.Peripherals;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.border.TitledBorder;

/**
 * Define a modal window to edit the keyboard mapping: the emulator's keys, both joysticks and the
 * keyboard switch. A click on a key arms it; the next key pressed is bound in its place.
 */
public class UIKeyMapper
{
	/*~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~*/

	private static final String[] EMULATOR_KEYS = { "exit", "menu", "pause", "reset", "screenshot", "KEYBOARD.on", "KEYBOARD.off" };
	/**
	 * This order must match the keys returned by getKeys().
	 */
	private static final String[] JOYSTICK_KEYS = { "up", "down", "left", "right", "button1", "button2", "button3", "button4" };
	private static final String ARMED_TEXT = "Press a key...";

	/** The key button waiting for a key, and the text it showed before. */
	private JButton armed;
	/**
	 * The text to put back on the armed button if another button is armed before a key is pressed.
	 */
	private String armedText;

	/*~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~*/

	/**
	 * Called when the configuration is modified ... use it to monitor which
	 * settings (for which emulator) have been modified ...
	 */
	public void configChanged() {}

	/**
	 * Pushes the key mapping of the configuration into the plugged devices.
	 */
	public static void applyConfig(Configuration conf)
	{
		Peripherals.INSTANCE.applyConfiguration(conf);
	}

	/*~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~*/

	/**
	 * Opens the editor and returns when it is closed; conf.keyMapping is edited in place.
	 *
	 * @param owner The window's owner
	 * @param conf The configuration whose key mapping is edited
	 */
	public final void openSettingsEditor(Window owner, Configuration conf)
	{
		final CfgItemKeymapping kmap = conf.keyMapping;
		final JDialog dlg = new JDialog(owner, "Key Mapping", Dialog.ModalityType.APPLICATION_MODAL);

		final JPanel keysPanel = new JPanel(new GridLayout(1, 3, 10, 0));
		// The names and the keys are matched by index, so both arrays must list the actions in the
		// same order.
		keysPanel.add(buildKeysPane("Emulator", "", EMULATOR_KEYS, kmap, new CfgItemKey[] { kmap.keyExit, kmap.keyMenu, kmap.keyPause, kmap.keyReset, kmap.keySnapShot, kmap.keyboard.keyON, kmap.keyboard.keyOFF }));
		// The prefix makes the bound names "joy1.up", "joy1.down" and so on.
		keysPanel.add(buildKeysPane("Joystick #1", "joy1.", JOYSTICK_KEYS, kmap, getKeys(kmap.joy1)));
		keysPanel.add(buildKeysPane("Joystick #2", "joy2.", JOYSTICK_KEYS, kmap, getKeys(kmap.joy2)));

		final JPanel southPanel = new JPanel(new BorderLayout(0, 0));
		final JButton bOK = new JButton(" O K ");
		southPanel.add(bOK, BorderLayout.EAST);
		// Each key is bound the moment it is pressed, so OK only closes the dialog; there is
		// nothing to undo.
		bOK.addActionListener(e -> dlg.dispose());

		final JPanel centralPanel = new JPanel(new BorderLayout(10, 10));
		centralPanel.add(UIAnalogSettings.buildCommentsLabel(" How to change a key... ", "<html><b>Click the key of an action, then press the new key for it.</b></html>"), BorderLayout.NORTH);
		centralPanel.add(keysPanel, BorderLayout.CENTER);
		centralPanel.add(southPanel, BorderLayout.SOUTH);
		dlg.getContentPane().add(centralPanel);
		UIUtils.setContainerBorder(dlg.getContentPane());

		dlg.pack();
		UIUtils.center(dlg, owner, 0, 0);
		dlg.setResizable(false);
		dlg.setVisible(true);
	}

	private static CfgItemKey[] getKeys(CfgItemJoystick joy)
	{
		return new CfgItemKey[] { joy.keyUp, joy.keyDown, joy.keyLeft, joy.keyRight, joy.keyBtn1, joy.keyBtn2, joy.keyBtn3, joy.keyBtn4 };
	}

	/**
	 * Builds a titled grid of action names and key buttons; a key typed on an armed button is
	 * bound to prefix + its action name.
	 */
	private JComponent buildKeysPane(String title, String prefix, String[] names, final CfgItemKeymapping kmap, CfgItemKey[] keys)
	{
		final JPanel pane = new JPanel(new SpringLayout());
		pane.setBorder(new TitledBorder(title));

		for (int i = 0; i < names.length; i++)
		{
			final String name = prefix + names[i];
			// The button shows the key currently bound.
			final JButton bKey = new JButton(keys[i].getString(true));
			// A click arms the button; the key listener then waits for the next key.
			bKey.addActionListener(e -> arm(bKey));
			bKey.addKeyListener(new KeyAdapter()
			{
				@Override
				public void keyPressed(KeyEvent ke)
				{
					// A null name means the key has no name to bind, so the button stays armed.
					final String vk = CfgItemKeymapping.getVkString(ke.getKeyCode(), false);
					// Buttons that are not armed ignore keys.
					if (armed != bKey || vk == null)
						return;
					// Consumed so that the press does nothing else on the focused button.
					ke.consume();
					// Disarmed before binding; the new key name replaces the "Press a key..."
					// text, so armedText is not restored.
					armed = null;
					kmap.bind(name, vk);
					bKey.setText(vk);
					configChanged();
				}
			});
			pane.add(new JLabel(names[i] + " :"));
			pane.add(bKey);
		}
		// One row per action, two columns: the label then its button, in the order they were
		// added.
		UIUtils.makeCompactGrid(pane, names.length, 2, 6, 6, 6, 4);

		return pane;
	}

	private void arm(JButton bKey)
	{
		// Re-arming the same button would save "Press a key..." as the text to restore.
		if (armed == bKey)
			return;
		// Arming another button puts back the text of the button that was armed before.
		if (armed != null)
			armed.setText(armedText);
		armed = bKey;
		armedText = bKey.getText();
		bKey.setText(ARMED_TEXT);
	}
}
