package frc.emul.vectrex.debug;

import frc.emul.mc6809.Instruction;
import frc.emul.mc6809.Instructions;
import frc.emul.mc6809.Operand;
import frc.emul.mc6809.Regs;
import frc.emul.mc6809.dasm.DasmCore;
import frc.emul.util.PartialReadMemory;
import frc.emul.util.Utils;

import java.util.Arrays;

/**
 * One back-tracer row: the texts of a recorded state, and what changed since the previous one.
 */
public class UITraceEntry
{
	/** The register shown in each register slot: PC first, CC in slot 6, S last beside the stack. */
	private static final Operand[] SLOTS = { Operand.REG_PC, Operand.REG_A, Operand.REG_B, Operand.REG_DP, Operand.REG_X, Operand.REG_Y, Operand.REG_CC, Operand.REG_U, Operand.REG_S };

	private final TraceRecorder.Entry entry;
	private final String[] registers = new String[SLOTS.length];
	private final boolean[] registerChanges = new boolean[SLOTS.length];
	private final String stack;
	private final boolean stackChanged;
	private final String codeBytes;
	private final String codeSource;
	private final String codeComments;

	/**
	 * @param previous the state recorded before, null for the first one
	 * @param code the memory the code bytes are disassembled from
	 */
	UITraceEntry(TraceRecorder.Entry entry, TraceRecorder.Entry previous, Instructions instructions, DasmCore dasm, PartialReadMemory code)
	{
		this.entry = entry;
		final Regs regs = entry.getRegs();
		for (int slot = 0; slot < SLOTS.length; slot++)
		{
			// Every slot holds a real register, so getRegU() never throws here.
			final int value = regs.getRegU(SLOTS[slot]);
			// CC is shown as its flags; the other registers as hex of the slot's width.
			registers[slot] = SLOTS[slot] == Operand.REG_CC ? Utils.getRegCCFlags(value) : Utils.HEX(getRegisterChars(slot), value);
			// The first entry never shows a change.
			registerChanges[slot] = previous != null && value != previous.getRegs().getRegU(SLOTS[slot]);
		}
		stack = Utils.dump(entry.stack);
		stackChanged = previous != null && !Arrays.equals(entry.stack, previous.stack);

		// Two bytes are passed because the opcode may be a prefix followed by a second opcode
		// byte.
		final Instruction instruction = instructions.fetch(entry.code[0] & 0xFF, entry.code[1] & 0xFF);
		if (instruction == null)
		{
			codeBytes = Utils.HEX(2, entry.code[0] & 0xFF);
			codeSource = "???";
			codeComments = "Illegal opcode";
		}
		else
		{
			// The shared memory must hold this entry's bytes at its PC before disassembling.
			code.setContent(entry.code, regs.PC());
			dasm.setRegisters(regs);
			// The address passed is the one just past the opcode bytes, where the operands start.
			final StringBuffer[] text = dasm.DASM(instruction, regs.PC() + instruction.getOpcodeLen(), null, '\0', 0);
			codeBytes = text[0].toString();
			codeSource = text[1].toString().trim();
			codeComments = text[2].toString();
		}
	}

	/**
	 * The register shown in a register slot.
	 */
	public static Operand getRegisterKind(int slot)
	{
		return SLOTS[slot];
	}

	/**
	 * The width of a register slot's text: the 8 CC flags, or 2 or 4 hex digits.
	 */
	public static int getRegisterChars(int slot)
	{
		// For example slot 0 (PC) gives 4, slot 1 (A) gives 2 and slot 6 (CC) gives 8.
		return SLOTS[slot] == Operand.REG_CC ? 8 : Regs.isReg8Bits(SLOTS[slot]) ? 2 : 4;
	}

	public TraceRecorder.Entry getEntry()
	{
		return entry;
	}

	public String[] getRegisters()
	{
		return registers;
	}

	public boolean[] getRegisterChanges()
	{
		return registerChanges;
	}

	public String getStack()
	{
		return stack;
	}

	public boolean hasStackContentChanged()
	{
		return stackChanged;
	}

	public String getCodeBytes()
	{
		return codeBytes;
	}

	public String getCodeSource()
	{
		return codeSource;
	}

	public String getCodeComments()
	{
		return codeComments;
	}
}
