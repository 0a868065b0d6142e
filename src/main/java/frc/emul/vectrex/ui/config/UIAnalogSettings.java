/*
 * Builds a non-modal dialog that edits the two axis sensitivities used when the mouse drives a
 * joystick in analog mode. openSettingsEditor assembles a help pane, a controls pane and an OK
 * button. It keeps the open dialog in a static field, so a second call only focuses it. The
 * controls pane pairs a slider and a spinner for each axis and keeps them in step. It writes each
 * new value straight into the given sensitivity object, calling a change listener first; the
 * static builders can also produce these panes on their own.
 */
package frc.emul.vectrex.ui.config;

import frc.emul.config.data.CfgItemKeymapping;
import frc.emul.config.data.CfgItemSensitivity;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Define a window to edit settings for the joystick's Analog Mode.<p>
 * <b><u>Note :</u></b> There can be at most one instance of this window, at any
 * time.
 */
public class UIAnalogSettings
{
	/*~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~*/

	private static JDialog dialog;

	/*~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~*/

	/**
	 * Called when the configuration is modified ... use it to monitor which
	 * settings (for which emulator) have been modified ...
	 */
	public void configChanged() {}

	/*~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~*/
	/**
	 * If :<br>
	 * - There is no instance of this window opened, opens the window and return
	 * immediatly<br>
	 * - Else, only requests the focus for the already opened window
	 *
	 * @param owner The window's owner
	 * @param kmap The settings (for dedicated emulator machine) for which
	 *            settings management is needed
	 */
	public final void openSettingsEditor(java.awt.Window owner, final CfgItemKeymapping kmap)
	{
		// dialog is static, so this check covers every instance: while any editor is open, further
		// calls only focus it and build nothing.
		if (dialog != null)
		{
			dialog.requestFocus();
			return;
		}

		/*
		 * Create the dialog window.
		 */
		final JDialog dlg;

		// Any owner that is not a JDialog is cast to JFrame, so a null owner is accepted, but any
		// other Window subtype would throw ClassCastException.
		if (owner instanceof JDialog)
			dlg = new JDialog((JDialog) owner, "ParaJVE - Mouse Settings", false);
		else
			dlg = new JDialog((JFrame) owner, "ParaJVE - Mouse Settings", false);

		/*
		 * Create the "close" button.
		 */
		JPanel southPanel = new JPanel(new BorderLayout(0, 0));

		final JButton bOK = new JButton(" O K ");
		southPanel.add(bOK, BorderLayout.EAST);
		bOK.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ev)
			{
				// Clearing the static field before disposing is what lets the next call build a
				// new dialog; the title-bar close also ends up here.
				dialog = null;
				dlg.dispose();
			}
		});
		// Closing is left to the listener below, which clicks OK, so closing from the title bar
		// also resets dialog instead of just hiding the window.
		dlg.setDefaultCloseOperation(dlg.DO_NOTHING_ON_CLOSE);
		dlg.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent ev)
			{
				bOK.doClick(0);
			}
		});

		/*
		 * Create the central setting part.
		 */
		ChangeListener changeListener = new ChangeListener()
		{
			public final void stateChanged(ChangeEvent e)
			{
				configChanged();
			}
		};

		// The controls write to kmap.analogMouseSensitivity in place and there is no cancel, so
		// each change made in the dialog is kept.
		JComponent mpc = buildControlsPane(kmap.analogMouseSensitivity, changeListener);

		JComponent ncp = buildCommentsPane();

		JPanel centralPanel = new JPanel(new BorderLayout(10, 10));
		centralPanel.add(ncp, BorderLayout.NORTH);
		centralPanel.add(mpc, BorderLayout.CENTER);
		centralPanel.add(southPanel, BorderLayout.SOUTH);

		centralPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

		/*
		 * Finalise the dialog creation
		 */
		dlg.getContentPane().add(centralPanel);

		dlg.pack();
		UIUtils.center(dlg, dlg.getOwner(), 0, 0);

		// Pressing Enter anywhere in the dialog triggers OK, which closes it.
		dlg.getRootPane().setDefaultButton(bOK);
		dlg.setResizable(false);

		/*
		 * Show the window.
		 */
		dialog = dlg;
		// The dialog is non-modal, so this returns at once and the method ends while the window
		// stays open.
		dlg.setVisible(true);

	}

	public static final JComponent buildControlsPane(CfgItemSensitivity kms, final ChangeListener changeListener)
	{
		// Sliders work in hundredths: 5..500 stands for a sensitivity of 0.05..5.00, and the
		// spinners use the same bounds with a 0.05 step. A starting axis value outside that range
		// makes the slider or spinner constructor throw IllegalArgumentException.
		final JSlider sAxisX = new JSlider(5, 500, (int)(100 * kms.axisX));
		final JSlider sAxisY = new JSlider(5, 500, (int)(100 * kms.axisY));

		final JSpinner spAxisX = new JSpinner(new SpinnerNumberModel(
			kms.axisX,
			sAxisX.getMinimum() / 100.0,
			sAxisX.getMaximum() / 100.0,
			0.05D));
		final JSpinner spAxisY = new JSpinner(new SpinnerNumberModel(
			kms.axisY,
			sAxisY.getMinimum() / 100.0,
			sAxisY.getMaximum() / 100.0,
			0.05D));

		JPanel ps = new JPanel(new SpringLayout());
		ps.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.LOWERED), new EmptyBorder(10, 10, 10, 10)));

		/*~~~~~~~~~~~~~~~~*/
		/*
		 * Connect the controls
		 */
		sAxisX.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				// Slider to spinner: a slider at 150 sets the spinner to 1.5, whose listener sets
				// the slider back to 150; the slider value is unchanged, so no further event fires
				// and the loop stops.
				spAxisX.setValue(sAxisX.getValue() / 100.0);
			}
		});
		spAxisX.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				// Only the spinner listener writes the model: it syncs the slider first, then
				// stores the value only when it differs from kms.axisX, so a round trip through
				// the slider causes no second notification.
				float val = ((Double) spAxisX.getValue()).floatValue();
				sAxisX.setValue((int) (100 * val));

				if (kms.axisX != val)
				{
					// The listener is told before the new value is stored, so at that moment kms
					// still holds the old value; a null listener is allowed and simply skipped.
					if (changeListener != null) changeListener.stateChanged(null);
					kms.axisX = val;
				}
			}
		});
		sAxisY.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				// Same pairing as the X axis, storing into kms.axisY.
				spAxisY.setValue(sAxisY.getValue() / 100.0);
			}
		});
		spAxisY.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				float val = ((Double) spAxisY.getValue()).floatValue();
				sAxisY.setValue((int) (100 * val));

				if (kms.axisY != val)
				{
					if (changeListener != null) changeListener.stateChanged(null);
					kms.axisY = val;
				}
			}
		});

		/*
		 * Layout the components.
		 */
		ps.add(new JLabel("X axis sensitivity :"));
		ps.add(sAxisX);
		ps.add(spAxisX);

		ps.add(new JLabel("Y axis sensitivity :"));
		ps.add(sAxisY);
		ps.add(spAxisY);

		// The six components were added row by row, matching the 2 rows by 3 columns passed here.
		UIUtils.makeCompactGrid(ps, 2, 3, 0, 0, 6, 4);

		return ps;
	}

	public static final JComponent buildCommentsPane()
	{
		return buildCommentsLabel(
			" How to use the mouse as an analog joystick... ",
			"<html><b>To activate the analog mode for Joystick #1, double-click the game<br>area with the Left mouse button (or use the Right mouse button for<br>Joystick #2).</b><br><br>When in analog mode, click the Middle mouse button to reset both axis, or any<br>other mouse button to return to digital mode.</html>");
	}

	/**
	 * Single-label form: the text sits in an etched frame with 10-pixel padding and no title bar.
	 */
	public static final JLabel buildCommentsLabel(String comment)
	{
		JLabel cl;

		cl = new AALabel(comment);
		cl.setBorder(new CompoundBorder(new EtchedBorder(EtchedBorder.LOWERED), new EmptyBorder(10, 10, 10, 10)));

		return cl;
	}

	public static final JComponent buildCommentsLabel(String title, String cmt)
	{
		JLabel cl, tl;

		cl = new AALabel(cmt);
		tl = new AALabel(title);

		JPanel pm = new JPanel(new BorderLayout(0, 0));

		// JLabel is not opaque by default, so without this call the dark title background would
		// not be painted.
		tl.setOpaque(true);
		tl.setFont(tl.getFont().deriveFont(Font.BOLD | Font.ITALIC));
		tl.setBackground(Color.DARK_GRAY);
		tl.setForeground(Color.WHITE);
		tl.setBorder(new BevelBorder(BevelBorder.RAISED));
		cl.setBorder(new EmptyBorder(10, 10, 10, 10));
		pm.add(tl, BorderLayout.NORTH);
		pm.add(cl, BorderLayout.CENTER);

		pm.setBorder(new CompoundBorder(new EtchedBorder(EtchedBorder.LOWERED), new EmptyBorder(1, 1, 1, 1)));

		return pm;
	}
}
