/*
 * Tests the 6809 disassembler two ways. The file-based entry point reads the system ROM with a
 * properties file that sets origin, range, labels, register values and a data block, and the
 * listing is searched for expected text. DasmCore's per-instruction DASM is also checked: its
 * third returned buffer holds the comment with the address an instruction reaches.
 */
package frc.emul.mc6809.dasm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import frc.emul.mc6809.Instructions;
import frc.emul.mc6809.Operand;
import frc.emul.util.RawMemory;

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
		// DP = $D0 over the code lets <$02 be annotated as $D002, the known X lets ,X be annotated
		// as $C880, and the data range is written as .data bytes under ROMFIG.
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

	@Test
	void commentsEachLineWithTheAddressItReaches() {
		final RawMemory mem = new RawMemory("RAM", 0, 0x10000, false, true, true, true);
		// NOP is at 0, LDA [$2000] at 1-4 and LDA B,X at 5-6.
		final int[] code = { 0x12, 0xA6, 0x9F, 0x20, 0x00, 0xA6, 0x85 }; // NOP, LDA [$2000], LDA B,X
		for (int i = 0; i < code.length; i++)
			mem.write8(i, code[i]);
		final DasmRegs regs = new DasmRegs();
		// B and X are given for addresses 5 to 6, where LDA B,X sits.
		regs.addRegValue(Operand.REG_B, 5, 6, 0xFF);
		regs.addRegValue(Operand.REG_X, 5, 6, 0x2001);
		final Instructions instrs = new Instructions(false);
		final DasmCore dasm = new DasmCore(mem, regs, null);
		final StringBuffer[] nop = dasm.DASM(instrs.fetch(mem, 0), 1, null, '\0', 0);
		final StringBuffer[] lda = dasm.DASM(instrs.fetch(mem, 1), 2, null, '\0', 0);
		// An instruction with no memory operand yields an empty comment.
		assertEquals("", nop[2].toString());
		assertTrue(lda[2].toString().startsWith("[$2000] = "), lda[2].toString());
		// B = $FF is taken as -1, so $2001 - 1 gives $2000.
		assertEquals("$2000", dasm.DASM(instrs.fetch(mem, 5), 6, null, '\0', 0)[2].toString(), "B is a signed offset");
	}
}
