/*
 * Starts the emulator once on the CARTRIDGE game and shares its Vectrex, display and UI across all
 * the tests. The tests check that pause freezes the CPU's cycle count and reset restarts the ROM,
 * that a screenshot of the paused game is written, and that rotation turns the drawn figure a
 * quarter. Pixel checks read the real screen through Robot, so the window must be visible.
 */
package frc.emul.vectrex.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import frc.emul.standalone.VectrexEmulator;
import frc.emul.vectrex.Machine;
import frc.emul.vectrex.Vectrex;
import frc.emul.vectrex.ui.opengl.Display;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UITest {

	private static Vectrex vectrex;
	private static Display display;
	private static UI ui;

	@BeforeAll
	static void start() throws Exception {
		VectrexEmulator.run(Machine.load(), "CARTRIDGE");
		vectrex = Vectrex.INSTANCE;
		display = (Display) vectrex.getUI().getDisplay();
		ui = display.getUI();
		// Lets the ROM run and draw before any test looks at the cycle count or the screen.
		Thread.sleep(500);
	}

	@AfterAll
	static void stop() {
		vectrex.terminate();
		Machine.closeWindows();
	}

	@Test
	void pauseHoldsTheEngineAndResetRestartsTheRom() throws Exception {
		ui.setPaused(true);
		final long cycles = vectrex.getCPU().getCycles();
		Thread.sleep(300);
		assertEquals(cycles, vectrex.getCPU().getCycles());
		assertTrue(ui.getWindow().getTitle().endsWith(" -- Paused"));

		vectrex.getMemory().write8(0xC880, 0x40);  // the figure's X position
		// Even with pause set, the test expects reset to run the ROM again: cycles grow and 0 is
		// back at $C880.
		ui.reset();
		Thread.sleep(300);
		assertTrue(vectrex.getCPU().getCycles() > cycles);
		assertEquals(0, vectrex.getMemory().readU8(0xC880));
	}

	@Test
	void screenShotOfThePausedGameIsWritten() throws Exception {
		final File shot = File.createTempFile("shot", ".png");
		shot.delete();
		shot.deleteOnExit();
		ui.setPaused(true);
		display.takeScreenShot(shot);
		// Drawing one frame on the event thread is what writes the requested shot before it is
		// read.
		SwingUtilities.invokeAndWait(() -> display.getCanvas().display());
		ui.setPaused(false);
		final BufferedImage image = ImageIO.read(shot);
		assertEquals(display.getCanvas().getWidth(), image.getWidth());
		assertTrue(litPixels(image, new Rectangle(image.getWidth(), image.getHeight())) > 100);
	}

	@Test
	void rotationTurnsTheFigureAboutTheCentre() throws Exception {
		final Component canvas = display.getCanvas();
		final int w = canvas.getWidth(), h = canvas.getHeight();
		// Each half leaves out a 4-pixel band on its side of the centre line, where the arrow
		// starts; with w = 400, left covers x 0-195 and right covers x 204-399.
		final Rectangle left = new Rectangle(0, 0, w / 2 - 4, h), right = new Rectangle(w / 2 + 4, 0, w / 2 - 4, h);
		final Rectangle top = new Rectangle(0, 0, w, h / 2 - 4), bottom = new Rectangle(0, h / 2 + 4, w, h / 2 - 4);
		// the arrow starts at the centre and points right; turned a quarter, it points up
		final BufferedImage straight = capture();
		assertEquals(0, litPixels(straight, left));
		assertTrue(litPixels(straight, right) > 50);
		SwingUtilities.invokeAndWait(() -> ui.setDisplayRotation(90));
		Thread.sleep(500);
		final BufferedImage turned = capture();
		// Rotation goes back to 0 before the assertions so a failure does not leave a turned
		// display for later tests.
		SwingUtilities.invokeAndWait(() -> ui.setDisplayRotation(0));
		assertEquals(0, litPixels(turned, bottom));
		assertTrue(litPixels(turned, top) > 50);
	}

	private static BufferedImage capture() throws Exception {
		final Component canvas = display.getCanvas();
		return new Robot().createScreenCapture(new Rectangle(canvas.getLocationOnScreen(), canvas.getSize()));
	}

	private static int litPixels(BufferedImage image, Rectangle area) {
		int lit = 0;
		for (int y = area.y; y < area.y + area.height; y++)
			for (int x = area.x; x < area.x + area.width; x++)
				if ((image.getRGB(x, y) & 0xFF) > 0x80 && (image.getRGB(x, y) >> 16 & 0xFF) > 0x80)
					lit++;
		return lit;
	}
}
