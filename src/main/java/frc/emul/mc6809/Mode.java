package frc.emul.mc6809;

/**
 * Addressing modes of the 6809 instructions.
 */
public enum Mode
{
	IMPLIED,
	IMMEDIATE,
	DIRECT,
	INDEXED,
	EXTENDED,
	/**
	 * Branch displacements of 8 or 16 bits, relative to PC.
	 */
	RELATIVE8,
	RELATIVE16,
	;
}
