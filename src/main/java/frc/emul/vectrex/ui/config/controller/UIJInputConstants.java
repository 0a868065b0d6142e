/*
 * Holds colours and borders shared by the calibration grid and curve components, with an on and an
 * off variant of each border.
 */
package frc.emul.vectrex.ui.config.controller;

import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/** Just exposes some objects as package private */
class UIJInputConstants {
    /**
     * Taken from a fresh JPanel when the class is initialised, so it follows the look and feel
     * active then.
     */
    static final Color  COLOR_GRIDS_OFF = new JPanel().getBackground().darker();
    
    static final Color  COLOR_CURVE_OFF  = Color.RED.darker();
    static final Color  COLOR_CURVE_ON   = Color.YELLOW;    
    static final Color  COLOR_AXIS_BGND  = Color.WHITE;
    static final Color  COLOR_AXIS_LIGHT = new Color(.9f, .9f, .9f);
    static final Color  COLOR_CURVE_BGND = Color.BLACK;
    
    static final Border AXIS_BORDER_ON     = new CompoundBorder(new BevelBorder (BevelBorder.RAISED), new CompoundBorder(new LineBorder(Color.BLACK,1), new LineBorder(Color.LIGHT_GRAY,1)));
    /**
     * The 2-pixel empty border matches the two 1-pixel line borders of the on version, so toggling
     * keeps the insets and the content does not shift.
     */
    static final Border AXIS_BORDER_OFF    = new CompoundBorder(new BevelBorder (BevelBorder.RAISED), new EmptyBorder(2,2,2,2));
    static final Border CURVE_BORDER_ON    = new CompoundBorder(new BevelBorder (BevelBorder.LOWERED),  new LineBorder (Color.BLACK, 1));
    /**
     * The 1-pixel empty border likewise matches the on version's 1-pixel line border.
     */
    static final Border CURVE_BORDER_OFF   = new CompoundBorder(new BevelBorder (BevelBorder.LOWERED),  new EmptyBorder(1, 1, 1, 1));
}
