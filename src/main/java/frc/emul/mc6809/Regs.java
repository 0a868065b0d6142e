package frc.emul.mc6809;

import frc.emul.mc6809.dasm.IDasmRegs;

/**
 * The 6809 register file. Getters return unsigned values unless named otherwise; setters keep
 * only the bits of the register's width.
 */
public class Regs implements IDasmRegs
{
	/**
	 * Every field always holds only its register's width, because every setter masks.
	 */
	private int a, b, cc, dp, x, y, u, s, pc;

	/**
	 * Copies every register of another register file into this one.
	 */
	public void copy(Regs from)
	{
		a = from.a;
		b = from.b;
		cc = from.cc;
		dp = from.dp;
		x = from.x;
		y = from.y;
		u = from.u;
		s = from.s;
		pc = from.pc;
	}

	public static boolean isReg8Bits(Operand op)
	{
		return op == Operand.REG_A || op == Operand.REG_B || op == Operand.REG_CC || op == Operand.REG_DP;
	}

	public static boolean isReg16Bits(Operand op)
	{
		// D is 16-bit here even though it is made of A and B.
		return op == Operand.REG_D || op == Operand.REG_X || op == Operand.REG_Y || op == Operand.REG_U
				|| op == Operand.REG_S || op == Operand.REG_PC;
	}

	/**
	 * Gets the assembler name of a register, e.g. "DP" for REG_DP; null for other operands.
	 */
	public static String getName(Operand op)
	{
		// Strips the "REG_" prefix, so MEMORY, NONE, REGISTER and CONSTANT give null.
		return op.name().startsWith("REG_") ? op.name().substring(4) : null;
	}

	/**
	 * Gets the register named by its assembler name, e.g. REG_DP for "DP".
	 */
	public static Operand getOperand(String name)
	{
		// Enum.valueOf throws IllegalArgumentException for a name that is not a register.
		return Operand.valueOf("REG_" + name);
	}

	public int PC() { return pc; }
	public int CC() { return cc; }
	public int A() { return a; }
	public int B() { return b; }
	/**
	 * A is the high byte: A = $12 and B = $34 give $1234.
	 */
	public int D() { return (a << 8) | b; }
	public int DP() { return dp; }
	public int X() { return x; }
	public int Y() { return y; }
	public int U() { return u; }
	public int S() { return s; }

	/**
	 * Masking wraps: setPC($10000) gives 0.
	 */
	public void setPC(int value) { pc = value & 0xFFFF; }
	public void setCC(int value) { cc = value & 0xFF; }
	public void setA(int value) { a = value & 0xFF; }
	public void setDP(int value) { dp = value & 0xFF; }
	public void setX(int value) { x = value & 0xFFFF; }
	public void setS(int value) { s = value & 0xFFFF; }

	public void setD(int value)
	{
		// Bits above 16 are dropped: $12345 gives A = $23, B = $45.
		a = (value >> 8) & 0xFF;
		b = value & 0xFF;
	}

	/**
	 * Moves PC by a signed displacement.
	 */
	public void advancePC(int delta)
	{
		// Wraps at 16 bits: PC $0002 moved by -4 gives $FFFE.
		setPC(pc + delta);
	}

	public int getRegU(Operand op)
	{
		switch (op)
		{
			case REG_A: return a;
			case REG_B: return b;
			case REG_D: return D();
			case REG_CC: return cc;
			case REG_DP: return dp;
			case REG_X: return x;
			case REG_Y: return y;
			case REG_U: return u;
			case REG_S: return s;
			case REG_PC: return pc;
			default: throw new IllegalArgumentException("Not a register : " + op);
		}
	}

	/**
	 * Gets a register value sign-extended from its width, e.g. -1 for A = $FF.
	 */
	public int getRegS(Operand op)
	{
		final int value = getRegU(op);
		// The casts sign-extend: X = $8000 gives -32768.
		return isReg8Bits(op) ? (byte) value : (short) value;
	}

	/**
	 * Gets a register as a 16-bit value for EXG/TFR: an 8-bit register gets highMask as its high
	 * byte.
	 */
	public int getReg16(Operand op, int highMask)
	{
		// highMask must have a zero low byte: highMask $FF00 and A = $12 give $FF12.
		return isReg8Bits(op) ? highMask | getRegU(op) : getRegU(op);
	}

	public void setReg(Operand op, int value)
	{
		switch (op)
		{
			case REG_A: setA(value); break;
			case REG_B: b = value & 0xFF; break;
			case REG_D: setD(value); break;
			case REG_CC: setCC(value); break;
			case REG_DP: setDP(value); break;
			case REG_X: setX(value); break;
			case REG_Y: y = value & 0xFFFF; break;
			case REG_U: u = value & 0xFFFF; break;
			case REG_S: setS(value); break;
			case REG_PC: setPC(value); break;
			default: throw new IllegalArgumentException("Not a register : " + op);
		}
	}

	/*
	 * Condition codes: E F H I N Z V C, from bit 7 to bit 0
	 */

	private void setFlag(int mask, boolean value)
	{
		// Bits outside the mask are left as they are.
		cc = value ? cc | mask : cc & ~mask;
	}

	public void setCCE(boolean value) { setFlag(0x80, value); }
	public void setCCF(boolean value) { setFlag(0x40, value); }
	public void setCCI(boolean value) { setFlag(0x10, value); }
	public void setCCN(boolean value) { setFlag(0x08, value); }
	public void setCCZ(boolean value) { setFlag(0x04, value); }
	public void setCCV(boolean value) { setFlag(0x02, value); }
	public void setCCC(boolean value) { setFlag(0x01, value); }

	public boolean CCE() { return (cc & 0x80) != 0; }
	public boolean CCH() { return (cc & 0x20) != 0; }
	public boolean CCC() { return (cc & 0x01) != 0; }

	/*
	 * IDasmRegs: the live values are known whatever the address
	 */

	@Override
	public boolean isDPAvailable(int addr)
	{
		// The live registers are known at every address, so addr is ignored here and below.
		return true;
	}

	@Override
	public int getDP(int addr)
	{
		return dp;
	}

	@Override
	public boolean isAvailable(Operand regName, int addr)
	{
		return true;
	}

	@Override
	public int getRegS(Operand regName, int addr)
	{
		return getRegS(regName);
	}

	@Override
	public int getRegU(Operand regName, int addr)
	{
		return getRegU(regName);
	}
}
