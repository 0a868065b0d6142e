/*
 * Starts the OpenGL diagnostic window with "-aa" and checks that its first content component is a
 * GLCanvas. It then waits, screen-captures the canvas and counts pure-white pixels. The count must
 * fall in a band that fits drawn lines, not an empty canvas and not a filled area.
 */
package frc.diag;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;

import javax.media.opengl.GLCanvas;
import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

class TestJOGLTest {

	@Test
	void checkWindowDrawsItsLinesThroughTheOpenGLLayer() throws Exception {
		TestJOGL.main(new String[] { "-aa" });
		// The newest entry of Frame.getFrames() is taken to be the window that main has just
		// opened.
		final JFrame frame = (JFrame) Frame.getFrames()[Frame.getFrames().length - 1];
		final Component canvas = frame.getContentPane().getComponent(0);
		assertTrue(canvas instanceof GLCanvas);
		// The pause gives the canvas time to render before it is captured.
		Thread.sleep(1500);
		final BufferedImage shot = new Robot().createScreenCapture(new Rectangle(canvas.getLocationOnScreen(), canvas.getSize()));
		frame.dispose();
		int lit = 0;
		// Masking off alpha keeps the 24 colour bits, so only exact white counts and grey
		// anti-aliased edge pixels do not.
		for (int y = 0; y < shot.getHeight(); y++)
			for (int x = 0; x < shot.getWidth(); x++)
				if ((shot.getRGB(x, y) & 0xFFFFFF) == 0xFFFFFF)
					lit++;
		// The octagon and the letter are white lines on black: a few hundred pixels, not a fill.
		assertTrue(lit > 200 && lit < 20000, "white pixels: " + lit);
	}
}
