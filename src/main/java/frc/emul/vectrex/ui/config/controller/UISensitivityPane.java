/*
 * Builds a titled slider-and-spinner panel for each axis of a sensitivity setting, with one pane
 * object per axis writing into the shared CfgItemSensitivity. buildControlsPane creates the X pane
 * and the Y pane. build links a slider that holds the value times 100 to a spinner that holds the
 * value itself. Edits reach setValue through the spinner, and setValue stores the field and
 * notifies the listener. Panes for a non-relative axis are shown disabled with an explanatory
 * label.
 */
package frc.emul.vectrex.ui.config.controller;

import frc.emul.config.data.CfgItemSensitivity;
import frc.emul.vectrex.ui.config.AALabel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class UISensitivityPane {

    /**
     * Both panes share this object; isX picks which field this pane reads and writes.
     */
    private final CfgItemSensitivity sensitivity;
    private final boolean isX;
    private final boolean on;
    private final ChangeListener listener;

    private UISensitivityPane(final CfgItemSensitivity sens, final ChangeListener list, final boolean xAxisOfTwo, final boolean enabled) {
        sensitivity = sens;
        isX = xAxisOfTwo;
        listener = list;
        on = enabled;
    }

    private void setValue(final float val) {
        // An unchanged value skips both the store and the listener call.
        if (getValue() == val) {
            return;
        }
        if (isX) {
            sensitivity.axisX = val;
        }
        else {
            sensitivity.axisY = val;
        }
        if (listener != null) {
            // The listener receives a null event, so it cannot use the event's source.
            listener.stateChanged(null);
        }
    }

    private float getValue() {
        return isX ? sensitivity.axisX : sensitivity.axisY;
    }

    private String getCaption() {
        return isX ? "Horizontal Axis" : "Vertical Axis";
    }

    private boolean isEnabled() {
        return on;
    }

    public static final JComponent buildControlsPane(final CfgItemSensitivity csens, final ChangeListener cl, final boolean en1st, final boolean en2nd) {
        final JPanel panel = new JPanel(new BorderLayout(0, 5));
        panel.add(build(new UISensitivityPane(csens, cl, true, en1st)), BorderLayout.NORTH);
        panel.add(build(new UISensitivityPane(csens, cl, false, en2nd)), BorderLayout.SOUTH);
        return panel;
    }

    public static final JComponent build(final UISensitivityPane ctrl) {

        JSpinner spinner; JSlider slider;

        // Slider units are hundredths: 1..1000 stands for 0.01..10.00, and the start value is
        // truncated, so 1.5 becomes 150. Swing rejects a start value outside the range, so the
        // stored sensitivity must lie within 0.01..10.
        slider = new JSlider(JSlider.HORIZONTAL, 1, 1000, (int) (ctrl.getValue() * 100)) {

            @Override
            public Dimension getPreferredSize() {
                final Dimension d = super.getPreferredSize();
                // Only the width is fixed, at 150 pixels; the height stays the slider's own.
                d.width = 150;
                return d;
            }
        };
        // Passing a double value makes the spinner hold Double objects, which the cast in its
        // listener requires; arrow steps are 0.25.
        spinner = new JSpinner(new SpinnerNumberModel(ctrl.getValue(), slider.getMinimum() / 100d, slider.getMaximum() / 100d, 0.25d));
        final JPanel panel = new JPanel(new BorderLayout(10, 10));

        slider.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(final ChangeEvent e) {
                // A slider move reaches the stored value only by way of the spinner's listener.
                double val = slider.getValue();
                spinner.setValue(val / 100d);
            }

        });
        spinner.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(final ChangeEvent e) {
                float val = ((Double) spinner.getValue()).floatValue();
                ctrl.setValue(val);
                // Setting the slider comes back through the slider listener, which rounds the
                // spinner to hundredths and so stores the rounded value last; the loop then stops.
                slider.setValue((int) (val * 100));
            }

        });

        if (!ctrl.isEnabled()) {
            slider.setEnabled(false);
            spinner.setEnabled(false);

            slider.setToolTipText(" Only a relative axis can have its sensibility changed. ");
            spinner.setToolTipText(slider.getToolTipText());

            final JLabel aalbl = new AALabel("--  This is not a relative axis  --");
            aalbl.setHorizontalAlignment(JLabel.CENTER);

            final JPanel pan = new JPanel(new BorderLayout(0, 5));
            pan.add(aalbl, BorderLayout.NORTH);
            pan.add(new JSeparator(), BorderLayout.SOUTH);
            panel.add(pan, BorderLayout.NORTH);
        }
        else {
            // Minor ticks every 100 units mark each whole 1.0 of sensitivity.
            slider.setMinorTickSpacing(100);
            slider.setPaintTicks(true);
        }
        panel.add(slider, BorderLayout.CENTER);
        panel.add(spinner, BorderLayout.EAST);
        //....................................................................................

        return UIJInputSettings.makeTitledPanel(ctrl.getCaption(), panel);
    }
}
