/*
 * Shows a modal graphics options dialog with an "Overlay" panel and a "Persistence" panel of
 * sliders and a spinner, plus a Close button. displayOptions builds the content through buildMain,
 * packs the dialog, widens it and positions it on screen, then shows it. Because the dialog is
 * modal, setVisible blocks the caller until Close disposes the dialog. The controls always start
 * at fixed default values.
 */
package frc.emul.vectrex.ui.config;

import frc.emul.config.Configuration;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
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
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * The Vectrex Graphics options panel.
 */
public class UIGraphicsOptions {
	
	//===========================================================================
	/**
	 * Displays the graphics options dialog. 
	 * 
	 * @param main The calling frame.
	 * @param config The configuration data.  
	 */
	//===========================================================================
	public void displayOptions(JFrame main, final Configuration config) {
		// Create the dialog box and buttons
		final JDialog dlg = new JDialog(main, "ParaJVE - Graphics Options", true);
		// Placing Close at the east edge of a BorderLayout panel keeps it right-aligned at its
		// preferred size.
		final JPanel buttonPanel = new JPanel(new BorderLayout(0, 0));
		final JButton bClose = new JButton("Close");
		buttonPanel.add(bClose, BorderLayout.EAST);
		bClose.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ev) {
			dlg.dispose();
		}});
		
		// Layout and configure the dialog panel
		Container dlgPane = dlg.getContentPane();
		// The layout leaves a 10-pixel horizontal gap and a 5-pixel vertical gap between regions.
		dlgPane.setLayout(new BorderLayout(10, 5));
		dlgPane.add(buildMain(config), BorderLayout.NORTH);
		dlgPane.add(buttonPanel,       BorderLayout.SOUTH);
		UIUtils.setContainerBorder(dlgPane);

		// Pack dialog box
		dlg.pack();
		// pack() must run before this so the size is the preferred size, which is then widened by
		// 50 pixels.
		Dimension d = dlg.getSize();

		// Center dialog box
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension screenSize = tk.getScreenSize();		
		d.width += 50;
		// x centers the dialog by halving the spare width; y puts the top at one third of the
		// spare height. For example, a 1280x1024 screen and a 350x300 dialog give
		// x=(1280-350)>>1=465 and y=(1024-300)/3=241.
		dlg.setBounds((screenSize.width - d.width) >> 1, (screenSize.height - d.height) / 3, d.width, d.height);
		dlg.setResizable(false);

		// Show dialog box
		dlg.setVisible(true);	
	}
	
	//===========================================================================
	/** Build the main panel content. 
	 * @param config The configuration data.
	 */
	//===========================================================================
	private JComponent buildMain(Configuration config) {
		JPanel pan = new JPanel();
		
		// PAGE_AXIS stacks the overlay panel above the persistence panel.
		pan.setLayout(new BoxLayout(pan, BoxLayout.PAGE_AXIS));
		
		// Build the overlay panel.
		JPanel ppan = new JPanel(new SpringLayout());
		ppan.setBorder(new TitledBorder(new EtchedBorder(), "Overlay"));
		// Each slider spans 0 to 1000 and starts at the midpoint, 500.
		JSlider slOffset = new JSlider(0, 1000, 500);
		JSlider slXScale = new JSlider(0, 1000, 500);
		JSlider slYScale = new JSlider(0, 1000, 500);
		ppan.add(new JLabel("Y Translation")); ppan.add(slOffset);
		ppan.add(new JLabel("X Scaling")); ppan.add(slXScale);
		ppan.add(new JLabel("Y Scaling")); ppan.add(slYScale);
		// The 3x2 grid must match the six components added above, one label and one control per
		// row.
		UIUtils.makeCompactGrid(ppan, 3, 2, 6, 6, 6, 6);
		
		// Build the persistence panel.
		JPanel pan2 = new JPanel(new SpringLayout());
		pan2.setBorder(new TitledBorder(new EtchedBorder(), "Persistence"));
		JSlider slBrightness = new JSlider(0, 1000, 500);
		JSlider slFading = new JSlider(0, 1000, 500);
		// The spinner starts at 1 and accepts 0 to 100 in steps of 1.
		JSpinner spPersistBuffSize = new JSpinner(new SpinnerNumberModel(1, 0, 100, 1));
		pan2.add(new JLabel("Persistence buffer size")); pan2.add(spPersistBuffSize);
		pan2.add(new JLabel("Normal vectors Shininess")); pan2.add(slBrightness);
		pan2.add(new JLabel("Persistent vectors Shininess")); pan2.add(slFading);
		UIUtils.makeCompactGrid(pan2, 3, 2, 6, 6, 6, 6);
		
		// Add everything to the main panel
		pan.add(ppan);
		pan.add(pan2);
		
		return pan;
	}
	
}
