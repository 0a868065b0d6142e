/*
 * Opens a non-modal dialog of five slider/spinner pairs that change rendering and peripheral
 * settings while the emulator runs. Each slider's listener copies its value into its spinner, and
 * each spinner's listener copies it back into the slider and then applies it, either to the
 * renderer (repainting the canvas when the value differs) or to the ramp delay fields of the
 * shared Peripherals instance. A static field keeps the open dialog so that a second call only
 * focuses it, and the Close button clears that field.
 */
package frc.emul.vectrex.swing.dev;

import frc.emul.api.ui.IDisplay;
import frc.emul.periph.Peripherals;
import frc.emul.vectrex.ui.config.UIUtils;
import frc.emul.vectrex.ui.opengl.Display;
import frc.emul.vectrex.ui.opengl.JoglListenerBlur;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.media.opengl.GLCanvas;
import javax.swing.JButton;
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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Spontaneous tweaking tool for rendering engine.
 */
public class UIGfxItemLimiter
{
	public static final void openSettingsEditor(JFrame owner, IDisplay disp)
	{
		// An already open dialog is reused; since the window's close icon does nothing, only the
		// Close button resets this field and allows a new dialog to be built.
		if (dialog != null) {
			dialog.requestFocus();
			return;
		}
		
		// Both casts require the display to be the OpenGL Display with a JoglListenerBlur
		// renderer; any other implementation throws ClassCastException here.
		final Display		display = (Display)disp;
		final JoglListenerBlur	rdr = (JoglListenerBlur)display.getRenderer();
		final GLCanvas		canvas = display.getCanvas();
	    final JDialog		dlg = new JDialog(owner, "ParaJVE - Rendering Tweaking", false);
	    final JButton		button = new JButton("Close");
		
	    // 1] Slider and spinner for the items limiter
	    final JSlider		sHistory = new JSlider(-1, 2000, rdr.getMaxItemsDrawn());
	    // The spinner takes the slider's range (-1 to 2000) and current value, with a step of 1,
	    // so both controls always accept the same integers.
	    final JSpinner		spHistory = new JSpinner(new SpinnerNumberModel(sHistory.getValue(), sHistory.getMinimum(), sHistory.getMaximum(), 1));

	    // 2] Slider/Spinner for the point size
	    final JSlider		sPtsSize = new JSlider(0, 800, (int)(100*rdr.getPointSize()));
	    // Float settings are held in the slider as hundredths: a point size of 1.5 starts the
	    // slider at 150 and the spinner at 1.5, within 0.0 to 8.0 in steps of 0.1.
	    final JSpinner		spPtsSize = new JSpinner(new SpinnerNumberModel((double)sPtsSize.getValue()/100,
	    																	(double)sPtsSize.getMinimum()/100,
	    																	(double)sPtsSize.getMaximum()/100,
	    																	0.1));

	    // 3] Slider/Spinner for the line width
	    final JSlider		sLineSize = new JSlider(0, 800, (int)(100*rdr.getLineWidth()));
	    final JSpinner		spLineSize = new JSpinner(new SpinnerNumberModel((double)sLineSize.getValue()/100,
	    																	 (double)sLineSize.getMinimum()/100,
	    																	 (double)sLineSize.getMaximum()/100,
	    																	 0.1));
	    
	    // 4] Slider/Spinner for the ramp delay (1)
	    final Peripherals	periph = Peripherals.INSTANCE;
	    // The ramp delays use the same hundredths scale, so the slider's -2000 to 2000 maps to
	    // -20.0 to 20.0 in the spinner.
	    final JSlider		sRampDelay1 = new JSlider(-2000, 2000, (int)(100*periph.ramp_delay1));
	    final JSpinner		spRampDelay1 = new JSpinner(new SpinnerNumberModel((double)sRampDelay1.getValue()/100,
	    																	(double)sRampDelay1.getMinimum()/100,
	    																	(double)sRampDelay1.getMaximum()/100,
	    																	0.1));

	    // 5] Slider/Spinner for the ramp delay (2)
	    final JSlider		sRampDelay2 = new JSlider(-2000, 2000, (int)(100*periph.ramp_delay2));
	    final JSpinner		spRampDelay2 = new JSpinner(new SpinnerNumberModel((double)sRampDelay2.getValue()/100,
	    																	(double)sRampDelay2.getMinimum()/100,
	    																	(double)sRampDelay2.getMaximum()/100,
	    																	0.1));

	    // Big panel
	    JPanel panel = new JPanel(new SpringLayout());
	    panel.setBorder(new CompoundBorder(new EmptyBorder(10, 10, 0, 10),
	    				new CompoundBorder(new BevelBorder(BevelBorder.LOWERED), new EmptyBorder(10, 10, 10, 10))));

	    // 1] History size :
	    // When the slider moves
	    sHistory.addChangeListener(new ChangeListener() {
	    	public void stateChanged(ChangeEvent e) {
				// The renderer is only updated from the spinner's listener, so a slider move
				// reaches it by way of this call; the echo back to the slider ends because neither
				// model notifies listeners when the value is unchanged.
				spHistory.setValue(new Integer(sHistory.getValue()));
			}});
	    // When the spinner moves
	    spHistory.addChangeListener(new ChangeListener() {
	    	public void stateChanged(ChangeEvent e) {
	    		// The cast to Integer holds because the spinner model was built from int values
	    		// with an int step.
	    		int n = ((Integer)spHistory.getValue()).intValue();
	    		sHistory.setValue(n);
	    		// Comparing first skips a needless repaint when the value arrives again through
	    		// the slider echo.
	    		if (n != rdr.getMaxItemsDrawn()) {
	    			rdr.setMaxItemsDrawn(n);
					canvas.repaint();
	    		}
			}});

	    // 2] Points' size
	    // When the slider moves
	    sPtsSize.addChangeListener(new ChangeListener() {
	    	public void stateChanged(ChangeEvent e) {
	    		// Dividing by 100.0 yields a Double, matching the type the spinner listener casts
	    		// to.
	    		spPtsSize.setValue(sPtsSize.getValue()/100.0);
	    	}});
	    // When the spinner moves
	    spPtsSize.addChangeListener(new ChangeListener() {
	    	public void stateChanged(ChangeEvent e) {
	    		float sz = ((Double)spPtsSize.getValue()).floatValue();
	    		// The (int) cast truncates, so any fraction below one hundredth is dropped when
	    		// the slider is positioned.
	    		sPtsSize.setValue((int)(100*sz));
	    		if (sz != rdr.getPointSize()) {
	    			rdr.setPointSize(sz);
					canvas.repaint();
	    		}
			}});

	    // 3] Lines' size
	    // When the slider moves
	    sLineSize.addChangeListener(new ChangeListener() {
	    	public void stateChanged(ChangeEvent e) {
	    		spLineSize.setValue(sLineSize.getValue()/100.0);
	    	}});
	    // When the spinner moves
	    spLineSize.addChangeListener(new ChangeListener() {
	    	public void stateChanged(ChangeEvent e) {
	    		float n = ((Double)spLineSize.getValue()).floatValue();
	    		sLineSize.setValue((int)(100*n));
	    		if (n != rdr.getLineWidth()) {
	    			rdr.setLineWidth(n);
					canvas.repaint();
	    		}
			}});

	    // 4] Ramp Delay #1
	    // When the slider moves
	    sRampDelay1.addChangeListener(new ChangeListener() {
	    	public void stateChanged(ChangeEvent e) {
	    		spRampDelay1.setValue(sRampDelay1.getValue()/100.0);
	    	}});
	    // When the spinner moves
	    spRampDelay1.addChangeListener(new ChangeListener() {
	    	public void stateChanged(ChangeEvent e) {
	    		// Unlike the renderer settings, the ramp delays are written on every change, with
	    		// no comparison and no repaint.
	    		float n = ((Double)spRampDelay1.getValue()).floatValue();
	    		sRampDelay1.setValue((int)(100*n));
	    		// The value goes straight into the field of the single shared Peripherals
	    		// instance, so it affects whatever code reads that field next.
	    		periph.ramp_delay1 = n;
			}});

	    // 5] Ramp Delay #2
	    // When the slider moves
	    sRampDelay2.addChangeListener(new ChangeListener() {
	    	public void stateChanged(ChangeEvent e) {
	    		spRampDelay2.setValue(sRampDelay2.getValue()/100.0);
	    	}});
	    // When the spinner moves
	    spRampDelay2.addChangeListener(new ChangeListener() {
	    	public void stateChanged(ChangeEvent e) {
	    		float n = ((Double)spRampDelay2.getValue()).floatValue();
	    		sRampDelay2.setValue((int)(100*n));
	    		periph.ramp_delay2 = n;
			}});

	    panel.add(new JLabel("Items Limiter :"));
	    panel.add(sHistory);
	    panel.add(spHistory);
	    
	    panel.add(new JLabel("Points Size :"));
	    panel.add(sPtsSize);
	    panel.add(spPtsSize);
	    
	    panel.add(new JLabel("Lines Width :"));
	    panel.add(sLineSize);
	    panel.add(spLineSize);
	    
	    panel.add(new JLabel("Ramp Delay #1 :"));
	    panel.add(sRampDelay1);
	    panel.add(spRampDelay1);
	    
	    panel.add(new JLabel("Ramp Delay #2 :"));
	    panel.add(sRampDelay2);
	    panel.add(spRampDelay2);
	    
	    // Five rows by three columns matches the fifteen components added above, each row a label,
	    // slider and spinner in that order.
	    UIUtils.makeCompactGrid(panel, 5, 3, 0, 0, 6, 4);

	    // Bottom panel
	    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
	    buttonPanel.setBorder(new EmptyBorder(0, 10, 10, 10));
	    buttonPanel.add(button);
	    // Button's event when "Close" is pushed
	    button.addActionListener(new ActionListener() {
	    		public void actionPerformed(ActionEvent e) {
	    			// Clearing the static field before disposing lets the next call build a fresh
	    			// dialog instead of focusing this one.
	    			dialog = null;
	    			dlg.setVisible(false);
	    			dlg.dispose();
	    		}});
	    
	    JPanel cp = new JPanel(new BorderLayout(10, 10));
	    cp.add(panel, BorderLayout.CENTER);
	    cp.add(buttonPanel, BorderLayout.SOUTH);
	    // No classic behavior when the dialog box is closed (e.g.: using the icon at the top-right corner)
	    dlg.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dlg.getContentPane().add(cp);
		
		dlg.pack();
		UIUtils.center(dlg, dlg.getOwner(), 0, 0);
		// The field is set just before showing; the dialog is non-modal, so setVisible returns
		// immediately and the method ends while the dialog stays open.
		dialog = dlg;
		dlg.setVisible(true);
	}

	// Only one instance of the dialog box is opened at a time
	private static JDialog dialog;
}
