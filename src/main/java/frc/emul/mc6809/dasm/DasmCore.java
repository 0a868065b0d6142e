/*
 * Disassembles one MC6809 instruction at a time into three texts: the instruction bytes in hex,
 * the mnemonic with its operands, and a comment. Operand bytes are read from a read-only memory.
 * Each DASM entry point calls prepare, which records the opcode address, advances a fetch cursor
 * over the operand bytes and fills fresh buffers. When IDasmRegs has register values for the
 * opcode address, they resolve direct-page and indexed effective addresses and branch outcomes. An
 * address binder, if set, replaces addresses with labels.
 */
package frc.emul.mc6809.dasm;

import frc.emul.api.IAddressBinder;
import frc.emul.api.IReadOnlyMemory;
import frc.emul.api.MemoryNotAvailableException;
import frc.emul.mc6809.Instruction;
import frc.emul.mc6809.MC6809Sim;
import frc.emul.mc6809.Operand;
import frc.emul.mc6809.Regs;
import frc.emul.util.Utils;

public class DasmCore {

public static final int COMMENTS_COLUMN = 51;

/**
 * Put before each operand byte in the hex text, and between the page byte and the opcode byte of
 * two-byte opcodes, e.g. "10·8E".
 */
private static final char HEX_SEP = '·';

private IAddressBinder binder;
private IDasmRegs regs;
private IReadOnlyMemory mem;

/**
 * Rebuilt by each prepare call; they hold the hex dump, the mnemonic text and the comment of the
 * last disassembled instruction.
 */
private StringBuffer hexa, line, comment;
private int opcodeAddr;
/**
 * Starts as the address right after the opcode and grows by one for each operand byte read, so
 * after prepare it is the address of the next instruction.
 */
private int fetchAt;

public DasmCore() {
	// Memory and binder stay null here; memory must be set before disassembling any instruction
	// with operand bytes, since the read helpers call it directly.
	setRegisters(null);
}

public DasmCore(IReadOnlyMemory mem, IDasmRegs regs, IAddressBinder binder) {
	this.mem = mem;
	this.binder = binder;
	setRegisters(regs);
}

public synchronized void setMemory(IReadOnlyMemory mem) {
	this.mem = mem;
}

public synchronized void setRegisters(IDasmRegs regs) {
	// Null falls back to UNAVAILABLE_REGS so the rest of the code can query registers without null
	// checks.
	this.regs = regs == null ? DasmRegs.UNAVAILABLE_REGS : regs;
}

public synchronized void setAddrBinder(IAddressBinder binder) {
	this.binder = binder;
}

public static final StringBuffer format(int address, StringBuffer hexaText, StringBuffer lineText, StringBuffer commentText) {
	final StringBuffer result = new StringBuffer(70);
	// Example: address 0x1234 gives "1234  [" plus the hex text padded to 14 with '.', then "]  "
	// and the mnemonic text.
	Utils.HEX(4, address, result).append("  [").append(Utils.pad(14, '.', hexaText)).append("]  ").append(lineText);
	// The comment is added only when it is non-empty, after the line has been padded to 50
	// characters.
	if (commentText != null && commentText.length() > 0)
		Utils.pad(50, ' ', result).append(" ; ").append(commentText);
	return result;
}

public synchronized StringBuffer DASM(Instruction instruction, int address) {
	prepare(instruction, address);
	// The address passed in is the fetch address after the opcode, so the shown address subtracts
	// the opcode length; a one-byte opcode at 0x1000 is passed as 0x1001.
	return format(address - instruction.getOpcodeLen(), hexa, line, comment);
}

public synchronized StringBuffer[] DASM(Instruction instruction, int address, StringBuffer[] buffers, char fill, int padTo) {
	// A null or wrongly sized array is replaced by a new one, so callers must use the returned
	// array.
	if (buffers == null || buffers.length != 3)
		buffers = new StringBuffer[3];
	prepare(instruction, address);
	buffers[0] = hexa;
	buffers[1] = line;
	buffers[2] = comment;
	// A fill of '\0' leaves the hex text unpadded, and a padTo of zero or less leaves the mnemonic
	// text unpadded.
	if (fill != '\0')
		Utils.pad(14, fill, hexa);
	if (padTo > 0)
		Utils.pad(padTo, ' ', line);
	return buffers;
}

public synchronized String DASM_regs(Instruction instruction, int address) {
	prepare(instruction, address);
	String s = Utils.shortRegs(regs);
	// The hex bytes and the comment are dropped here; only the register summary and the mnemonic
	// text are returned.
	return s + "  " + line.toString();
}

/**
 * Get address of the next instruction on the origin of the last DASM(...) or DASM_regs(...) call.
 * @return The address of the next instruction on the origin of the last DASM(...) call, or 0 if no DASM(...) call occurred.
 */
public int getNextFetchAddress() {
	return fetchAt;
}

/**
 * Get address of the instruction on the origin of the last DASM(...) or DASM_regs(...) call.
 * @return The address of the instruction on the origin of the last DASM(...) call, or 0 if no DASM(...) call occurred.
 */
public int getInstructionAddress() {
	return opcodeAddr;
}

private void prepare(Instruction instruction, int fetchAt) {
	// The parameter shadows the field, so the field is set through this.fetchAt below.
	opcodeAddr = fetchAt - instruction.getOpcodeLen();
	this.fetchAt = fetchAt;
	hexa = new StringBuffer(16);
	line = new StringBuffer(instruction.getName());
	// The last comment buffer may have been handed out by DASM(..., buffers, ...), so a fresh one
	// is made instead of clearing it.
	comment = new StringBuffer();
	// Prepare opcode in hexa
	final int opcode = instruction.getOpcode();
	// Page-0 opcodes are one byte; other opcodes keep the page prefix in the high byte.
	if (instruction.isPage0())
		Utils.HEX(2, opcode, hexa);
	else
		Utils.HEX(2, opcode & 0xFF, Utils.HEX(2, opcode >> 8, hexa).append(HEX_SEP));
	// Written first so that operand and branch notes follow it in the comment.
	if (! instruction.isDocumented())
		comment.append("Undocumented opcode. ");
	// Format arguments
	Utils.pad(6, ' ', line.append(' '));
	switch (instruction.getMode()) {
		case IMPLIED:
			prepareImplied(instruction);
			break;
		case IMMEDIATE: {
			// The width of the immediate operand follows the size of the target register.
			final int value = instruction.isTargetReg8() ? readU8() : readU16();
			// Values below 10 are shown in decimal, e.g. "#5"; larger ones in hex and looked up as
			// labels. The "$hhhh = " prefix is added only for values below 0x1000.
			if (value >= 10) {
				Utils.HEX(1, value, line.append("#$"));
				final String  s = binder == null ? null : binder.getLabel(value);
				if (s != null) {
					if (value < 0x1000)
						Utils.HEX(4, value, comment.append('$')).append(" = ");
					comment.append(s);
				}
			} else {
				line.append('#').append(value);
			}
			break;
		}
		case EXTENDED:
			appendAddr(readU16(), false, true, line);
			break;
		case DIRECT: {
			final int low = readU8();
			// With DP known at the opcode address, the full address is built, e.g. DP 0xD0 and low
			// byte 0x12 give 0xD012. An unlabelled address then prints "<$12" with "$D012" in the
			// comment; without DP only "<$12" is shown.
			if (regs.isDPAvailable(opcodeAddr))
				appendAddr(low | ((regs.getDP(opcodeAddr)) << 8), true, true, line.append('<'));
			else
				Utils.HEX(2, low, line.append("<$"));
			break;
		}
		case INDEXED:
			prepareIndexed(instruction);
			break;
		case RELATIVE8: {
			appendBxxComment(instruction);
			// The offset is added to fetchAt after the offset bytes are read, i.e. to the next
			// instruction's address; a two-byte branch at 0x2000 with offset 0xFE targets 0x2000.
			final int offset = readS8();
			appendAddr(this.fetchAt + offset, false, true, line);
			break;
		}
		case RELATIVE16: {
			appendBxxComment(instruction);
			final int offset = readS16();
			appendAddr(this.fetchAt + offset, false, true, line);
			break;
		}
	}
}

/**
 * Only stack and register-transfer instructions take a post-byte; other implied instructions keep
 * the bare mnemonic.
 */
private void prepareImplied(Instruction instruction) {
	final Operand[] operands;
	switch (instruction.getOp()) {
		case REG_U:
			// The push/pull post-byte names the other stack pointer at bit 6, so the register
			// table for U-stack opcodes is the one from MC6809Sim.STACK_U_REGS, which holds S
			// there, and the reverse holds for S.
			operands = MC6809Sim.STACK_U_REGS;
			break;
		case REG_S:
			operands = MC6809Sim.STACK_S_REGS;
			break;
		case REGISTER: {
			final int post = readU8();
			final Operand r1 = MC6809Sim.decodeEXG(post, true);
			final Operand r2 = MC6809Sim.decodeEXG(post, false);
			// Printed as r1,r2, with each register taken from the post-byte by decodeEXG.
			appendRegName(r2, appendRegName(r1, line).append(','));
			if (r1 == Operand.CONSTANT || r2 == Operand.CONSTANT)
				comment.append("Undocumented feature : $FFFF operand");
			else if (Regs.isReg8Bits(r1) != Regs.isReg8Bits(r2))
				comment.append("Undocumented feature : 8/16 bits mixing");
			return;
		}
		default:
			return;
	}

	// Register list post-byte: one bit per register
	int list, p = 8, first;
	list = readU8();
	first = 1;
	// Even opcodes are pushes. Both loops map bit k to operands[7-k] and differ only in print
	// order: post-byte 0x06 lists operands[5],operands[6] for a push and operands[6],operands[5]
	// for a pull.
	if ((instruction.getOpcode() & 1) == 0) {
		// PSHS / PSHU: listed from the highest bit
		p = 0;
		for (int i = 0x80; i != 0; i >>= 1, p++)
			if ((list & i) != 0) {
				if (first != 0)
					first = 0;
				else
					line.append(',');
				appendRegName(operands[p], line);
			}
	} else {
		// PULS / PULU: listed from the lowest bit
		p = 8;
		for (int i = 0x1; --p >= 0; i <<= 1) {
			if ((list & i) != 0) {
				if (first != 0)
					first = 0;
				else
					line.append(',');
				appendRegName(operands[p], line);
			}
		}
	}
}

private void prepareIndexed(Instruction instruction) {
	int addr;
	final int post = readU8();
	// Indirection is bit 4 of a post-byte with bit 7 set; 5-bit offset forms (below 0x80) never
	// take brackets.
	final boolean indirect = post > 0x80 && (post & 0x10) != 0;
	if (indirect)
		line.append('[');
	addr = prepareIndexed(instruction, post);
	if (indirect)
		line.append(']');
	// A negative result means the address depends on unknown register values or an unknown
	// post-byte, so no address comment is added.
	if (addr < 0)
		return;

	final boolean extended = post == 0x9F;
	if (extended || indirect) {
		if (extended) {
			Utils.HEX(4, addr, comment.append("[$")).append("] = ");
		} else {
			appendComment(addr, comment.append('[')).append("] = ");
		}
		try {
			// The 16-bit pointer at the computed address is read, and the final target is
			// commented from it; a read failure ends the comment with a note.
			addr = mem.readU16(addr);
		} catch (MemoryNotAvailableException e) {
			comment.append("Unavailable content");
			return;
		} catch (Exception e) {
			comment.append("Invalid address!");
			return;
		}
	}
	appendComment(addr, comment);
}

/**
 * Returns the effective address before any indirection, masked to 16 bits, or -1 when it cannot be
 * computed.
 */
private int prepareIndexed(Instruction instruction, int post) {

	if (post == 0x9F) {
		// EXT INDIRECT
		final int addr = readU16();
		appendAddr(addr, false, false, line);
		return addr;
	}

	int i;
	final Operand reg;
	// Matches post-bytes x..0110x plus the indirect bit, in any register field; bit 0 chooses an
	// 8- or 16-bit offset from the next instruction's address.
	if ((post & 0x8E) == 0x8C) {
		// constant char8/char16 offset from program counter
		final int offset;
		if ((post & 0x01) == 0) {
			// 8 bit offset
			offset = readS8();
		} else {
			 // 16 bit offset
			offset = readS16();
		}
		return appendIdxOffset(offset, Operand.REG_PC);
	}
	// Bits 5 and 6 pick the base register; all four values are covered.
	switch(post & 0x60) {
		case 0x00: reg = Operand.REG_X; break;
		case 0x20: reg = Operand.REG_Y; break;
		case 0x40: reg = Operand.REG_U; break;
		case 0x60: reg = Operand.REG_S; break;
		default:
			throw new IllegalStateException("Dead Code");
	}
	final String regName = Regs.getName(reg);
	if (post < 0x80) {
		// indexed by 5 bits offset
		i = post & 0x1F;
		// A 5-bit offset is sign-extended from bit 4: post-byte 0x1F gives 31, which becomes -1.
		return appendIdxOffset(i >= 16 ? i | 0xFFFFFFF0 : i, reg);
	}

	// i holds the adjustment to the register. Post-increment forms use the register as it is,
	// while pre-decrement forms subtract 1 or 2 first. Indirect forms of ,R+ and ,-R fall to the
	// "??" case.
	if ((post & 0x8C) == 0x80) {
		// autoincrement/autodecrement 1/2 with/without indirection
		switch(post & 0x1F) {
		case 0x00: i = 0; line.append(',').append(regName).append('+');   break;
		case 0x11: i = 0; line.append(',').append(regName).append("++");  break;
		case 0x01: i = 0; line.append(',').append(regName).append("++");  break;
		case 0x02: i =-1; line.append(",-").append(regName);              break;
		case 0x13: i =-2; line.append(",--").append(regName);             break;
		case 0x03: i =-2; line.append(",--").append(regName);             break;
		default:
			line.append(",??").append(regName).append("??");
			return -1;
		}
	} else {
		// complex value from register offset, with/without indirection
		i = 0;
		// Accumulator offsets are read as signed values: A = 0xFF with X = 0x1000 gives 0x0FFF.
		switch(post & 0x8F) {
		case 0x84:           
			line.append(',').append(regName);
			break;
		case 0x85:           
			line.append("B,").append(regName);
			if (! regs.isAvailable(Operand.REG_B, opcodeAddr))
				return -1;
			i = regs.getRegS(Operand.REG_B, opcodeAddr);
			break;
		case 0x86:
			line.append("A,").append(regName);
			if (! regs.isAvailable(Operand.REG_A, opcodeAddr))
				return -1;
			i = regs.getRegS(Operand.REG_A, opcodeAddr);
			break;

		case 0x88:
			// constant char8 offset from register
			return appendIdxOffset(readS8(), reg);

		case 0x89:
			// constant char16 offset from register
			return appendIdxOffset(readS16(), reg);

		case 0x8B:
			line.append("D,").append(regName);
			if (! regs.isAvailable(Operand.REG_D, opcodeAddr))
				return -1;
			i = regs.getRegS(Operand.REG_D, opcodeAddr);
			break;
		default:
			line.append("??,").append(regName);
			return -1;
		}
	}
	
	// Calculate result address
	return regs.isAvailable(reg, opcodeAddr) ? (i + regs.getRegU(reg, opcodeAddr)) & 0xFFFF : -1;
}

private StringBuffer appendRegName(Operand register, StringBuffer buffer) {
	if (register == Operand.CONSTANT)
		return buffer.append("#$FFFF");
	else
		return buffer.append(Regs.getName(register));
}

private StringBuffer appendAddr(int addr, boolean byteOnly, boolean withComment, StringBuffer buffer) {
	// Only the low 16 bits are kept. A label takes precedence, and withComment then also writes
	// the hex address to the comment.
	addr &= 0xFFFF;
	if (binder != null) {
		final String label = binder.getLabel(addr);
		if (label != null) {
			buffer.append(label);
			if (withComment)
				Utils.HEX(4, addr, comment.append('$'));
			return buffer;
		}
	}
	buffer.append('$');
	// For direct page, only the low byte is printed in the operand, while the comment keeps all
	// four digits.
	if (byteOnly) {
		Utils.HEX(2, addr & 0xFF, buffer);
		if (withComment)
			Utils.HEX(4, addr, comment.append('$'));
	} else {
		Utils.HEX(4, addr, buffer);
	}
	return buffer;
}

private int appendIdxOffset(final int o, Operand reg) {
	int offset = o;
	// The sign is printed apart from the magnitude: -3 on X = 0x2000 prints "-3,X" and yields
	// 0x1FFD.
	if (offset < 0) {
		line.append('-');
		offset = -offset;
	}
	if (offset < 10)
		line.append(offset);
	else
		Utils.HEX(1, offset, line.append('$'));
	line.append(',').append(reg == Operand.REG_PC? "PCR" : Regs.getName(reg));
	// This check is made for the PC too, even though the PC result is computed from fetchAt.
	if (! regs.isAvailable(reg, opcodeAddr))
		return -1;
	return (reg == Operand.REG_PC ? o + fetchAt : o + regs.getRegU(reg, opcodeAddr)) & 0xFFFF;
}

private StringBuffer appendComment(int addr, StringBuffer buffer) {
	if (binder != null) {
		final String  s = binder.getLabel(addr);
		// A label is always written to the comment buffer, whatever buffer was passed in; the pair
		// reads "label ($hhhh)".
		if (s != null)
			return Utils.HEX(4, addr, comment.append(s).append(" ($")).append(')');
	}
	return Utils.HEX(4, addr, buffer.append('$'));
}

private void appendBxxComment(Instruction instruction) {
	if (regs != null && regs.isAvailable(Operand.REG_CC, opcodeAddr)) {
		final int op = instruction.getOpcode() & 0xFF;
		// Only opcode bytes 0x22–0x2F are tagged; long-branch forms share these low bytes. The tag
		// is "+jump" or "-pass", from evaluating the condition against CC at the opcode address.
		if (op >= 0x22 && op <= 0x2F) {
			if (comment.length() > 0)
				comment.append(' ');
			if (MC6809Sim.evalCondition(instruction, regs.getRegU(Operand.REG_CC, opcodeAddr)))
				comment.append("+jump ");
			else
				comment.append("-pass ");
		}
	}
}

private int readS8() {
	// Each read advances fetchAt and adds the byte to the hex dump.
	final int value = mem.readS8(fetchAt++);
	Utils.HEX(2, value & 0xFF, hexa.append(HEX_SEP));
	return value;
}

private int readU8() {
	final int value = mem.readU8(fetchAt++);
	Utils.HEX(2, value, hexa.append(HEX_SEP));
	return value;
}

private int readS16() {
	// The high byte is signed and the low byte unsigned: 0xFF 0xFE gives -2.
	return (readS8() << 8) | readU8();
}

private int readU16() {
	return (readU8() << 8) | readU8();
}

}
