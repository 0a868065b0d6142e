/*
 * A JLabel that turns on text antialiasing for the Graphics it is painted with, then leaves all
 * drawing to the normal label painting; its constructors only pass their arguments to the matching
 * JLabel ones.
 */
package frc.emul.vectrex.ui.config;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JLabel;

public class AALabel extends JLabel
{
    public AALabel() {
		super();
	}

    public AALabel(String text) {
		super(text);
	}

    public AALabel(Icon image) {
		super(image);
	}
    
    public AALabel(String text, int horizontalAlignment) {
		super(text, horizontalAlignment);
	}

    public AALabel(Icon image, int horizontalAlignment) {
		super(image, horizontalAlignment);
	}

    public AALabel(String text, Icon icon, int horizontalAlignment) {
		super(text, icon, horizontalAlignment);
	}

	@Override
	public void paintComponent(Graphics g)
	{
	     ((Graphics2D)g).setRenderingHint(
	    		 RenderingHints.KEY_TEXT_ANTIALIASING,
	    		 RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	     // The hint is set first because the label's UI delegate draws the text inside this call;
	     // a hint set afterwards would not affect this paint.
	     super.paintComponent(g);
	}
}
