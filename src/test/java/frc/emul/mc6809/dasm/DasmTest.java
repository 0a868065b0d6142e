package frc.emul.mc6809.dasm;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class DasmTest {

	@Test
	void disassemblesTheSystemRomWithItsPropertiesAndLabels() throws Exception {
		final File props = File.createTempFile("system", ".properties");
		final File listing = File.createTempFile("system", ".asm");
		props.deleteOnExit();
		listing.deleteOnExit();
		Files.writeString(props.toPath(), String.join("\n",
				".ORG $E000",
				".START $E000",
				".STOP $E137",
				".LABEL $E000 = RESET      # the reset vector's target",
				".LABEL $E08E = RAMP",
				".REG DP [$E000-$E136] = $D0",
				".REG X [$E0BE-$E0E6] = $C880",
				".DATA [$E129-$E136] = ROMFIG"));

		assertTrue(Dasm.disassemble("stubs/roms/system.bin", listing.getPath(), props.getPath()));
		final String text = Files.readString(listing.toPath());
		for (String expected : new String[] { "RESET:", "LDS   #$CBEA", "STA   <$02", "$D002", "JSR   RAMP", "$E08E", "RAMP:",
				"LDA   ,X", "; $C880", "ROMFIG:", ".data $04 $28 $28 $D8 $28 $D8 $D8 $28 $D8 $67" })
			assertTrue(text.contains(expected), expected + " in\n" + text);
	}
}
