package frc.emul.api;

/**
 * Generic instruction.
 */
public interface IInstruction {

	/*
	 * Empty - used just as communication interface from the cpu's decoder to the cpu executor.
	 */
}
