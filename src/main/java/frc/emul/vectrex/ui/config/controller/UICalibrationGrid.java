/*
 * Draws a square calibration grid for one analog stick: a centre cross, three concentric squares
 * marking output levels, shaded inner and outer cut zones, and a small black cross at the stick
 * position. updateCalibration samples a response curve through a Catmull-Rom spline and stores the
 * cut and mark sizes as fractions of the radius, which render reads on each paint. Callers feed
 * the position through either setCursor overload, and the overload used last decides how render
 * scales it. getComponent returns a panel holding the title above the canvas.
 */
package frc.emul.vectrex.ui.config.controller;

import frc.emul.config.data.CfgItemCurve;
import frc.emul.util.maths.CatmullRom;
import frc.emul.vectrex.ui.config.AALabel;
import frc.emul.vectrex.ui.config.UIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class UICalibrationGrid {
    
    /**
     * The canvas is 2*radius+1 pixels square, centred on (radius, radius); only with enableSpLine
     * are a spline and radius*3 samples created, for example 225 samples for radius 75.
     */
    UICalibrationGrid(final int radius, final int cursorRadius, final String title, final boolean enableSpLine) {
        this.cursorRadius = cursorRadius;
        tracking = true;
        this.radius = radius;
        // The Canvas
        canvas = createCanvas(radius, title);
        // Three square sizes as fractions of the radius, preset to 0.25, 0.5 and 0.75 by the loop
        // below until a curve is known.
        marks = new float[3];
        samples = enableSpLine ? new float[radius*3] : null;
        spline = enableSpLine ? new CatmullRom() : null;
        // Initialize cusp marks
        for (int it = 4; --it > 0; )
            marks[it-1] = (float)it/4f;
    }
    
    /** Returns the component that implements the Grid */
    final JComponent getComponent() {
       return panel; 
    }
    
    /** Updates the component from mapped data screen coordinates */
    final void setCursor(final int cursorXI, final int cursorYI) {
        // The flag is updated even when the position is unchanged, so the next paint already uses
        // integer scaling.
        useCursorF = false;
        // Repaints only on a real move while the canvas is enabled and tracking is on, so a still
        // stick costs no paint.
        if (cursorXI != this.cursorXI || cursorYI != this.cursorYI) {
            this.cursorXI = cursorXI;
            this.cursorYI = cursorYI;
            if (isEnabled() && tracking)
                canvas.repaint();
        }
    }
    
    /** Updates the component from RAW sampled data screen coordinates */
    final void setCursor(final float cursorXF, final float cursorYF) {
        // Float coordinates are fractions of the radius: 0.5 puts the cross halfway from the
        // centre to the edge.
        useCursorF = true;
        if (cursorXF != this.cursorXF || cursorYF != this.cursorYF) {
            this.cursorXF = cursorXF;
            this.cursorYF = cursorYF;
            if (isEnabled() && tracking)
                canvas.repaint();
        }
    }
    
    final void setEnabled(final boolean b) {
        canvas.setEnabled(b);
    }
    
    final boolean isEnabled() {
        return canvas.isEnabled();
    }
    
    /**
     * Repaints on change because render draws the tracking cross only while tracking is on.
     */
    final void setTrackingEnabled(final boolean b) {
        if (tracking != b) {
            tracking = b;
            canvas.repaint();
        }
    }
    
    /** Precomputes calibration model */
    final synchronized void updateCalibration(final CfgItemCurve curve) {
        // Fill samples
        final float[] samples = this.samples;
        // Needs a grid built with enableSpLine, since samples and spline are null otherwise; each
        // sample index divided by the sample count gives a fraction of the radius.
        final float unit = (float)samples.length;
        spline.fill(curve.getPoints(), samples, 1f);
        // Compute cutIN...
        cutIN = 0;
        // Scans down from the top for the highest index whose output is at most 0.003: with 225
        // samples and zero output up to index 18, cutIN = 18/225 = 0.08; it stays 0 if no sample
        // is that low.
        for (int it = samples.length; it-- > 0; ) {
            if (samples[it] <= 0.003f) {
                cutIN = (float)it / unit;
                break;
            }
        }
        // Compute cutOUT...
        cutOUT = 0;
        // The first index checked is the next-to-last; if samples 200 to 224 exceed 0.9999, cutOUT
        // = 200/224 ≈ 0.89, and if only the last does, cutOUT = 224/224 = 1 and no outer zone is
        // drawn.
        for (int it = samples.length - 1; it-- > 0; ) {
            if (samples[it] <= 0.9999f) {
                cutOUT = (float)(it + 1) / (unit - 1);
                break;
            }
        }
        // Compute cusps. Once mapped, the cut decreases, from outer to inner
        int it0 = samples.length - 1;
        // Targets are outputs 0.75, 0.5 and 0.25 in that order; it0 is not reset, so each search
        // resumes where the last stopped and a rising curve yields smaller squares for smaller
        // outputs. An output never reached leaves its mark at 0.
        for (int it = marks.length; it-- > 0; ) {
            final float mapped = (float)(it + 1) / (float)(marks.length + 1);
            marks[it] = 0;
            for (; it0 > 0; it0--) {
                if (samples[it0] <= mapped) {
                    marks[it] = (float)it0 / unit;
                    break;
                }
            }
        }
        // Signal canvas to be repainted
        canvas.repaint();
    }
    
    /**
     * Order matters: background, then a white square over the unsaturated area, mark outlines and
     * the dead-zone square, then the centre cross and cursor on top.
     */
    private void render(final Graphics2D g, final JComponent c) {
        final boolean isOn = c.isEnabled();
        // The reused insets object avoids an allocation per paint; drawing is then shifted past
        // the border.
        final Insets  in   = c.getInsets(insets);
        // Clean background
        if (isOn) {
            // When cutOUT is below 1 the whole area starts light grey, and the white square drawn
            // next leaves only the saturated border grey.
            if (cutOUT < 1) {
                g.setColor(UIJInputConstants.COLOR_AXIS_LIGHT);
            } else {
                g.setColor(UIJInputConstants.COLOR_AXIS_BGND);
            }
            g.fillRect(0, 0, c.getWidth(), c.getHeight());
        } else {
            // Disabled, the canvas takes its parent's colour and only the greyed cross is drawn.
            g.setColor(c.getParent().getBackground());
            g.fillRect(0, 0, c.getWidth(), c.getHeight());
        }
        // Draw within the TranslatedX/Y
        g.translate(in.left, in.top);
        
        if (isOn) {
            if (cutOUT < 1) {
                // Draw exterior cut zone
                final int delta = (int)(radius * cutOUT);
                g.setColor(UIJInputConstants.COLOR_AXIS_BGND);
                g.fillRect(radius-delta, radius-delta, 2*delta+1, 2*delta+1);
            }
            
            // Draw Marks
            g.setColor(UIJInputConstants.COLOR_AXIS_LIGHT);
            for (int it = marks.length; it-- > 0;) {
                // With radius 75, a mark of 0.5 gives delta 38, a 76-pixel square around the
                // centre.
                final int delta = (int)((radius+1) * marks[it]);
                g.drawRect(radius-delta, radius-delta, 2*delta, 2*delta);
            }
            
            if (cutIN > 0) {
                // Draw interior cut zone
                final int delta = (int)(radius * cutIN);
                g.fillRect(radius-delta, radius-delta, 2*delta+1, 2*delta+1);
            }
        }
        // Draw cross
        g.setColor(isOn ? Color.LIGHT_GRAY : UIJInputConstants.COLOR_GRIDS_OFF);
        g.drawLine(-1, radius, 2*radius+1, radius);
        g.drawLine(radius, -1, radius, 2*radius+1);
        
        // Draw tracking cross
        if (isOn & tracking) {
            final int crossX, crossY;
            if (useCursorF) {
                crossX = (int)(cursorXF * radius);
                crossY = (int)(cursorYF * radius);
            } else {
                // Integer positions use a ±127 scale: with radius 75, cursorXI 127 gives 75, the
                // right edge, and -64 gives -37.
                crossX = (int)(cursorXI * radius / 127f);
                crossY = (int)(cursorYI * radius / 127f);
            }
            g.setColor(Color.BLACK);
            g.drawLine(radius+crossX-cursorRadius, radius+crossY, radius+crossX+cursorRadius, radius+crossY);
            g.drawLine(radius+crossX, radius+crossY-cursorRadius, radius+crossX, radius+crossY+cursorRadius);
        }
        
        // Restore TranslatedX/Y
        g.translate(-in.left, -in.top);
    }

    /**
     * Also builds the panel returned by getComponent; the overridden setEnabled swaps the on and
     * off borders and greys the title along with the canvas.
     */
    private final JComponent createCanvas(final int radius, final String title) {
        // The title label
        final JLabel lbl = title == null ? null : new AALabel(title);
        lbl.setHorizontalAlignment(JLabel.CENTER);
        // The component
        final JComponent c = new JComponent() {
            public void setEnabled(boolean b) {
                setBorder(b ? UIJInputConstants.AXIS_BORDER_ON : UIJInputConstants.AXIS_BORDER_OFF);
                lbl.setEnabled(b);
                super.setEnabled(b);
            }
            public void paintComponent(final Graphics g) {
                UICalibrationGrid.this.render((Graphics2D)g, this);
            }
        };
        c.setOpaque(true);
        // Goes through the override, so the on border is installed here.
        c.setEnabled(true);
        UIUtils.forceSquareSize(c, 2*radius+1);
        final JPanel  pList = new JPanel(new BorderLayout(0, 1));
        pList.add(c,   BorderLayout.SOUTH);
        pList.add(lbl, BorderLayout.CENTER);
        panel=new JPanel(new FlowLayout(FlowLayout.CENTER,0,0));panel.add(pList);
        return c;
    }
    
    // --- Finals ------------------------------------------------------------/
    private final Insets     insets = new Insets(0, 0, 0, 0);
    private final JComponent canvas;
    private JComponent       panel; /* The list panel */
    private final CatmullRom spline;
    private final float[]    marks;
    private final float[]    samples;

    // --- Variables ---------------------------------------------------------/    
    private float      cutIN   = 0;
    /**
     * Starts at 1 so no outer zone is drawn before the first updateCalibration.
     */
    private float      cutOUT  = 1;
    private final int cursorRadius, radius;
    private boolean   tracking;
    private boolean   useCursorF;
    private int       cursorXI, cursorYI;
    private float     cursorXF, cursorYF;
}
