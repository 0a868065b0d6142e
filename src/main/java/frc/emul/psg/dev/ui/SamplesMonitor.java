/*
 * Swing window that hosts a JoglChannelsMonitor and feeds it from its own SamplesProcessor. The
 * processor's processData override stores each sample row and then asks the canvas to repaint.
 * open builds the frame, hands the processor to the PSG core and, when the window is closed, takes
 * it back. Clicking the canvas opens a modal settings dialog that changes the zoomed channel at
 * once; history size and samples per tick change only on Apply. The static monitoring field holds
 * the open frame, so monitorPSG keeps a single monitor and refocuses it instead of opening
 * another.
 */
package frc.emul.psg.dev.ui;

import frc.emul.psg.IPsgCore;
import frc.emul.psg.dev.ISamplesProcessor;
import frc.emul.vectrex.ui.config.UIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SamplesMonitor {
	/**
	 * Shared by all instances. It is set by open and cleared only by the close handler installed
	 * when a core is given; without a core, closing exits the application.
	 */
	private static JFrame monitoring;
	private SamplesProcessor processor;
	private JFrame f;
	private IChannelsMonitor channelsMon;
	public SamplesMonitor()
	{
		// The processor exists before open, so getProcessor works at once. The repaint hook checks
		// channelsMon because samples may arrive before the canvas has been built.
		processor = new SamplesProcessor() {
			@Override
			protected void processData()
			{
				super.processData();
				SamplesMonitor.this.update();
			}
		};
	}
	public void open(final IPsgCore psg)
	{ 
		// f is never cleared, so an instance opens at most once; monitorPSG creates a fresh
		// instance each time.
		if (f != null)
			return;

		// Links the canvas's maximum-curve flag to this monitor's field, which is read on each
		// paint.
		channelsMon = new JoglChannelsMonitor(processor) {
			@Override
			protected boolean paintMaxSamples() {
				return areMaxSamplesPainted();
			}
			
		};
		
		// Frame
		f = new JFrame("ParaJVE's Samples Monitor");
		f.setIconImage(UIUtils.getFrameIcon());
		monitoring = f;
		if (psg == null)
			f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		else
		{
			f.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			f.addWindowListener(new WindowAdapter()
						{
							@Override
							public void windowClosing(final WindowEvent event)
							{ 
								monitoring = null;
								// The processor is detached only if the core still uses this one,
								// so a processor installed later by someone else is left in place.
								if (psg.getSamplesProcessor() == getProcessor())
									psg.setSamplesProcessor(null);
								f.setVisible(false);
								f.dispose();
							}
						});
		}
		
		final Component displayComponent = channelsMon.getDisplayComponent(); // Canvas
		JPanel panel = new JPanel(new BorderLayout(0, 0));
		panel.add(displayComponent);
		f.getContentPane().add(panel);
		
		displayComponent.addMouseListener(new MouseAdapter() // Click opens the settings
				{
					@Override
					public void mouseClicked(final MouseEvent event)
					{
						handle(event);
					}

					private void handle(final MouseEvent event)
					{
						// Consuming the event keeps the settings dialog from being opened twice
						// for the same click.
						if (!event.isConsumed())
						{
							event.consume();
							// The modal dialog is opened later from the event queue rather than
							// inside this click handler.
							editSettings(false);
						}
					}
				});
		
		f.pack();
		// This fixed size replaces the size computed by pack.
		f.setSize(400, 580);
		// channelsMon is already assigned when the core receives the processor, so the first
		// processData call finds a canvas to repaint.
		if (psg != null)
			psg.setSamplesProcessor(getProcessor());

		f.setVisible(true); // Show
	}
	public void reset()
	{
		processor.reset();
	}
	public ISamplesProcessor getProcessor()
	{ return processor; }
	public void setMaxSamplesPainted(boolean paintMaxSamples) {
		this.paintMaxSamples = paintMaxSamples;
	}

	public boolean areMaxSamplesPainted() { return paintMaxSamples; }

	/**
	 * Only schedules a repaint; drawing happens later in display.
	 */
	protected void update() {
		if (channelsMon != null)
			channelsMon.updateDisplay();
	
	}
	
	/**
	 * Edit the monitor settings.
	 * <P>
	 * The dialog can be opened out of the currently executing GUI handler,
	 * so as not to block the GUI handler which is drawing the canvas.
	 * </P>
	 * 
	 * @param immediate
	 *            True to edit the settings "now", or false to launch the edition out of the current event handler.
	 */
	public final void editSettings(final boolean immediate)
	{
		if (immediate)
			editSettings();
		else
			SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						Toolkit.getDefaultToolkit().sync();
						Thread.yield();
						editSettings();
					}
				});
	}
	
	/**
	 * Edit the monitor settings.
	 * <P>
	 * This method should be invoked directly from the EDT (Event Dispatch
	 * Thread).
	 * </P>
	 * 
	 * @see #editSettings(boolean)
	 */
	private final void editSettings()
	{
		
		
		// Dialog
		final JDialog dlg = new JDialog(monitoring, "Monitor Settings", true);

		// History size
		final JSlider sHistory = new JSlider(2, 10000, 2);
		// Both sliders start at their minimums; the real processor values are applied at the end
		// of construction, once the listeners exist, so the spinners follow.
		final JSlider sRefresh = new JSlider(1, 2500, 1);
		
		
		// Monitored channel selection
		final JComboBox cZoom = new JComboBox(CHANNELS);

		// Action buttons
		final JButton bClose = new JButton("Close");
		final JButton bApply = new JButton("Apply");
		
		
		// Spinner models are built from the sliders' initial values. Step 5 for history and 1 for
		// samples per tick.
		final JSpinner spHistory = new JSpinner(new SpinnerNumberModel(
				sHistory.getValue(), sHistory.getMinimum(), sHistory.getMaximum(),
				5));

		final JSpinner spRefresh = new JSpinner(new SpinnerNumberModel(
				sRefresh.getValue(), sRefresh.getMinimum(), sRefresh.getMaximum(),
				1));

		// --- Field Editors --------------------------------------------------
		final JPanel panel1 = new JPanel(new BorderLayout(10, 10));
		{
			panel1.setBorder(new EmptyBorder(10, 10, 0, 10));
			panel1.add(new JLabel("Maximized channel :"), BorderLayout.WEST);
			panel1.add(cZoom, BorderLayout.CENTER);

			// Set default selection
			IChannelsMonitor.Channel channel = channelsMon.getZoomedChannel();
			// The search runs backwards through CHANNELS. Channel.equals compares against the enum
			// value, so CHANNEL_B stops at i = 3; with no match, i ends at −1 and no item is
			// selected.
			int i = CHANNELS.length;
			while (i-- > 0)
				if (CHANNELS[i].equals(channel))
					break;
			// The selection is set before the action listener is attached, so opening the dialog
			// does not call setZoomedChannel.
			cZoom.setSelectedIndex(i);
			
			cZoom.addActionListener(new ActionListener()
			{
				public void actionPerformed(final ActionEvent event)
				{
					Channel channel = (Channel) cZoom.getSelectedItem();
					// Zoom takes effect immediately, without Apply, and the canvas repaints only
					// if the channel changed.
					channelsMon.setZoomedChannel(channel.value);
				}
			});
		}
		
		final JPanel panel2 = new JPanel(new SpringLayout());
		{
			panel2.setBorder(new CompoundBorder(new EmptyBorder(0, 10, 0, 10),
					new CompoundBorder(new BevelBorder(BevelBorder.LOWERED), new EmptyBorder(
							10, 10, 10, 10))));

			// Each slider and its spinner mirror each other. The loop stops because both models
			// fire change events only when the value actually differs.
			sHistory.addChangeListener(new ChangeListener()
			{
				public void stateChanged(final ChangeEvent event)
				{ spHistory.setValue(new Integer(sHistory.getValue())); }
			});

			sRefresh.addChangeListener(new ChangeListener()
			{
				public void stateChanged(final ChangeEvent event)
				{ spRefresh.setValue(new Integer(sRefresh.getValue())); }
			});

			spHistory.addChangeListener(new ChangeListener()
			{
				public void stateChanged(final ChangeEvent event)
				{ sHistory.setValue(((Integer) spHistory.getValue()).intValue()); }
			});

			spRefresh.addChangeListener(new ChangeListener()
			{
				public void stateChanged(final ChangeEvent event)
				{ sRefresh.setValue(((Integer) spRefresh.getValue()).intValue()); }
			});

			// Finishing
			panel2.add(new JLabel("History Size :"));
			panel2.add(sHistory);
			panel2.add(spHistory);
			panel2.add(new JLabel("Samples/Tick :"));
			panel2.add(sRefresh);
			panel2.add(spRefresh);
			// Two rows of three cells, filled in add order: label, slider, spinner.
			UIUtils.makeCompactGrid(panel2, 2, 3, 0, 0, 6, 4);
		}

		// Values
		sHistory.setValue(processor.getHistorySize());
		// The threshold is shown and edited as "Samples/Tick".
		sRefresh.setValue(processor.getThreshold());

		// --- Button Panel ---------------------------------------------------
		final JPanel panel3 = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		{
			panel3.setBorder(new EmptyBorder(0, 10, 10, 10));

			panel3.add(bApply);
			panel3.add(Box.createHorizontalStrut(10));
			panel3.add(bClose);

			// Button associations
			bClose.addActionListener(new ActionListener()
			{
				public void actionPerformed(final ActionEvent e)
				{
					// Hiding the modal dialog makes setVisible(true) below return, after which the
					// dialog is disposed.
					dlg.setVisible(false);
				}
			});

			bApply.addActionListener(new ActionListener()
			{
				public void actionPerformed(final ActionEvent e)
				{
					// setHistorySize always resets the write index and the full flag, so Apply
					// restarts the traces even when the size is unchanged.
					processor.setHistorySize(sHistory.getValue());
					processor.setThreshold(sRefresh.getValue());
				}
			});
		}
		
		// Global panel
		final JPanel panel = new JPanel(new BorderLayout(10, 10));
		{
			panel.add(panel1, BorderLayout.NORTH);
			panel.add(panel2, BorderLayout.CENTER);
			panel.add(panel3, BorderLayout.SOUTH);
		}

		// Finishing dialog
		dlg.getContentPane().add(panel);
		dlg.pack();
		UIUtils.center(dlg, dlg.getOwner(), 0, 0);
		dlg.setResizable(false);
		dlg.setVisible(true);
		dlg.dispose();
	}
	
	public static final void monitorPSG(final IPsgCore core)
	{
		// Only one monitor window exists at a time; a second request just focuses the open one.
		if (monitoring == null)
			new SamplesMonitor().open(core);
	
		else monitoring.requestFocus();
	}
	

	public static final boolean isMonitoring()
	{
		if (monitoring == null)
			return false;
	
		else return true;
	}
	private boolean paintMaxSamples = true;

	/**
	 * Combo-box item pairing an enum constant with its label. toString adds a leading space as
	 * padding. equals also accepts the bare enum constant, which the selection search relies on.
	 */
	class Channel
	{
		final IChannelsMonitor.Channel value;
		private final String            label;
		Channel(final IChannelsMonitor.Channel id, final String label)
		{ this.value = id;  this.label = label; }
		public String toString()
		{ return new StringBuilder(" ").append(label).toString(); }
		public boolean equals(final Object other)
		{ return this==other ? true : value.equals(other); }
	}

	// ================================================================================================================ 
	// Constants

	private final Channel[] CHANNELS = new Channel[] {
			new Channel(IChannelsMonitor.Channel.CHANNEL_NONE, "-none-"), 
			new Channel(IChannelsMonitor.Channel.CHANNEL_MIX, "Mixing Channel"),
			new Channel(IChannelsMonitor.Channel.CHANNEL_A, "Channel A"), 
			new Channel(IChannelsMonitor.Channel.CHANNEL_B, "Channel B"), 
			new Channel(IChannelsMonitor.Channel.CHANNEL_C, "Channel C"), 
		};
	}
