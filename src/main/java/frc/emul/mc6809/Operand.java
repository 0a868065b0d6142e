package frc.emul.mc6809;

/**
 * What an instruction works on: one of the registers, memory, nothing, the register pair of an
 * EXG/TFR post-byte (REGISTER), or the $FFFF constant an EXG/TFR post-byte may name (CONSTANT).
 */
public enum Operand
{
	REG_A,
	REG_B,
	/**
	 * A and B read as one 16-bit register, A high.
	 */
	REG_D,
	REG_CC,
	REG_DP,
	REG_X,
	REG_Y,
	REG_U,
	REG_S,
	REG_PC,
	MEMORY,
	NONE,
	REGISTER,
	CONSTANT,
	;
}
