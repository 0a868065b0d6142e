/*
 * Shows a non-modal dialog for choosing how the emulator paces its frames and for setting that
 * method's parameters. Choosing an entry in the method combo rebuilds a shared controls panel and
 * stores a handler that writes those controls into the emulator's Timing. apply runs the current
 * handler and enables Save, which stores the Timing into the configuration and saves it. With
 * Auto-Apply on, every control change applies immediately. Each instance tracks its own open
 * window in currentWin and keeps its Auto-Apply choice between openings.
 */
package frc.emul.vectrex.ui.config;

import frc.emul.config.Configuration;
import frc.emul.vectrex.swing.UI;
import frc.emul.vectrex.ui.Timing;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class UIFrameRate
{
	/**
	 * Kept across openings of the same instance and restored into the toggle when the next dialog
	 * is built.
	 */
	private boolean			autoApply;

	/*
	 * The instance's state + default value
	 */
	private JButton			bSave;
	/**
	 * Set when a dialog is built and cleared by its windowClosed listener, so isOpened reflects
	 * only a live, visible window.
	 */
	private Window			currentWin;
	private JComboBox		cbMethod;
	/**
	 * Handler for the currently selected timing method; null until a method is chosen in the
	 * combo.
	 */
	private SettingsHandler	handler;
	private UI		emulUI;

	/*~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~*/

	/** For testing ... */
	public static void main(String[] args)
	{
		try
		{
			// If the system look and feel cannot be set, the exception is ignored and the default
			// look and feel stays.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception e)
		{
		}

		new UIFrameRate().openSelector(null, null);
	}


	public boolean isOpened()
	{
		if (currentWin != null && currentWin.isVisible()) return true;

		return false;
	}

	private void apply()
	{
		if (handler != null)
		{
			handler.apply();
			// Save is enabled only after something has been applied, so saving always stores
			// settings already pushed into Timing.
			if (bSave != null) bSave.setEnabled(true);
		}
		else
			System.out.println("NO HANDLER AVAILABLE FOR TIMING !!!!");
	}

	private void loadCurrentSettings(Timing timing, JComboBox cbMethod)
	{
		// The combo's entry order (fixed frame duration, fixed wait delay, no timing) must match
		// the values getMethod returns. Because the combo starts with no selection, this call is a
		// change: it fires the combo listener, which installs that method's controls.
		cbMethod.setSelectedIndex(timing.getMethod());
	}

	public synchronized void openSelector(Window owner, UI emulUI)
	{
		if (isOpened())
		{
			currentWin.toFront();
			currentWin.requestFocus();
			return;
		}

		/*
		 * Create the dialog window.
		 */
		final JDialog dlg;

		if (owner instanceof JDialog)
			dlg = new JDialog((JDialog) owner, "ParaJVE - FrameRate Settings", false);
		else
			dlg = new JDialog((JFrame) owner, "ParaJVE - FrameRate Settings", false);

		dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dlg.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosed(WindowEvent e)
			{
				// Only the current window clears the field, so a stale dialog closing late cannot
				// forget a newer one.
				if (currentWin == e.getWindow()) currentWin = null;
			}
		});
		// Dropped so a handler bound to the previous dialog's controls is never applied; the combo
		// listener sets a new one.
		handler = null;

		currentWin = dlg;
		this.emulUI = emulUI;

		/*
		 * Create the buttons.
		 */
		JPanel sp = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));

		final JToggleButton bAutoApply = new JToggleButton("Auto-Apply");
		final JButton bApply = new JButton("Apply");
		final JButton bClose = new JButton("Close");

		bSave = new JButton("Save");
		sp.add(bSave);
		sp.add(Box.createHorizontalStrut(10));
		sp.add(bAutoApply);
		sp.add(Box.createHorizontalStrut(10));
		sp.add(bApply);
		sp.add(Box.createHorizontalStrut(10));
		sp.add(bClose);

		bSave.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (bSave.isEnabled())
				{
					// Disabled again until the next apply makes there be something new to save.
					bSave.setEnabled(false);
					Configuration cfg = emulUI.getConfig();
					
					// The live Timing is copied into cfg.timing before saving, so only applied
					// values reach the saved configuration.
					emulUI.getTiming().store(cfg.timing);
					cfg.save();
				}
			}
		});
		bAutoApply.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Turning Auto-Apply on applies the current controls at once and disables the now
				// redundant Apply button.
				autoApply = bAutoApply.isSelected();
				bApply.setEnabled(!autoApply);
				if (autoApply) apply();
			}
		});
		bApply.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ev)
			{
				apply();
			}
		});
		bClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ev)
			{
				dlg.dispose();
			}
		});
		if (autoApply)
		{
			bAutoApply.setSelected(true);
			bApply.setEnabled(false);
		}

		/*
		 * Finalise the dialog creation
		 */
		Container cp = dlg.getContentPane();

		cp.setLayout(new BorderLayout(10, 10));
		cp.add(buildMainComp(), BorderLayout.CENTER);
		cp.add(sp, BorderLayout.SOUTH);
		UIUtils.setContainerBorder(cp);

		/*
		 * Needed controls are available now. Don't forget to disable "save"
		 * button
		 */
		bSave.setEnabled(false);

		dlg.pack();
		UIUtils.center(dlg, owner, 0, 0);
		// Runs after pack, so the dialog is sized before any method controls exist; the controls
		// panel's minimum size reserves their room.
		loadCurrentSettings(emulUI.getTiming(), cbMethod);

		dlg.setResizable(false);

		/*
		 * Show the window.
		 */
		dlg.setVisible(true);
	}

	/*~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~*/

	private JComponent buildMainComp()
	{
		JPanel cp = new JPanel(new BorderLayout(10, 10));

		/*
		 * the top pane : method + property
		 */
		JPanel tpc = new JPanel(new BorderLayout(10, 10));
		final JPanel ctrlsPanel = new JPanel(new BorderLayout(0, 0))
		{
			@Override
			public Dimension getPreferredSize()
			{
				Dimension s = super.getPreferredSize();

				// Enforces at least 200 by 100 pixels, because the dialog is packed while this
				// panel is still empty and is not packed again.
				return new Dimension(Math.max(200, s.width), Math.max(100, s.height));
			}
		};

		cbMethod = new JComboBox<String>(new String[] { " Fixed Frame Duration  --  preferred", " Fixed Wait Delay  --  not advised", " No Timing  --  for profiling / debuging" });

		// Starting with no selection guarantees the first setSelectedIndex is a change and
		// triggers the controls build.
		cbMethod.setSelectedIndex(-1);
		cbMethod.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				int idx = cbMethod.getSelectedIndex();

				// The panel is hidden while its contents are replaced and shown again once the new
				// controls are in place.
				ctrlsPanel.setVisible(false);
				ctrlsPanel.removeAll();

				boolean autoApplyBak = autoApply;

				autoApply = false;
				try
				{
					switch (idx)
					{
						case 0: // fixed frame duration
							handler = installFixedFpsControls(ctrlsPanel);
							break;

						case 1: // fixed wait delay
							handler = installFixedDelayControls(ctrlsPanel);
							break;

						case 2: // no timing
							handler = installNoTimingControls(ctrlsPanel);
							break;
					}
					// For an index outside 0..2 the handler stays as it was and the panel is shown
					// empty.
					ctrlsPanel.setVisible(true);
				}
				finally
				{
					autoApply = autoApplyBak;
				}

				if (autoApply) apply();
			}
		});

		tpc.add(new JLabel("Timing method"), BorderLayout.WEST);
		tpc.add(cbMethod, BorderLayout.CENTER);

		ctrlsPanel.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.LOWERED), new EmptyBorder(10, 10, 10, 10)));

		cp.add(tpc, BorderLayout.NORTH);
		cp.add(ctrlsPanel, BorderLayout.CENTER);

		return cp;
	}

	private SettingsHandler installFixedFpsControls(JPanel ctrlsPanel)
	{
		JPanel ps = new JPanel(new SpringLayout());
		final Timing timing = emulUI.getTiming();
		final JComboBox cb = new JComboBox<String>(new String[] { " NanoSeconds", " MilliSeconds" });
		final JLabel lblFPS = new JLabel("");
		// The slider starts at -1 so the following setValue is always a change and fires the
		// listener that sets the label.
		final JSlider slider = new JSlider(-1, 110, -1);

		cb.setSelectedIndex(timing.isNanoResolution() ? 0 : 1);
		cb.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (autoApply) apply();
			}
		});

		slider.setMajorTickSpacing(10);
		slider.setPaintTicks(true);
		slider.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				int value = slider.getValue();

				// A value of 0 or less is replaced by 1, which fires this listener again with 1.
				// For example, dragging to 0 ends with the label reading "Desired FPS: 1".
				if (value <= 0)
					slider.setValue(1);
				else
				{
					lblFPS.setText(new StringBuilder("Desired FPS: ").append(value).toString());
					if (autoApply) apply();
				}
			}
		});

		// A stored rate above 110 is clamped to 110 by the slider. Raising the minimum to 0
		// afterwards changes the model, so the listener runs once more with the same value.
		slider.setValue(timing.getFPS());
		slider.setMinimum(0);

		/*
		 * Layout the components.
		 */
		ps.add(new JLabel("Timing Resolution"));
		ps.add(cb);
		ps.add(lblFPS);
		ps.add(slider);
		UIUtils.makeCompactGrid(ps, 2, 2, 0, 0, 10, 6);

		ctrlsPanel.add(ps, BorderLayout.NORTH);

		cb.setToolTipText("<html><b></u>&nbsp;WARNING</u> :</b> NanoSeconds resolution may give random results on multi-core systems&nbsp;</html>");
		return new SettingsHandler()
		{
			public void apply()
			{
				// Index 0 of the resolution combo means nanosecond resolution; the rate and
				// resolution are written before the method is switched.
				timing.setFPS(slider.getValue(), (cb.getSelectedIndex() == 0));
				timing.setMethod(Timing.FIXED_FPS);
			}
		};
	}

	private SettingsHandler installFixedDelayControls(JPanel ctrlsPanel)
	{
		JPanel ps = new JPanel(new BorderLayout(10, 10));
		final Timing timing = emulUI.getTiming();
		// The stored delay must lie within 1..2000 ms or the model constructor throws
		// IllegalArgumentException.
		final SpinnerNumberModel mdl = new SpinnerNumberModel(timing.getMillisDelay(), 1.0D, 2000.0D, 1.0D);
		JSpinner spinner = new JSpinner(mdl)
		{
			@Override
			public Dimension getPreferredSize()
			{
				Dimension s = super.getPreferredSize();

				s.height += 4;
				return s;
			}
		};

		/*
		 * Layout the components.
		 */
		ps.add(new JLabel("Delay to wait after each frame (ms)"), BorderLayout.WEST);
		ps.add(spinner, BorderLayout.CENTER);
		ps.add(Box.createVerticalGlue(), BorderLayout.SOUTH);

		mdl.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				if (autoApply) apply();
			}
		});

		ctrlsPanel.add(ps, BorderLayout.NORTH);

		return new SettingsHandler()
		{
			public void apply()
			{
				timing.setMethod(Timing.FIXED_DELAY);
				// The spinner holds a Double, and longValue truncates it to whole milliseconds.
				timing.setMillisDelay(((Double) mdl.getValue()).longValue());
			}
		};
	}

	private SettingsHandler installNoTimingControls(JPanel ctrlsPanel)
	{
		// This method has no parameters, so only a warning is shown and applying just selects the
		// no-timing method.
		ctrlsPanel.add(new AALabel("<html><center>" + "<b><u>WARNING</b></u><br>" + "<br>With this setting, the emulation will go as fast as possible, but will look very choppy, eat 100% CPU, and is likely to be unplayable on fast computers.</html>"), BorderLayout.NORTH);
		return new SettingsHandler()
		{
			public void apply()
			{
				emulUI.getTiming().setMethod(Timing.NO_TIMING);
			}
		};
	}

	/*~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~*/

	private interface SettingsHandler
	{
		/**
		 * Each implementation captures its own controls and reads their current values only when
		 * apply is called.
		 */
		void apply();
	}

}
