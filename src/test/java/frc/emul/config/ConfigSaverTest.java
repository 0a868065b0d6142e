/*
 * Round-trips a configuration through ConfigSaver and ConfigLoader. It sets a timing method and
 * delay, picks a cartridge file, saves to a temporary XML file and reloads it. It then checks the
 * timing values, the cartridge paths of the three game entries and the selected game's ID.
 */
package frc.emul.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import frc.emul.vectrex.Machine;

import java.io.File;

import org.junit.jupiter.api.Test;

class ConfigSaverTest {

	@Test
	void savedConfigurationReloadsWithItsFixedDelay() throws Exception {
		final Configuration conf = Machine.load();
		conf.timing.method = 1;
		conf.timing.nsDelay = 20000000L;
		// The picked path ends in .bin while the built game's path ends in .asm, so the reload
		// asserts can tell the entries apart.
		conf.createUserPickedGame("stubs/roms/cartridge.bin");
		final File saved = File.createTempFile("configuration", ".xml");
		saved.deleteOnExit();
		assertTrue(ConfigSaver.save(conf, saved.getPath()));

		final Configuration reloaded = new ConfigLoader().load(saved.getPath());
		assertEquals(1, reloaded.timing.method);
		assertEquals(20000000L, reloaded.timing.nsDelay);
		assertEquals("stubs/roms/cartridge.bin", reloaded.getGame("CARTRIDGE").cartridgePath);
		assertEquals("stubs/roms/cartridge.asm", reloaded.getBuiltGame().cartridgePath);
		assertEquals("stubs/roms/cartridge.bin", reloaded.getPickedGame().cartridgePath);
		assertEquals("CARTRIDGE", reloaded.getSelectedGame().getID(), "picking a ROM keeps the selection");
	}
}
