package frc.emul.mc6809;

import frc.emul.api.IInstruction;

import java.lang.reflect.Method;

/**
 * A 6809 instruction
 */
public class Instruction implements IInstruction
{
	private final Operand op;
	private final String name;
	private final Mode mode;
	private final int opcode;
	private final int baseCycles;

	private final boolean documented;
	/**
	 * Computed once in the constructor from the operand, so it always agrees with op.
	 */
	private final boolean targetIsReg8;

	/**
	 * Null when the owning set was built without a simul class; callers that invoke it must handle
	 * that case.
	 */
	public final Method execMethod;

	/**
	 *
	 * @param opcode
	 *            the instruction code (possibly on two bytes)
	 * @param name
	 *            the instruction mnemonic
	 * @param mode
	 *            the addressing mode
	 * @param op
	 *            the operand
	 * @param baseCycles
	 *            base instruction execution time
	 * @param documented
	 *            if the instruction is documented or not
	 * @param execMethod
	 *            the simul method Java Reflect instance
	 */
	Instruction(int opcode, String name, Mode mode, Operand op, int baseCycles, boolean documented, Method execMethod)
	{
		this.op = op;
		this.name = name;
		this.mode = mode;
		this.opcode = opcode;
		this.baseCycles = baseCycles;
		this.documented = documented;
		this.execMethod = execMethod;

		this.targetIsReg8 = Regs.isReg8Bits(op);
	}

	public final Method getSimulatorMethod()
	{
		return execMethod;
	}

	public Operand getOp()
	{
		return op;
	}

	public Mode getMode()
	{
		return mode;
	}

	/**
	 * Gets the instruction mnemonic.
	 *
	 * @return the instruction mnemonic
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Gets the instruction code. This might represent a one byte instruction or a two bytes instruction code.
	 *
	 * @return the instruction code
	 */
	public int getOpcode()
	{
		return opcode;
	}

	/**
	 * Gets the size in bytes of the instruction opcode.
	 * 
	 * @return 2 for an instruction with an extra byte at the begining (instructions with inmediate word operands don't
	 *         count) or 1 otherwise.
	 */
	public int getOpcodeLen()
	{
		// Page 0 codes are below 0x100, while prefixed codes keep the prefix in the high byte,
		// e.g. 0x1083 gives 2.
		return opcode < 0x100 ? 1 : 2;
	}

	public int getBaseCycles()
	{
		return baseCycles;
	}

	public boolean isDocumented()
	{
		return documented;
	}

	public boolean isTargetReg8()
	{
		return targetIsReg8;
	}

	/**
	 * Allows one to know if the instruction is from the first page of the instruction set of the MC6809 (true) or not
	 * (false).
	 *
	 * @return true, if the instruction is part of the 256 one byte opcode space the MC6809. Other pages are marked with
	 * a specific prefix.
	 */
	public boolean isPage0()
	{
		// Any code below 0x100 counts as page 0, even one that sits in the 0x10 or 0x11 prefix
		// slots.
		if(opcode < 0x100) return true;
		return false;
	}

	/**
	 * Allows one to know if the instruction is from the second page of the instruction set of the MC6809 (true) or not
	 * (false).
	 *
	 * @return true, if the instruction is part of the second 256 one byte opcode space the MC6809. Other pages are
	 * marked with a specific prefix.
	 */
	public boolean isPage1()
	{
		// Only the high byte is compared, so 0x10xx codes match whatever their low byte is.
		if(0x1000 == (0xFF00 & opcode)) return true;
		return false;
	}

	/**
	 * Allows one to know if the instruction is from the third page of the instruction set of the MC6809 (true) or not
	 * (false).
	 *
	 * @return true, if the instruction is part of the third 256 one byte opcode space the MC6809. Other pages are
	 * marked with a specific prefix.
	 */
	public boolean isPage2()
	{
		// Same test as isPage1 but for the 0x11 prefix, e.g. 0x113F matches while 0x103F does not.
		if(0x1100 == (0xFF00 & opcode)) return true;
		return false;
	}
}
