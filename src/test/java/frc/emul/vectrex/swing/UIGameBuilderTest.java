/*
 * Checks that building the sample cartridge source gives exactly the stored binary. It then
 * assembles a failing source directly through the AS09 assembler and checks the error text the
 * assembler prints.
 */
package frc.emul.vectrex.swing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import frc.asm.AS09_DOS_FIXED;
import frc.asm.api.IAsmFeedback;
import frc.asm.api.IAssembler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

class UIGameBuilderTest {

	@Test
	void buildsTheCartridgeSourceAndReportsAssemblyErrors() throws Exception {
		final JFrame parent = new JFrame();
		final File rom = new UIGameBuilder().buildGame(parent, new File("stubs/roms/cartridge.asm"));
		parent.dispose();
		assertArrayEquals(Files.readAllBytes(new File("stubs/roms/cartridge.bin").toPath()), Files.readAllBytes(rom.toPath()));

		final File broken = File.createTempFile("broken", ".asm", new File("stubs/roms"));
		broken.deleteOnExit();
		Files.writeString(broken.toPath(), "        ORG $0000\n        LDA #1\n");
		final ByteArrayOutputStream text = new ByteArrayOutputStream();
		// The stream auto-flushes, and output and error share it, so text holds every message once
		// assemble returns.
		final PrintStream out = new PrintStream(text, true);
		final IAssembler asm = new AS09_DOS_FIXED();
		assertFalse(asm.assemble(asm.getOptions(broken, null), new IAsmFeedback() {
			public PrintStream getOutputStream() { return out; }
			public PrintStream getErrorStream() { return out; }
			public void completed(boolean success) {}
		}));
		// The file is deleted before the assertions so a failure does not leave it in stubs/roms
		// until exit.
		broken.delete();
		// (2) is the source line of LDA.
		assertTrue(text.toString().contains("(2) : error : unknown instruction: LDA"), text.toString());
		assertTrue(text.toString().contains("*** BUILDER ENDED WITH ERROR #3 : Assembly error(s)"), text.toString());
	}
}
