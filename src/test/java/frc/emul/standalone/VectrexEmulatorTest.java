/*
 * Starts the standalone emulator on a configured game: the cartridge entry, and the source entry,
 * which is built first. It listens to the display, copies the drawn items of the third frame, and
 * stops the machine. The checks expect five lines, the first horizontal and of the expected
 * length.
 */
package frc.emul.standalone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import frc.emul.vectrex.Machine;
import frc.emul.vectrex.Vectrex;
import frc.emul.vectrex.ui.GfxItem;
import frc.emul.vectrex.ui.opengl.Display;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class VectrexEmulatorTest {

	/**
	 * Each run opens a display window, so windows are closed after every test.
	 */
	@AfterEach
	void close() {
		Machine.closeWindows();
	}

	@Test
	void startsTheCartridgeGameOfTheConfigurationOnTheStandInRoms() throws Exception {
		assertDrawsTheArrow("CARTRIDGE");
	}

	@Test
	void buildsTheSourceGameThatTheCommandLineNamesBeforeRunningIt() throws Exception {
		assertDrawsTheArrow("SOURCE");
	}

	private static void assertDrawsTheArrow(String game) throws Exception {
		assertTrue(VectrexEmulator.run(Machine.load(), game));
		final Vectrex vectrex = Vectrex.INSTANCE;
		final Display display = (Display) vectrex.getUI().getDisplay();
		final List<GfxItem> frame = new ArrayList<GfxItem>();
		// With a count of 3, the listener copies the work buffer when the count is 1 (the third
		// frame) and then counts down to 0, which releases the await.
		final CountDownLatch frames = new CountDownLatch(3);
		display.addDisplayListener(() -> {
			// Cloning keeps the captured items apart from the buffer's later contents.
			if (frames.getCount() == 1)
				for (GfxItem item : display.getWorkBuffer())
					frame.add(GfxItem.clone(item));
			frames.countDown();
		});
		// The test fails if three frames do not arrive within 10 seconds.
		assertTrue(frames.await(10, TimeUnit.SECONDS));
		vectrex.terminate();

		// the cartridge's arrow, not the ROM's diamond: a shaft of 64 units per cycle for 108 cycles
		final List<GfxItem> lines = new ArrayList<GfxItem>();
		for (GfxItem item : frame)
			if (!item.isPoint())
				lines.add(item);
		assertEquals(5, lines.size());
		// 64 × 108 / 16500 ≈ 0.419 display units across, with no vertical change.
		assertEquals(64 * 108 / 16500f, lines.get(0).x1 - lines.get(0).x0, 0.005f);
		assertEquals(0f, lines.get(0).y1 - lines.get(0).y0, 0.005f);
	}
}
