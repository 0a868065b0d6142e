/*
 * Exercises the 6809 CPU core on a flat 64 KB RAM. Each test loads machine code at $1000 through
 * boot, which also sets the reset vector and resets the CPU. The test then steps one instruction
 * at a time, checking registers, memory, condition codes and the cycles each step returns.
 * Interrupt tests raise the IRQ or FIRQ line through the simulator and expect step to report the
 * matching Execution kind. One test also disassembles its program and looks for each mnemonic in
 * the text.
 */
package frc.emul.mc6809;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import frc.emul.api.Execution;
import frc.emul.mc6809.dasm.Dasm;
import frc.emul.mc6809.dasm.DasmRegs;
import frc.emul.util.AddressBinder;
import frc.emul.util.RawMemory;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class MC6809Test {

	/**
	 * The RAM spans all 0x10000 addresses from 0, so the vectors at $FFF6-$FFFF and stacks near
	 * $CBxx are all writable.
	 */
	private final RawMemory mem = new RawMemory("RAM", 0, 0x10000, false, true, true, true);
	private final MC6809 cpu = new MC6809(1.6f, true);
	private final Regs regs = cpu.getRegisters();

	/** Loads code at $1000, points the reset vector at it and resets the CPU. */
	private void boot(int... code) {
		poke(0x1000, code);
		// The vector is stored high byte first, giving $1000, the PC asserted right after boot.
		poke(0xFFFE, 0x10, 0x00);
		// Memory is attached before reset so reset can fetch the vector just poked; earlier pokes
		// into mem survive a later boot unless overwritten.
		cpu.setMemory(mem, null);
		cpu.initialise();
		cpu.reset();
	}

	private void poke(int addr, int... bytes) {
		for (int b : bytes)
			mem.write8(addr++, b);
	}

	/** Runs one instruction and returns the cycles it took. */
	private int step(Execution expected) {
		// The cycle count is the difference of the CPU's running total across one step, so it
		// includes any interrupt entry that step performs.
		final long before = cpu.getCycles();
		assertEquals(expected, cpu.step());
		return (int) (cpu.getCycles() - before);
	}

	private int step() {
		return step(Execution.NORMAL);
	}

	@Test
	void runsAProgramAndTakesAnEnabledIrqButNotAMaskedOne() throws Exception {
		boot(0x10, 0xCE, 0xCB, 0xEA,  // LDS #$CBEA
			0x86, 0x7F,               // LDA #$7F
			0x4C,                     // INCA
			0x8E, 0xC8, 0x00,         // LDX #$C800
			0xA7, 0x80,               // STA ,X+
			0x34, 0x52,               // PSHS U,X,A
			0x1C, 0xEF,               // ANDCC #$EF
			0x12);                    // NOP
		poke(0xFFF8, 0x20, 0x00);     // IRQ vector
		poke(0x2000, 0x12);           // NOP
		assertEquals(0x1000, regs.PC());
		// After reset CC is $50, F ($40) and I ($10), so both interrupts are masked until ANDCC
		// clears I.
		assertEquals(0x50, regs.CC());
		// LDS immediate takes 4 cycles with its prefix byte; LDA immediate and INCA take 2 each.
		assertEquals(4, step());
		assertEquals(2, step());
		assertEquals(2, step());
		assertEquals(0x80, regs.A());
		// $5A is $50 plus N ($08) and V ($02): $7F + 1 = $80 overflows into the sign bit.
		assertEquals(0x5A, regs.CC(), "N and V set by INCA on $7F");
		assertEquals(3, step());
		assertEquals(6, step());
		assertEquals(0x80, mem.readU8(0xC800));
		assertEquals(0xC801, regs.X());
		// PSHS U,X,A pushes 2 + 2 + 1 = 5 bytes, so S falls from $CBEA to $CBE5 with A lowest and
		// X above it; 5 base cycles plus one per byte gives 10.
		assertEquals(10, step());
		assertEquals(0xCBE5, regs.S());
		assertEquals(0x80, mem.readU8(0xCBE5));
		assertEquals(0xC801, mem.readU16(0xCBE6));

		// masked: I is still set, so the request waits and the next instruction runs
		cpu.getSimulator().setLineIRQ(true);
		// ANDCC #$EF takes 3 cycles and leaves PC at $1010, the NOP's address.
		assertEquals(3, step());
		assertEquals(0x1010, regs.PC());
		// enabled now: the whole state is stacked and the vector is taken
		assertEquals(19, step(Execution.IRQ));
		// Entry costs 19 cycles and loads PC from the IRQ vector poked at $FFF8.
		assertEquals(0x2000, regs.PC());
		// A full entry stacks 12 bytes (PC, U, Y, X, DP, B, A, CC), so S drops from $CBE5 to
		// $CBD9.
		assertEquals(0xCBE5 - 12, regs.S());
		assertEquals(0xD8, regs.CC(), "E and I set, F and N kept");
		// The stacked PC is the top two bytes of the frame, at $CBE3, and points at the NOP that
		// had not yet run.
		assertEquals(0x1010, mem.readU16(0xCBE5 - 2));
		assertEquals(0xC8, mem.readU8(0xCBE5 - 12), "stacked CC has E set, I clear");
		assertEquals(2, step());
		assertEquals(0x2001, regs.PC());

		final ByteArrayOutputStream text = new ByteArrayOutputStream();
		final PrintStream out = new PrintStream(text);
		// 17 is the byte length of the program, $1000 to $1010.
		new Dasm(new AddressBinder(), false, mem).disassemble(0x1000, 17, DasmRegs.UNAVAILABLE_REGS, new byte[0x10001], out);
		out.flush();
		final String listing = text.toString();
		// Mnemonics are padded to six columns before their operand, so the expected strings carry
		// that spacing.
		for (String line : new String[] { "LDS   #$CBEA", "LDA   #$7F", "INCA", "LDX   #$C800", "STA   ,X+", "PSHS  U,X,A", "ANDCC #$EF", "NOP" })
			assertTrue(listing.contains(line), line + " in\n" + listing);
	}

	/** Runs the code from $1000 for the given number of instructions. */
	private void run(int steps, int... code) {
		// Each call re-boots the same memory, so bytes from a longer earlier program remain past
		// the new code but are never reached.
		boot(code);
		while (steps-- > 0)
			step();
	}

	@Test
	void arithmeticSetsTheConditionCodes() {
		run(2, 0x86, 0x7F, 0x8B, 0x01);           // LDA #$7F, ADDA #1
		assertEquals(0x80, regs.A());
		assertEquals(0x50 | 0x20 | 0x08 | 0x02, regs.CC(), "H, N, V");
		run(2, 0x86, 0xFF, 0x8B, 0x01);           // LDA #$FF, ADDA #1
		// $FF + 1 = $100: the low byte 0 sets Z, the carry out sets C, and the nibble carry sets
		// H.
		assertEquals(0x50 | 0x20 | 0x04 | 0x01, regs.CC(), "H, Z, C");
		run(2, 0x4F, 0x80, 0x01);                 // CLRA, SUBA #1
		assertEquals(0xFF, regs.A());
		// 0 - 1 = $FF needs a borrow, which C records.
		assertEquals(0x50 | 0x08 | 0x01, regs.CC(), "N, borrow");
		run(2, 0x86, 0x7F, 0x81, 0x80);           // LDA #$7F, CMPA #$80
		assertEquals(0x7F, regs.A());
		// CMPA computes $7F - $80 = $FF without storing it; positive minus negative overflows (V)
		// and the unsigned borrow sets C.
		assertEquals(0x50 | 0x08 | 0x02 | 0x01, regs.CC(), "N, V, C");
		run(2, 0x86, 0x80, 0x4A);                 // LDA #$80, DECA
		assertEquals(0x7F, regs.A());
		// $80 - 1 = $7F turns negative into positive, so V is set.
		assertEquals(0x50 | 0x02, regs.CC(), "V");
		run(2, 0x86, 0xFF, 0x4C);                 // LDA #$FF, INCA
		// INCA wraps $FF to 0, setting Z, but V is set only for $7F.
		assertEquals(0x50 | 0x04, regs.CC(), "Z, no V");
		run(2, 0x86, 0xC0, 0x48);                 // LDA #$C0, LSLA
		assertEquals(0x80, regs.A());
		// $C0 shifted left gives $80 with C from bit 7, and V = N xor C = 1 xor 1 = 0.
		assertEquals(0x50 | 0x08 | 0x01, regs.CC(), "N, C, no V");
		run(2, 0x86, 0x81, 0x47);                 // LDA #$81, ASRA
		assertEquals(0xC0, regs.A());
		// ASRA keeps bit 7, so $81 becomes $C0 and the old bit 0 goes into C.
		assertEquals(0x50 | 0x08 | 0x01, regs.CC(), "N, C");
		run(2, 0xCC, 0x80, 0x00, 0xC3, 0x80, 0x00); // LDD #$8000, ADDD #$8000
		assertEquals(0, regs.D());
		// $8000 + $8000 = $10000: D wraps to 0 (Z), the carry out sets C, and two negatives giving
		// a non-negative sum set V.
		assertEquals(0x50 | 0x04 | 0x02 | 0x01, regs.CC(), "Z, V, C");
		run(3, 0x86, 0x90, 0x8B, 0x90, 0x19);    // LDA #$90, ADDA #$90, DAA
		// $90 + $90 = $120 leaves A = $20 with C set; DAA then adds $60 because C is set, giving
		// $80 and keeping C.
		assertEquals(0x80, regs.A());
		assertEquals(0x01, regs.CC() & 0x01, "decimal carry kept");
	}

	@Test
	void addressingModesReachTheirOperandsInTheirCycles() {
		// The operands are poked before boot, which writes only the program and the vector, so
		// they survive.
		poke(0xC810, 0x11);
		poke(0x3000, 0x22, 0x33, 0x44);
		poke(0x4000, 0x30, 0x02);
		// TFR A,DP makes the direct page $C8, so LDB <$10 reads $C810.
		boot(0x86, 0xC8, 0x1F, 0x8B,             // LDA #$C8, TFR A,DP
			0xD6, 0x10,                           // LDB <$10
			0x8E, 0x30, 0x01,                     // LDX #$3001
			0xA6, 0x1F,                           // LDA -1,X
			0xE6, 0x81,                           // LDB ,X++
			0x10, 0x8E, 0x40, 0x00,               // LDY #$4000
			0xA6, 0xB4,                           // LDA [,Y]
			0xE6, 0x9F, 0x40, 0x00,               // LDB [$4000]
			0x30, 0x8C, 0x02);                    // LEAX 2,PCR
		step();
		step();
		assertEquals(4, step());
		assertEquals(0x11, regs.B());
		// This step runs LDX #$3001.
		step();
		// LDA -1,X reads $3000 in 5 cycles.
		assertEquals(5, step());
		assertEquals(0x22, regs.A());
		// LDB ,X++ reads $3001 and then adds 2 to X, in 7 cycles.
		assertEquals(7, step());
		assertEquals(0x33, regs.B());
		assertEquals(0x3003, regs.X());
		step();
		// Y = $4000 holds the pointer $3002, whose byte is $44.
		assertEquals(7, step());
		assertEquals(0x44, regs.A());
		// Extended indirect reads the same pointer, in 9 cycles.
		assertEquals(9, step());
		assertEquals(0x44, regs.B());
		// LEAX sits at $1017 and is 3 bytes long, so PC is $101A and adding 2 gives $101C.
		assertEquals(5, step());
		assertEquals(0x101C, regs.X());
	}

	@Test
	void pushesAndPullsInStackOrder() {
		boot(0x10, 0xCE, 0xCB, 0x00,             // LDS #$CB00
			0xCE, 0x11, 0x22,                     // LDU #$1122
			0xCC, 0x33, 0x44,                     // LDD #$3344
			0x8E, 0x55, 0x66,                     // LDX #$5566
			0x34, 0xFF,                           // PSHS PC,U,Y,X,DP,B,A,CC
			0x4F, 0x5F,                           // CLRA, CLRB
			0x35, 0x07,                           // PULS CC,A,B
			0x36, 0x40,                           // PSHU S
			0xBD, 0x20, 0x00);                    // JSR $2000
		poke(0x2000, 0x39);                       // RTS
		// These four steps are LDS, LDU, LDD and LDX.
		for (int i = 0; i < 4; i++)
			step();
		// CC is read after the loads because PSHS stacks it as the lowest byte.
		final int cc = regs.CC();
		// A mask of $FF pushes 12 bytes: 5 + 12 = 17 cycles.
		assertEquals(17, step());
		assertEquals(0xCB00 - 12, regs.S());
		// Reading up from the lowest address: CC, A, B, DP, X, Y (0 after reset), U, and then PC
		// $100F, the address after the 2-byte PSHS at $100D.
		final int[] stacked = { cc, 0x33, 0x44, 0x00, 0x55, 0x66, 0x00, 0x00, 0x11, 0x22, 0x10, 0x0F };
		for (int i = 0; i < stacked.length; i++)
			assertEquals(stacked[i], mem.readU8(0xCB00 - 12 + i), "byte " + i);
		// CLRA and CLRB run, then PULS CC,A,B pops 3 bytes, restoring D and CC and raising S to
		// $CAF7.
		step();
		step();
		step();
		assertEquals(0x3344, regs.D());
		assertEquals(cc, regs.CC());
		assertEquals(0xCB00 - 9, regs.S());
		// PSHU S lowers U by 2 and stores the current S at $1120.
		step();
		assertEquals(0x1122 - 2, regs.U());
		assertEquals(0xCB00 - 9, mem.readU16(0x1120));
		// JSR at $1015 is 3 bytes long, so it pushes the return address $1018.
		step();
		assertEquals(0x2000, regs.PC());
		assertEquals(0x1018, mem.readU16(regs.S()));
		// RTS pops that address and raises S back by 2.
		step();
		assertEquals(0x1018, regs.PC());
		assertEquals(0xCB00 - 9, regs.S());
	}

	@Test
	void interruptsStackWhatTheirReturnRestores() {
		boot(0x10, 0xCE, 0xCB, 0x00,             // LDS #$CB00
			0x1C, 0xAF,                           // ANDCC #$AF
			0x13,                                 // SYNC
			0x12,                                 // NOP
			0x1A, 0x50,                           // ORCC #$50
			0x3C, 0xEF);                          // CWAI #$EF
		poke(0xFFF8, 0x20, 0x00);                 // IRQ -> RTI
		poke(0xFFF6, 0x30, 0x00);                 // FIRQ -> RTI
		poke(0x2000, 0x3B);
		poke(0x3000, 0x3B);
		// The three steps run LDS, ANDCC #$AF (clearing F and I) and SYNC itself, which reports
		// NORMAL.
		step();
		step();
		step();
		// While no line is raised, each step reports SYNC and the CPU waits.
		step(Execution.SYNC);
		step(Execution.SYNC);
		cpu.getSimulator().setLineIRQ(true);
		step(Execution.IRQ);
		assertEquals(0xCB00 - 12, regs.S());
		// RTI pops the full frame in 15 cycles and returns to the NOP at $1007 with S restored.
		assertEquals(15, step());
		assertEquals(0x1007, regs.PC());
		assertEquals(0xCB00, regs.S());
		cpu.getSimulator().setLineFIRQ(true);
		// FIRQ with F clear stacks only CC and PC, 3 bytes in 10 cycles.
		assertEquals(10, step(Execution.FIRQ));
		assertEquals(0x3000, regs.PC());
		assertEquals(0xCB00 - 3, regs.S());
		assertEquals(0, mem.readU8(0xCB00 - 3) & 0x80, "E clear: only CC and PC stacked");
		// With E clear in the stacked CC, RTI pops just 3 bytes, in 6 cycles.
		assertEquals(6, step());
		assertEquals(0x1007, regs.PC());
		assertEquals(0xCB00, regs.S());
		assertEquals(0x00, regs.CC() & 0x50);
		step();
		step();
		step();
		step(Execution.CWAI);
		cpu.getSimulator().setLineIRQ(true);
		step(Execution.IRQ);
		// This step runs the handler's RTI, which pops the frame CWAI stacked.
		step();
		assertEquals(0x00, regs.CC() & 0x10, "RTI restores the CC that CWAI masked");
	}

	@Test
	void exchangesAndTransfersMixWidthsAsTheCpuDoes() {
		// The six steps run LDX, LDY, EXG X,Y, LDA, TFR A,B and TFR A,X.
		run(6, 0x8E, 0x12, 0x34,                  // LDX #$1234
			0x10, 0x8E, 0x56, 0x78,               // LDY #$5678
			0x1E, 0x12,                           // EXG X,Y
			0x86, 0x9A,                           // LDA #$9A
			0x1F, 0x89,                           // TFR A,B
			0x1F, 0x81);                          // TFR A,X
		assertEquals(0x1234, regs.Y());
		assertEquals(0x9A, regs.B());
		assertEquals(0xFF9A, regs.X(), "8-bit source fills the high byte with $FF");
		run(2, 0xCC, 0xAB, 0xCD,                  // LDD #$ABCD
			0x8E, 0x00, 0x42,                     // LDX #$0042
			0x1E, 0x01);                          // EXG D,X
		// run(2) executed only LDD and LDX, so this step is EXG D,X, a 16-bit exchange in 8
		// cycles.
		assertEquals(8, step());
		assertEquals(0x0042, regs.D());
		assertEquals(0xABCD, regs.X());
		// Transferring into PC acts as a jump.
		run(2, 0x8E, 0x20, 0x00,                  // LDX #$2000
			0x1F, 0x15);                          // TFR X,PC
		assertEquals(0x2000, regs.PC());
	}
}
