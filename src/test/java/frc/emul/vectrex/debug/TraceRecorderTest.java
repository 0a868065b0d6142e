/*
 * Tests the CPU trace recorder in three ways. A whole machine that hits an illegal opcode must
 * stop and open a back-trace window listing the instructions before it. Entries loaded into
 * UITraceEntries must flag each register and the stack as changed or not against the previous
 * entry. The recorder's ring must keep only the last SIZE entries, oldest first. The last two
 * tests drive a bare MC6809 built by cpuRunning, calling addTrace after each step.
 */
package frc.emul.vectrex.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import frc.emul.api.Execution;
import frc.emul.mc6809.MC6809;
import frc.emul.util.RawMemory;
import frc.emul.vectrex.Gui;
import frc.emul.vectrex.Machine;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class TraceRecorderTest {

	@AfterAll
	static void close() {
		Machine.closeWindows();
	}

	@Test
	void crashOpensTheBackTraceOfTheInstructionsBeforeIt() throws Exception {
		final byte[] rom = new byte[0x2000];
		// The code runs from $E000: LDS takes four bytes and LDA, LDB and PSHS two each, so the
		// illegal byte sits at $E00A, the PC the last row shows.
		final int[] code = { 0x10, 0xCE, 0xCB, 0x00,  // LDS #$CB00
			0x86, 0x12,                              // LDA #$12
			0xC6, 0x34,                              // LDB #$34
			0x34, 0x06,                              // PSHS B,A
			0x01 };                                  // illegal
		for (int i = 0; i < code.length; i++)
			rom[i] = (byte) code[i];
		// Bytes $1FFE-$1FFF of this 8 KB image are the reset vector read at $FFFE; $E0 with a zero
		// low byte starts the CPU at $E000, which is offset 0.
		rom[0x1FFE] = (byte) 0xE0;
		final File file = File.createTempFile("crash", ".bin");
		file.deleteOnExit();
		Files.write(file.toPath(), rom);

		final Machine m = new Machine(Machine.parse("<configuration><sound/><systems><rom path=\"" + file.getPath()
				+ "\"/></systems><games><game id=\"G\"><roms/></game></games></configuration>"));
		m.vectrex.setRecordingTrace(true);
		assertFalse(m.vectrex.step(10), "the CPU stops on the illegal opcode");

		final JFrame frame = Gui.waitFor(JFrame.class, f -> f.getTitle().endsWith("Crash BackTrace"));
		final TableModel rows = ((JTable) ((JScrollPane) frame.getContentPane().getComponent(0)).getViewport().getView()).getModel();
		// There are four rows: LDA, LDB, PSHS and the illegal opcode, which disassembles as ???.
		assertEquals(4, rows.getRowCount());
		assertEquals("PC", rows.getColumnName(3));
		assertEquals("CC", rows.getColumnName(9));
		assertEquals("S", rows.getColumnName(11));
		assertEquals("LDA   #$12", rows.getValueAt(0, 1));
		assertEquals("86·12", rows.getValueAt(0, 0));
		assertEquals("PSHS  B,A", rows.getValueAt(2, 1));
		assertEquals("???", rows.getValueAt(3, 1));
		assertEquals("E00A", rows.getValueAt(3, 3));
		assertEquals("12", rows.getValueAt(3, 4));
		assertEquals("34", rows.getValueAt(3, 5));
		// PSHS B,A lowers S by two from $CB00 to $CAFE and stores A at $CAFE and B at $CAFF, so
		// the stack column starts 12 34.
		assertEquals("CAFE", rows.getValueAt(3, 11));
		assertTrue(rows.getValueAt(3, 12).toString().startsWith("12 34 "));
	}

	@Test
	void changesAreMarkedAgainstThePreviousInstruction() throws Exception {
		final MC6809 cpu = cpuRunning(0x86, 0x12, 0x34, 0x02, 0x12);  // LDA #$12, PSHS A, NOP
		final TraceRecorder recorder = new TraceRecorder();
		for (int i = 0; i < 3; i++) {
			assertEquals(Execution.NORMAL, cpu.step());
			recorder.addTrace(cpu);
		}
		final UITraceEntries entries = new UITraceEntries();
		entries.loadTrace(recorder);
		final UITraceEntry pushed = entries.getUIEntry(1);
		// Index 0 is PC, 1 is A and 8 is S; PSHS A leaves A at $12 but moves S from $8000 to
		// $7FFF.
		assertTrue(pushed.getRegisterChanges()[0], "PC");
		assertFalse(pushed.getRegisterChanges()[1], "A");
		assertTrue(pushed.getRegisterChanges()[8], "S");
		assertTrue(pushed.hasStackContentChanged());
		final UITraceEntry after = entries.getUIEntry(2);
		assertFalse(after.getRegisterChanges()[8], "S");
		assertFalse(after.hasStackContentChanged());
		assertEquals("-F-I----", after.getRegisters()[6]);
		assertEquals("12 ", after.getStack().substring(0, 3));
	}

	@Test
	void ringKeepsTheLastInstructionsOldestFirst() {
		final int[] incs = new int[TraceRecorder.SIZE + 3];
		java.util.Arrays.fill(incs, 0x4C);  // INCA
		final MC6809 cpu = cpuRunning(incs);
		final TraceRecorder recorder = new TraceRecorder();
		for (int i = 0; i < incs.length; i++) {
			cpu.step();
			recorder.addTrace(cpu);
		}
		assertEquals(TraceRecorder.SIZE, recorder.getCount());
		// A starts at 0 here, so the nth INCA leaves n; the first three entries were pushed out,
		// so the oldest one left is the fourth.
		assertEquals(4, recorder.getEntry(0).getRegs().A());
		// A is 8 bits wide, so the count wraps modulo 256.
		assertEquals((TraceRecorder.SIZE + 3) & 0xFF, recorder.getEntry(TraceRecorder.SIZE - 1).getRegs().A());
	}

	private static MC6809 cpuRunning(int... code) {
		final RawMemory mem = new RawMemory("RAM", 0, 0x10000, false, true, true, true);
		for (int i = 0; i < code.length; i++)
			mem.write8(0x1000 + i, code[i]);
		mem.write16(0xFFFE, 0x1000);
		final MC6809 cpu = new MC6809(1.6f, true);
		cpu.setMemory(mem, null);
		cpu.initialise();
		cpu.reset();
		// S is set after reset so that pushes land in RAM below $8000.
		cpu.getRegisters().setS(0x8000);
		return cpu;
	}
}
