/*
 * Runs the system ROM with sound sent to a temporary PCM file named by a system property. It
 * presses button 1 of port 1 so the ROM plays a tone. It then reads the file as 16-bit samples and
 * measures the spacing of upward zero crossings to check the tone's period.
 */
package frc.emul.psg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import frc.emul.periph.joystick.Joystick;
import frc.emul.vectrex.Machine;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class AudioLineTest {

	@AfterAll
	static void close() {
		System.clearProperty("stubs.sound.file");
		Machine.closeWindows();
	}

	@Test
	void toneOfTheSoundChipReachesTheLineAtItsPeriod() throws Exception {
		final File pcm = File.createTempFile("sound", ".pcm");
		pcm.deleteOnExit();
		// The property is cleared after the tests so other machines do not write to this file.
		System.setProperty("stubs.sound.file", pcm.getPath());
		final Machine m = new Machine(Machine.load("SYSTEM"));
		m.runFrames(1);
		assertEquals(0, pcm.length(), "the first frame only starts the clock");
		final Joystick joystick = (Joystick) m.vectrex.getPeripherals().getPort(0);
		joystick.keyPressed(new KeyEvent(m.display.getCanvas(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_1, '1'));
		m.runFrames(60);
		m.vectrex.terminate();

		// tone period $100 on a 1.5 MHz chip: 1500000 / (16 * 256) = 366 Hz, 30.1 samples at 11025 Hz
		final ByteBuffer samples = ByteBuffer.wrap(Files.readAllBytes(pcm.toPath()));
		int rises = 0, first = -1, last = -1;
		short previous = 0;
		// ByteBuffer reads big-endian by default, and i counts samples rather than bytes.
		for (int i = 0; samples.remaining() >= 2; i++) {
			final short s = samples.getShort();
			// A rise from non-positive to positive marks one tone cycle.
			if (previous <= 0 && s > 0) {
				rises++;
				if (first < 0)
					first = i;
				last = i;
			}
			previous = s;
		}
		assertTrue(rises > 20, "rises: " + rises);
		// The mean gap over rises - 1 intervals must be within one sample of 11025 × 4096 /
		// 1500000.
		assertEquals(11025 * 4096 / 1500000f, (last - first) / (float) (rises - 1), 1f);
	}
}
